/*
 * Robolectric tests that open the Places list, wait for its map's markers and then drive the map
 * with touch events sent to points found through the map projection. A tap on the projected point
 * of a known place selects that place's card in the pager, and the card's buttons start the entity
 * screen and a directions link. A drag toward the visible region's far-left corner pans the map
 * and reloads the list for the new bounds. A GPS location is then injected and the floating button
 * moves the camera to it. touch and send build the gestures in window coordinates, and card finds
 * a pager child by its title.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.ListActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.view.tools.HackyViewPager;

import org.junit.Test;

import java.util.Arrays;

/** Job 9: the map of a located entity's list. */
public class MapListViewTest extends ListSteps {

    /**
     * The place every tap and drag aims at; the route assertion expects the same two numbers,
     * unrounded, as the directions destination.
     */
    private static final LatLng ARTS = new LatLng(39.45484, -0.35047);

    @Test
    public void aMarkerShowsItsCardWithDetailsAndDirections() {
        ListActivity activity = list("Places");
        MapListView map = activity.getMapView();
        // The projection is only used once isInit is true, and settleDrawing lets the map lay out
        // so that screen points match the drawn view.
        waitFor("the markers", () -> map.isInit);
        settleDrawing(map.getRootView(), 2000);
        Point arts = map.map.getProjection().toScreenLocation(ARTS);
        // Aims half a map_icon size above the projected point; with a 48 px icon the tap lands 24
        // px higher than the coordinate itself.
        int y = arts.y - map.getResources().getDimensionPixelSize(R.dimen.map_icon) / 2;
        // The same start and end points make touch send only DOWN and UP, which is a tap rather
        // than a drag.
        touch(map, arts.x, y, arts.x, y);
        View card = card(map, "Ciutat de les Arts i les Ciències");
        assertTrue(card.isShown());
        tap(card.findViewById(R.id.details));
        Intent details = nextStarted();
        assertEquals(EntityActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("place", details.getStringExtra("entity"));
        assertEquals("p-arts", details.getStringExtra("entityId"));
        // The route button is expected to start an intent whose data is the directions URL with
        // this marker's coordinate.
        tap(card.findViewById(R.id.route));
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=39.45484,-0.35047", nextStarted().getDataString());
    }

    /** A marker selects its own card when an item before it in the list has no position. */
    @Test
    public void aMarkerAfterAnUnplacedItemSelectsItsOwnCard() {
        ListActivity activity = list("Places");
        MapListView map = activity.getMapView();
        waitFor("the markers", () -> map.isInit);
        GeoObject nowhere = Dao.getGeoObject("city", "place", "p-nowhere");
        // JSON with an id, entity and name but no position, so this item has nothing to place on
        // the map.
        nowhere.setJson("{\"id\":\"p-nowhere\",\"entity\":\"place\",\"name\":\"Nowhere\"}");
        nowhere.name = "Nowhere";
        // The unplaced item is at index 0 and p-arts at index 1; the assertion below expects the
        // pager at 1, the item's position in this list.
        map.showMarkers(Arrays.asList(nowhere, Dao.getGeoObject("city", "place", "p-arts")), true);
        settleDrawing(map.getRootView(), 2000);
        Point arts = map.map.getProjection().toScreenLocation(ARTS);
        int y = arts.y - map.getResources().getDimensionPixelSize(R.dimen.map_icon) / 2;
        touch(map, arts.x, y, arts.x, y);
        assertEquals(1, first(map, HackyViewPager.class).getCurrentItem());
        assertTrue(card(map, "Ciutat de les Arts i les Ciències").isShown());
    }

    /** Panning reloads the list for the visible area; the my-location button moves the map to the user. */
    @Test
    public void panningReloadsTheListForTheAreaAndMyLocationMovesThere() {
        ListActivity activity = list("Places");
        MapListView map = activity.getMapView();
        waitFor("the markers", () -> map.isInit);
        settleDrawing(map.getRootView(), 2000);
        // Before any panning the list holds all six places.
        assertEquals(6, activity.getListView().getList().size());
        // the Arts to the top left corner of the map, the old town (north-west of it) out of sight
        Point arts = map.map.getProjection().toScreenLocation(ARTS);
        Point corner = map.map.getProjection().toScreenLocation(map.map.getProjection().getVisibleRegion().farLeft);
        // The 12 px inset keeps the drag's end inside the map view; touch splits it into ten MOVE
        // steps so the map sees a pan, not a tap.
        touch(map, arts.x, arts.y, corner.x + 12, corner.y + 12);
        assertEquals(Arrays.asList("Ciutat de les Arts i les Ciències"), names(activity.getListView().getList()));
        // A non-null minLat shows that the list filter now carries the visible bounds.
        assertNotNull(activity.getListView().getFilter().minLat);

        // FusedLocationProviderClient.getLastLocation asks the GPS provider first, so both the
        // permission and a GPS last known location are set before the button is tapped.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.4699);
        here.setLongitude(-0.3763);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(first(map, FloatingActionButton.class));
        settle(1000);
        // A tolerance of 1e-4 degrees allows for rounding in the camera position.
        assertEquals(39.4699, map.map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-0.3763, map.map.getCameraPosition().target.longitude, 1e-4);
    }

    /** A finger on the map at (x0, y0), moved to (x1, y1) in steps, and lifted (a tap when both are the same). */
    private void touch(View map, int x0, int y0, int x1, int y1) {
        // getLocationInWindow turns view-relative points into window coordinates, because the
        // events are dispatched from the root view.
        int[] at = new int[2];
        map.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A tap gets zero steps, so the loop body never runs and the division by steps is never
        // evaluated.
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        send(map, now, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0);
        for (int i = 1; i <= steps; i++) {
            // Integer interpolation: with x0 = 100, x1 = 20 and i = 5 the x is 100 + (-80) * 5 /
            // 10 = 60, and at i = 10 it is exactly x1.
            send(map, now, MotionEvent.ACTION_MOVE, at[0] + x0 + (x1 - x0) * i / steps, at[1] + y0 + (y1 - y0) * i / steps);
        }
        send(map, now, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1);
        settleDrawing(map.getRootView(), 2000);
    }

    private void send(View map, long time, int action, float x, float y) {
        // Every event keeps the gesture's start time as its down time and takes the current uptime
        // as its event time, with no meta state.
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatching from the root lets parent views intercept the touch as they would on a
        // device.
        map.getRootView().dispatchTouchEvent(event);
        // The event is recycled back to the pool once the view tree has handled it.
        event.recycle();
    }

    /** The card of the pager that shows the name. */
    private View card(MapView map, String name) {
        // Only the cards the pager currently holds as children are searched, and an AssertionError
        // follows when no title matches.
        ViewGroup pager = first(map, HackyViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            // contentEquals compares against the CharSequence directly, so a styled title still
            // matches its plain text.
            if (name.contentEquals(((TextView) card.findViewById(R.id.title)).getText())) return card;
        }
        throw new AssertionError("No card of " + name);
    }
}
