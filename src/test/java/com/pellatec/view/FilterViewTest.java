/*
 * Tests the list's filter dialog through taps on visible labels. Pressing Filter once opens the
 * dialog, and pressing it again inside the dialog applies the choices. Each test reads the row
 * names to check category, sort order and search text. The tests also check that closing the
 * dialog without applying keeps the earlier filter, and that applying an untouched dialog keeps
 * each list's own order and category.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellatec.activity.ListActivity;
import com.pellatec.activity.MenuActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Job 8: the filter dialog of a list. */
public class FilterViewTest extends ListSteps {

    @Test
    public void categoryOrderAndSearchTextNarrowThePlaces() {
        ListActivity activity = list("Places");
        press(activity, "Filter");
        press(activity, "Family");
        press(activity, "A to Z");
        // The second Filter press applies the choices, and the four Family places come out sorted
        // A to Z.
        press(activity, "Filter");
        assertEquals(Arrays.asList("Ciutat de les Arts i les Ciències", "Mercat Central", "Plaça de la Mare de Déu", "Torres de Serranos"),
                names(activity.getListView().getList()));
        press(activity, "Filter");
        // The search text is upper-case and padded with spaces, yet it still matches the
        // lower-case word in three names; Mercat Central, which lacks it, drops out.
        type(activity, "Search", " DE ");
        press(activity, "Filter");
        // The category and order applied earlier stay in force while the search narrows the list.
        assertEquals(Arrays.asList("Ciutat de les Arts i les Ciències", "Plaça de la Mare de Déu", "Torres de Serranos"),
                names(activity.getListView().getList()));
        assertTrue(shows(activity, "Torres de Serranos"));
    }

    /** What is chosen in a dialog closed without filtering is dropped: the next filter keeps the applied choices. */
    @Test
    public void closingTheDialogDiscardsItsChoices() {
        ListActivity activity = list("Places");
        press(activity, "Filter");
        press(activity, "Family");
        press(activity, "Filter");
        // The result of the applied Family filter is saved for comparison.
        List<String> family = names(activity.getListView().getList());
        press(activity, "Filter");
        press(activity, "Monuments");
        press(activity, "A to Z");
        // Close leaves without applying, so the Monuments and A to Z choices are discarded.
        press(activity, "Close");
        press(activity, "Filter");
        // Reopening and applying at once must reproduce the Family list exactly.
        press(activity, "Filter");
        assertEquals(family, names(activity.getListView().getList()));
    }

    /** Mend 5: filtering without touching the order or the categories keeps the list's own (date order, the tile's category). */
    @Test
    public void filterKeepsTheListsOwnOrderAndCategories() {
        MenuActivity home = home();
        // Later dismisses the download prompt so the tiles can be opened.
        tap(home, "Later");
        ListActivity events = open(home, "Events");
        press(events, "Filter");
        // Applying without changes must add no default order or category: the events stay in their
        // date order and the quiz tile keeps its single category.
        press(events, "Filter");
        assertEquals(Arrays.asList("Jazz in the Cathedral square", "Guided tour of the Silk Exchange", "Night food market"),
                names(events.getListView().getList()));
        ListActivity quizzes = open(home, "History quiz");
        press(quizzes, "Filter");
        press(quizzes, "Filter");
        assertEquals(Arrays.asList("Old town history quiz"), names(quizzes.getListView().getList()));
    }
}
