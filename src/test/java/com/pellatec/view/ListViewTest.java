/*
 * Tests the list screen. On the Places tile, a row's popup Favourite saves the flag, shows the
 * row's marker and queues an action record. A saved page is reloaded to check that scrolling pages
 * on after every reload. On the Events tile, the calendar strip narrows the list to the events of
 * one day. The ListSteps helpers give the navigation, the popup tap and the name extraction.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.activity.ListActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoData;
import com.pellatec.model.GeoObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;

/** Job 7: the entity list, and the paging and day strip it rests on. */
public class ListViewTest extends ListSteps {

    @Test
    public void placesTileListsTheStoredPlacesAndARowCanBeMarkedFavourite() {
        ListActivity activity = list("Places");
        ListView list = (ListView) activity.getListView();
        // These are the stored places in the Places tile's own order.
        assertEquals(Arrays.asList("Valencia Cathedral", "Ciutat de les Arts i les Ciències", "Llotja de la Seda", "Mercat Central",
                "Torres de Serranos", "Plaça de la Mare de Déu"), names(list.getList()));
        assertTrue(shows(activity, "Valencia Cathedral"));

        ListView.ListHolder row = (ListView.ListHolder) list.findViewHolderForAdapterPosition(0);
        // The options button opens a popup menu in a window of its own, which tapPopup finds
        // outside the activity's windows.
        tap(row.options);
        tapPopup(activity, "Favourite");
        // The flag is saved on the stored object, looked up by instance, type and id.
        assertTrue(Dao.getGeoObject("city", "place", "p-cathedral").favorite);
        assertEquals(View.VISIBLE, ((ListView.ListHolder) list.findViewHolderForAdapterPosition(0)).favorite.getVisibility());
        // The change is queued as the newest outbox row, with method "action" and JSON that names
        // the favourite action and the place id.
        List<GeoData> outbox = Dao.data().getAll();
        GeoData last = outbox.get(outbox.size() - 1);
        assertEquals("action", last.method);
        assertTrue(last.data, last.data.contains("\"action\":\"favorite\"") && last.data.contains("p-cathedral"));
    }

    /** Mend 6: after a reload whose first page is as long as the last page asked for, scrolling still pages on. */
    @Test
    public void pagingGoesOnAfterAReload() {
        ListActivity activity = list("Routes");
        ListView list = (ListView) activity.getListView();
        List<Object> page = new ArrayList<>();
        // 150 routes with ids r-0 to r-149 and names zero-padded to three digits.
        for (int i = 0; i < 150; i++) page.add(Map.of("id", "r-" + i, "name", String.format("Walk %03d", i), "enabled", true));
        // The page is saved for the list's own instance under the route type, so the refresh below
        // reads it.
        Dao.saveList(activity, activity.getInstance(), "route", 250, Map.of("list", page), false);
        list.refreshData(true);
        // A reload shows only the first 100 rows.
        assertEquals(100, list.getList().size());
        scrollToEnd(list);
        // Scrolling to the end loads more, up to 151 rows (one more than the 150 saved), with
        // "Walk 149" at index 150.
        assertEquals(151, list.getList().size());
        assertEquals("Walk 149", ((GeoObject) list.getList().get(150)).name);
        // A second reload resets to 100 rows, and scrolling must page again instead of stopping.
        list.refreshData(true);
        assertEquals(100, list.getList().size());
        scrollToEnd(list);
        assertEquals(151, list.getList().size());
    }

    /** The day strip of a schedule list: the events of the chosen day, with that day's times. */
    @Test
    public void dayStripShowsTheEventsOfTheChosenDay() {
        ListActivity activity = list("Events");
        ListView list = (ListView) activity.getListView();
        assertEquals(Arrays.asList("Jazz in the Cathedral square", "Guided tour of the Silk Exchange", "Night food market"), names(list.getList()));
        tap(activity, "Calendar");
        HorizontalCalendarView strip = first(decor(activity), HorizontalCalendarView.class);
        // The strip's cell at adapter position 2 is the day on which only the guided tour takes
        // place.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(Arrays.asList("Guided tour of the Silk Exchange"), names(list.getList()));
        assertTrue(shows(activity, "Guided tour of the Silk Exchange"));
        TextView subtitle = ((ListView.ListHolder) list.findViewHolderForAdapterPosition(0)).subtitle;
        // The row's subtitle starts with that day's time slot.
        assertTrue(subtitle.getText().toString(), subtitle.getText().toString().startsWith("11:00 - 12:30"));
    }

    /** A swipe from the top of the list to its end. */
    private void scrollToEnd(RecyclerView list) {
        // Scrolling from position 0 by a million pixels goes past the end, as a full swipe would,
        // and settle lets the next page load.
        list.scrollToPosition(0);
        settle();
        list.scrollBy(0, 1_000_000);
        settle();
    }
}
