/*
 * Tests planning. The entity screen's Plan button adds a place or a scheduled event to a chosen
 * day, and SmartDao keeps the rules for days and items. The first two tests drive the UI through
 * PlanTestBase's pickers. The rest feed SmartDao.saveDaysES with answers built by plan, then check
 * the stored days, the order of items and the smart flag each planned GeoObject carries. The tests
 * show the flag set on planning and cleared when an item's day or the item itself is removed.
 */
package com.pellatec.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

import com.pellatec.PlanTestBase;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.model.SmartDay;
import com.pellatec.model.SmartItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 17 (plan one entity) and SmartDao's day and item rules (mends 12 and 13 of issue 9). */
public class SmartDaoTest extends PlanTestBase {

    @Test
    public void thePlanButtonPutsThePlaceOnThePickedDay() {
        MenuActivity home = home();
        EntityActivity entity = start(EntityActivity.class, EntityActivity.newInstance(home, "place", "p-cathedral"));
        waitFor("the cathedral", () -> shows(entity, "Plan"));
        tap(entity, "Plan");
        // The day picked here must be the one read back with day(3) below.
        pickDate(3);
        assertEquals("Added", toast());
        SmartDay day = SmartDao.getDay("city", day(3));
        assertEquals("p-cathedral", day.items.get(0).getEntityId());
        // Planning also sets the object's smart flag in Dao.
        assertTrue(Dao.getGeoObject("city", "place", "p-cathedral").smart);
        SmartsListActivity list = follow(SmartsListActivity.class);
        waitFor("the planned place", () -> shows(list, "Valencia Cathedral"));
    }

    @Test
    public void aScheduledEventJoinsThePickedDayAtThePickedTime() {
        MenuActivity home = home();
        EntityActivity entity = start(EntityActivity.class, EntityActivity.newInstance(home, "event", "e-tour"));
        waitFor("the tour", () -> shows(entity, "Plan"));
        tap(entity, "Plan");
        pickScheduleDay(entity, 2);
        // The time picker is the first NumberPicker in the dialog's view tree; its two values are
        // the event's slots on that day.
        NumberPicker times = (NumberPicker) first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker);
        assertEquals(List.of("11:00 - 12:30", "16:00 - 17:30"), List.of(times.getDisplayedValues()));
        // Index 1 chooses the second slot, which is stored as the item's schedule text.
        times.setValue(1);
        tap(entity, "Accept");
        SmartItem item = SmartDao.getDay("city", day(2)).items.get(0);
        assertEquals("e-tour", item.getEntityId());
        assertEquals("16:00 - 17:30", item.getSchedule());
        // Planning an event also sets SMART_DATE and starts SmartsListActivity, so the list opens
        // on that day.
        assertEquals(day(2), SmartsListActivity.SMART_DATE);
        assertEquals(SmartsListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static List<Object> plan(String date, String... ids) {
        // Every answer carries the same two times, which a saved item reports joined as "10:00,
        // 11:00".
        return answer(date, "[\"10:00\",\"11:00\"]", ids);
    }

    private static boolean planned(String id) {
        return Dao.getGeoObject("city", "place", id).smart;
    }

    private static List<String> ids(SmartDay day) {
        List<String> ids = new ArrayList<>();
        for (SmartItem item : day.items) ids.add(item.getEntityId());
        return ids;
    }

    @Test
    public void savedPlansJoinTheStoredDayAndRemovingClearsTheFlags() {
        MenuActivity home = cityHome();
        SmartDao.saveDaysES(home, plan(day(1), "p-cathedral", "p-lonja"));
        // A second save to the same date adds to the stored day instead of making a new one,
        // giving one day with three items in order.
        SmartDao.saveDaysES(home, plan(day(1), "p-market"));
        assertEquals(day(1), SmartsListActivity.SMART_DATE);
        assertEquals(1, SmartDao.getDays("city").size());
        SmartDay day = SmartDao.getDay("city", day(1));
        assertEquals(List.of("p-cathedral", "p-lonja", "p-market"), ids(day));
        assertEquals("10:00, 11:00", day.items.get(0).getSchedule());
        assertTrue(planned("p-market"));

        SmartDao.saveDaysES(home, plan(day(2), "p-virgen"));
        // Removing a day clears smart only for that day's items; p-virgen on day(2) stays planned.
        SmartDao.removeDay(home, day(1));
        assertNull(SmartDao.getDay("city", day(1)));
        assertFalse(planned("p-cathedral") || planned("p-lonja") || planned("p-market"));
        assertTrue(planned("p-virgen"));
        SmartDao.saveDaysES(home, plan(day(3), "p-lonja"));
        // removeDays drops every stored day and clears the flags of the items they held.
        SmartDao.removeDays(home);
        assertEquals(0, SmartDao.getDays("city").size());
        assertFalse(planned("p-virgen") || planned("p-lonja"));
    }

    @Test
    public void movedItemsStayPlannedAndAnEmptiedDayGoes() {
        MenuActivity home = cityHome();
        SmartDao.saveDaysES(home, plan(day(1), "p-cathedral", "p-lonja", "p-market"));
        SmartDay day = SmartDao.getDay("city", day(1));
        // moveItem takes the third item to index 0 and reports true; the moved item keeps its
        // smart flag.
        assertTrue(SmartDao.moveItem(day, day.items.get(2), 0));
        assertEquals(List.of("p-market", "p-cathedral", "p-lonja"), ids(SmartDao.getDay("city", day(1))));
        assertTrue(planned("p-market"));

        // Each call moves the current first item of day(1), so p-market and then p-cathedral are
        // appended to day(2) in that order.
        assertTrue(SmartDao.moveItemToDay(home, day, day.items.get(0), day(2)));
        assertTrue(SmartDao.moveItemToDay(home, day, day.items.get(0), day(2)));
        assertEquals(List.of("p-market", "p-cathedral"), ids(SmartDao.getDay("city", day(2))));
        assertEquals(List.of("p-lonja"), ids(SmartDao.getDay("city", day(1))));
        assertEquals(2, SmartDao.getDays("city").size());
        assertTrue(planned("p-market") && planned("p-cathedral"));

        // removeItem returns 0 here as day(1)'s last item goes; the emptied day is deleted and
        // p-lonja's flag is cleared.
        assertEquals(0, SmartDao.removeItem(day, day.items.get(0)));
        assertNull(SmartDao.getDay("city", day(1)));
        assertFalse(planned("p-lonja"));
    }
}
