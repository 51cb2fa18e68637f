/*
 * Tests My plan using plan days saved straight into SmartDao. It covers the day strip, the list
 * rows and their numbers, moving an item to another position or day through the row's edit menu,
 * and removing an item, a day or all days. Helpers find a row by scrolling the recycler, open a
 * row's popup menu and read a day's stored order. Each removal must also clear the smart flag of
 * the affected places.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pellatec.PlanTestBase;
import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.SmartItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 16: My plan, its day strip and list, the moves and removals of items and days; mend 18 of issue 9. */
public class SmartsListActivityTest extends PlanTestBase {

    /**
     * Two times as a JSON list; a row shows it as "Schedule: 10:00, 11:00".
     */
    private static final String SCHEDULE = "[\"10:00\",\"11:00\"]";

    /** My plan from the home tile, with day 1 (the Cathedral, the Llotja) and day 2 (the market) planned. */
    private SmartsListActivity myPlan() {
        MenuActivity home = home();
        // Day 2 is saved before day 1, yet the wait at the end of this helper expects day 1's two
        // places in the list.
        SmartDao.saveDaysES(home, answer(day(2), SCHEDULE, "p-market"));
        SmartDao.saveDaysES(home, answer(day(1), SCHEDULE, "p-cathedral", "p-lonja"));
        scrollTap(home, "My plan");
        SmartsListActivity list = follow(SmartsListActivity.class);
        // The user slides the list up over the map; Robolectric draws no frames, so the slide is stepped here.
        SlidingUpPanelLayout slider = list.getMapView().getSliderLayout();
        slider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        waitFor("the list slid up", () -> {
            slider.computeScroll();
            return slider.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        waitFor("the day's places", () -> row(list, "Valencia Cathedral") != null && row(list, "Llotja de la Seda") != null);
        return list;
    }

    /** The row showing the name, the list scrolled by a finger until it is laid out; else null. */
    private CardView row(SmartsListActivity list, String name) {
        // Each call starts from the top and scrolls half a screen at most five times. A name
        // further down than that is reported as missing.
        list.getListView().scrollToPosition(0);
        settle();
        for (int i = 0; i < 5 && find(list, name) == null; i++) {
            list.getListView().scrollBy(0, list.getListView().getHeight() / 2);
            settle();
        }
        View v = find(list, name);
        while (v != null && !(v instanceof CardView)) v = (View) v.getParent();
        return (CardView) v;
    }

    /** Taps the edit icon of the row showing the name, then the item of the menu that pops up. */
    private void edit(SmartsListActivity list, String name, String option) {
        ViewGroup layout = row(list, name).findViewById(R.id.layout);
        // The edit icon is taken to be the layout's last child.
        scrollTap(layout.getChildAt(layout.getChildCount() - 1));
        // The popup menu has a window of its own, so the view most recently added to
        // WindowManagerGlobal holds its options.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        tap(within(windows.get(windows.size() - 1), option));
    }

    private static List<String> ids(String date) {
        List<String> ids = new ArrayList<>();
        for (SmartItem item : SmartDao.getDay("city", date).items) ids.add(item.getEntityId());
        return ids;
    }

    /** The number of the row showing the name. */
    private String position(SmartsListActivity list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.position)).getText().toString();
    }

    @Test
    public void myPlanShowsTheDayAndAnItemChangesPosition() {
        SmartsListActivity list = myPlan();
        View strip = view(list, R.id.calendarView);
        assertNotNull(within(strip, day(1).substring(8)));
        assertNotNull(within(strip, day(2).substring(8)));
        assertNull(row(list, "Mercat Central"));
        assertEquals("2", position(list, "Llotja de la Seda"));

        edit(list, "Llotja de la Seda", "Change position");
        ((NumberPicker) first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(1);
        tap(list, "Accept");
        assertEquals("Moved", toast());
        assertEquals(List.of("p-lonja", "p-cathedral"), ids(day(1)));
        waitFor("the new order", () -> "1".equals(position(list, "Llotja de la Seda")));
        assertEquals("2", position(list, "Valencia Cathedral"));
    }

    @Test
    public void anItemChangesDayThenItemsAndDaysAreRemoved() {
        SmartsListActivity list = myPlan();
        edit(list, "Valencia Cathedral", "Change day");
        pickDate(2);
        // Day 2 already held the market, so the moved Cathedral comes after it.
        assertEquals(List.of("p-market", "p-cathedral"), ids(day(2)));
        waitFor("the second day", () -> row(list, "Mercat Central") != null && row(list, "Valencia Cathedral") != null);

        edit(list, "Valencia Cathedral", "Remove");
        // Picking a reason is what removes the item. The Cathedral's smart flag is cleared along
        // with it.
        tap(list, "Too far away");
        assertEquals("Removed", toast());
        assertEquals(List.of("p-market"), ids(day(2)));
        assertFalse(Dao.getGeoObject("city", "place", "p-cathedral").smart);

        // This Remove is the screen's own, not a row's menu. It asks whether to drop this day or
        // all days.
        tap(list, "Remove");
        tap(list, "This day");
        assertNull(SmartDao.getDay("city", day(2)));
        assertFalse(Dao.getGeoObject("city", "place", "p-market").smart);
        tap(list, "Remove");
        tap(list, "All days");
        assertEquals(0, SmartDao.getDays("city").size());
        assertFalse(Dao.getGeoObject("city", "place", "p-lonja").smart);
    }

    @Test
    public void aRecycledRowWithoutAScheduleShowsNone() {
        MenuActivity home = home();
        // Day 2 has an empty schedule. Its row may reuse a view that showed day 1's schedule, and
        // that view must then show no schedule text.
        SmartDao.saveDaysES(home, answer(day(2), "[]", "p-virgen"));
        SmartDao.saveDaysES(home, answer(day(1), SCHEDULE, "p-cathedral"));
        SmartsListActivity list = start(SmartsListActivity.class, SmartsListActivity.newInstance(home));
        waitFor("the Cathedral's schedule", () -> shows(list, "Schedule: 10:00, 11:00"));
        // Tapping day 2 in the strip rebinds the list. After that, no TextView starting with
        // "Schedule" may remain.
        tap(within(view(list, R.id.calendarView), day(2).substring(8)));
        waitFor("the square", () -> shows(list, "Plaça de la Mare de Déu"));
        assertNull(first(list.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Schedule")));
    }
}
