/*
 * Runs the plan wizard from the home tile to a finished plan, page by page: travellers, days and a
 * start time, categories and places, and a start point on a map. One test checks the days then
 * saved in SmartDao. Another checks the form posted to the plan endpoint. The helpers compose
 * these steps: openWizard, next for paging, tapIn and pickDay for page content, pickStart for the
 * map, and finishRecorded, which briefly swaps the test server for a recorder on the same port.
 * Further tests cover dragging a traveller onto the drop area and a group photo with no faces.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pellatec.PlanTestBase;
import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.SmartDay;
import com.pellatec.model.SmartItem;
import com.squareup.timessquare.CalendarPickerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Job 15, the plan wizard; the request it sends (ServerService.plan); mends 14, 15 and 16 of issue 9. */
public class PlanActivityTest extends PlanTestBase {

    private PlanActivity openWizard() {
        MenuActivity home = home();
        scrollTap(home, "New plan");
        PlanActivity plan = follow(PlanActivity.class);
        waitFor("the wizard", () -> shows(plan, "Next"));
        // The wizard asks for location permission as soon as it opens. Taking that intent here
        // keeps later nextStarted calls aligned with the wizard's own starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction()); // the start point's location
        return plan;
    }

    /** Taps Next and lets the pager's frames run (Robolectric draws none) until the next page is in place. */
    private void next(PlanActivity plan) {
        tap(plan, "Next");
        ViewPager pager = plan.findViewById(R.id.pager);
        waitFor("the next page", () -> {
            // computeScroll advances the pager's scroller one step. The page is in place when
            // scrollX equals currentItem times width; for example, with a width of 480, page 2 is
            // done at scrollX 960.
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    private void tapIn(PlanActivity plan, int group, String text) {
        // The pager builds pages on demand, so view returns null until the page holding the group
        // exists.
        waitFor("the page", () -> view(plan, group) != null);
        scrollTap(within(view(plan, group), text));
    }

    /** Taps today plus days on the calendar, scrolled to its month. */
    private void pickDay(PlanActivity plan, int days) {
        waitFor("the calendar", () -> view(plan, R.id.calendar_view) != null);
        CalendarPickerView calendar = (CalendarPickerView) view(plan, R.id.calendar_view);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Zeroing the time fields makes c.getTime() print the same text as a cell's date, so the
        // tag prefix below can match.
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) c.set(field, 0);
        calendar.scrollToDate(c.getTime());
        settle();
        // The trailing comma ends the date field. Requiring isCurrentMonth=true skips the copy of
        // the same day shown in a neighbouring month's grid.
        String cell = "MonthCellDescriptor{date=" + c.getTime() + ",";
        scrollTap(first(calendar, v -> v.getTag() != null && v.getTag().toString().startsWith(cell)
                && v.getTag().toString().contains("isCurrentMonth=true")));
    }

    /** Opens the start point's map, taps a quarter in from its top left corner and closes it: the tapped point. */
    private LatLng pickStart(PlanActivity plan) {
        tapIn(plan, R.id.plan_location, "Change");
        MapView mapView = (MapView) first(plan.getWindow().getDecorView(), v -> v instanceof MapView);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        waitFor("the map", () -> map.get() != null);
        settle();
        // The LatLng is read from the projection for the same pixel that is then tapped, so the
        // caller knows the coordinates the wizard should send.
        Point point = new Point(mapView.getWidth() / 4, mapView.getHeight() / 4);
        LatLng start = map.get().getProjection().fromScreenLocation(point);
        tapAt(mapView, point.x, point.y);
        View decor = plan.getWindow().getDecorView();
        tapAt(decor, decor.getWidth() / 2f, decor.getHeight() - 5);
        assertTrue(shows(plan, "Other location"));
        return start;
    }

    @Test
    public void theWizardPlansTheChosenDaysAndOpensMyPlan() {
        PlanActivity plan = openWizard();
        assertNotNull(view(plan, R.id.detect_faces));
        scrollTap(view(plan, R.id.plan_people_adult_female));
        scrollTap(view(plan, R.id.plan_people_kid_male));
        next(plan);
        pickDay(plan, 1);
        pickDay(plan, 2);
        next(plan);
        pickStart(plan);
        tap(plan, "Finish");
        // peekNextStartedActivity looks at the intent without taking it, so follow can still
        // consume the My plan start.
        waitFor("My plan", () -> shadowOf(app()).peekNextStartedActivity() != null);
        SmartsListActivity list = follow(SmartsListActivity.class);
        List<SmartDay> days = SmartDao.getDays("city");
        assertFalse(days.isEmpty());
        for (SmartDay day : days) {
            // Only the two picked days may appear. With a boy among the travellers, the Llotja
            // must be left out of every day.
            assertTrue(day.date, day.date.equals(day(1)) || day.date.equals(day(2)));
            for (SmartItem item : day.items) assertFalse("the lonja suits no children", "p-lonja".equals(item.getEntityId()));
        }
        SmartItem first = SmartDao.getDay("city", SmartsListActivity.SMART_DATE).items.get(0);
        waitFor("the day's first item", () -> {
            // The name is looked up inside the wait because the stored object may have no name
            // until it is loaded.
            String name = Dao.getGeoObject("city", first.getEntityType(), first.getEntityId()).name;
            return name != null && shows(list, name);
        });
    }

    private static void flag(String id, boolean favorite, boolean checkin, boolean smart) {
        GeoObject o = Dao.getGeoObject("city", "place", id);
        o.favorite = favorite;
        o.checkin = checkin;
        o.smart = smart;
        Dao.objects().put(o);
    }

    /** Finishes the wizard with a recorder standing in for the backend on its port: the form posted to smarter.json. */
    private Map<String, List<String>> finishRecorded(PlanActivity plan) throws IOException {
        AtomicReference<String> body = new AtomicReference<>();
        // The recorder takes over the test server's port. The finally block stops it and restarts
        // the server even if the wait fails, so the backend is back for later requests.
        server.stop();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18089), 0);
        recorder.createContext("/device/smarter.json", ex -> {
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Two bytes is the length of "[]", the empty answer that leads to the no-match message
            // checked at the end of the test.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        recorder.start();
        try {
            tap(plan, "Finish");
            waitFor("the plan request", () -> body.get() != null);
        } finally {
            recorder.stop(0);
            server.start();
        }
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.get().split("&")) {
            // A limit of 2 keeps any further "=" inside the value. Repeated keys such as
            // exclude[place][] collect into one list in arrival order.
            String[] kv = pair.split("=", 2);
            form.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    @Test
    public void theRequestCarriesTheChoices() throws IOException {
        PlanActivity plan = openWizard();
        // With Visited and Planned tapped below, the asserts expect checked-in and planned places
        // to be excluded, even a favourite such as p-serranos. The remaining favourite, p-virgen,
        // is expected in include.
        flag("p-virgen", true, false, false);
        flag("p-serranos", true, true, false);
        flag("p-lonja", false, true, false);
        flag("p-market", false, false, true);
        tapIn(plan, R.id.plan_types, "Gastronomy");
        // Each tap adds one traveller of the button's kind, so tapping adult_male twice sends
        // people[adult_male]=2.
        scrollTap(view(plan, R.id.plan_people_adult_male));
        scrollTap(view(plan, R.id.plan_people_kid_female));
        scrollTap(view(plan, R.id.plan_people_adult_male));
        next(plan);
        pickDay(plan, 1);
        pickDay(plan, 3);
        scrollTap(view(plan, R.id.plan_dates_start_time));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        next(plan);
        tapIn(plan, R.id.plan_categories, "Music");
        tapIn(plan, R.id.plan_subInstances, "Ciutat Vella");
        tapIn(plan, R.id.plan_includes, "Visited");
        tapIn(plan, R.id.plan_includes, "Planned");
        LatLng start = pickStart(plan);
        Map<String, List<String>> form = finishRecorded(plan);

        assertEquals(List.of("city"), form.get("geo_instance"));
        assertEquals(List.of("gastronomy"), form.get("type"));
        assertEquals(List.of("2"), form.get("people[adult_male]"));
        assertEquals(List.of("1"), form.get("people[child_female]"));
        assertEquals(List.of(day(1)), form.get("dateFrom"));
        assertEquals(List.of(day(3)), form.get("dateTo"));
        assertEquals(List.of("09:30"), form.get("timeFrom"));
        // No end time is picked in this test, so 23:00 comes from the wizard itself.
        assertEquals(List.of("23:00"), form.get("timeTo"));
        assertEquals(List.of("music"), form.get("categories"));
        assertEquals(List.of("oldtown"), form.get("instances"));
        assertEquals(start.latitude, Double.parseDouble(form.get("geoLocation.latitude").get(0)), 1e-9);
        assertEquals(start.longitude, Double.parseDouble(form.get("geoLocation.longitude").get(0)), 1e-9);
        assertEquals(Set.of("p-lonja", "p-serranos", "p-market"), new HashSet<>(form.get("exclude[place][]")));
        assertEquals(List.of("p-virgen"), form.get("include[place][]"));
        // The fourteen keys are exactly those asserted above. So, for example, no people key is
        // sent for a kind with no travellers.
        assertEquals(14, form.size());
        waitFor("the empty plan message", () -> shows(plan, "No places match your plan."));
    }

    @Test
    public void aTravellerDraggedOntoTheDropAreaJoins() {
        PlanActivity plan = openWizard();
        View button = view(plan, R.id.plan_people_teen_female);
        assertEquals("teen_female", button.getTag());
        assertTrue(button.performLongClick());
        // The long click starts a drag, and the view root holds the dragged view as its local
        // state. Passing that same object lets the synthetic events look like a real drop.
        Object dragged = ReflectionHelpers.getField(button.getViewRootImpl(), "mLocalDragState");
        assertSame(button, dragged);
        View drop = view(plan, R.id.plan_drop_drag);
        // A view receives ACTION_DROP only after taking part in ACTION_DRAG_STARTED, and
        // ACTION_DRAG_ENDED closes the drag, so the events go in this order.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build());
        }
        settle();
        assertEquals(1, ((ViewGroup) view(plan, R.id.plan_drop_space)).getChildCount());
        // The empty-area hint is removed from the layout once a traveller joins, so view finds
        // nothing for it.
        assertNull(view(plan, R.id.plan_drop_empty));
    }

    /** Also mend 16: a 600x1600 photo of 1-pixel stripes is decoded at the faces size, not blended grey by the rescale; a
     * camera answer to a wizard made again shows the error. */
    @Test
    public void aGroupfieWithNoFacesSaysSo() throws IOException {
        PlanActivity plan = openWizard();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        scrollTap(view(plan, R.id.groupfie));
        Intent camera = shadowOf(plan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File images = new File(plan.getCacheDir(), "images");
        int[] stripes = new int[600 * 1600];
        // The width of 600 is even, so alternating pixels form one-pixel black and white columns.
        // Any rescale that averages neighbouring pixels turns them grey.
        for (int i = 0; i < stripes.length; i++) stripes[i] = i % 2 == 0 ? Color.BLACK : Color.WHITE;
        // The photo is written where the camera would write it: in the images cache dir, under the
        // last segment of the output URI.
        try (FileOutputStream out = new FileOutputStream(new File(images, output.getLastPathSegment()))) {
            Bitmap.createBitmap(stripes, 600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(plan).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the detection", () -> "No faces found".equals(toast()));
        // The copy made for detection is found by its leading underscore. A width of 300 means the
        // 600-pixel photo was halved while decoding.
        Bitmap sent = BitmapFactory.decodeFile(images.listFiles((dir, name) -> name.startsWith("_"))[0].getPath());
        assertEquals(300, sent.getWidth());
        int shade = Color.red(sent.getPixel(150, 200));
        // A red value between 64 and 192 at (150, 200) would mean neighbouring stripes were
        // blended.
        assertTrue("grey " + shade, shade < 64 || shade > 192);

        // the wizard made again (the app was killed while the camera was open) gets the camera's answer
        PlanActivity again = start(PlanActivity.class, plan.getIntent());
        again.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(plan.getString(R.string.detect_faces_error), toast());
    }
}
