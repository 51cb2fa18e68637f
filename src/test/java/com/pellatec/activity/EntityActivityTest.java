/*
 * Drives the entity detail screen as a user would: each test opens a place or an event through
 * openEntity, which waits for its title, then checks the texts shown, taps buttons and checks the
 * stored object, the actions saved and the intent the app started next. One test runs with native
 * graphics on a phone-sized screen so that real text layout decides where each action button's
 * label breaks. The event test builds its expected dates with the private day helper, in the
 * format the test expects the screen to use.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pellatec.GuideTestBase;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Job 10: the entity detail screen. */
public class EntityActivityTest extends GuideTestBase {

    @Test
    public void aPlaceShowsItsSectionsAndItsButtonsAct() {
        // the home, on its way, records that the instance plans (the Plan button)
        start(MenuActivity.class, MenuActivity.newInstance(app()));
        EntityActivity cathedral = openEntity("place", "p-cathedral", "Valencia Cathedral");
        for (String text : new String[] {"Places", "Rate", "Favourite", "Check in", "Directions", "Plan", "Monuments",
                "Plaça de l'Almoina, s/n, 46003 València", "Average time: 1h", "Monday", "10:30 - 18:30", "Sunday",
                "14:00 - 17:30", "Description", "Phone", "+34 963 918 127", "Website", "Built in", "Accessibility",
                "Wheelchair access by the Apostles door", "Next to", "Llotja de la Seda", "Events",
                "Jazz in the Cathedral square", "Prizes", "Cathedral visitor"}) {
            assertTrue(text, shows(cathedral, text));
        }
        // The first pager in drawing order must hold two pages, with one pager indicator beside
        // it.
        assertEquals(2, all(cathedral.getView(), ViewPager.class, p -> true).get(0).getAdapter().getCount());
        assertEquals(1, all(cathedral.getView(), IndefinitePagerIndicator.class, p -> true).size());

        tap(cathedral, "Favourite");
        assertTrue(stored("place", "p-cathedral").favorite);
        // actions counts both what the server received and what still waits in the outbox, dated
        // no earlier than the test's start, so exactly one "true" proves a single favourite
        // action.
        assertEquals(List.of("true"), actions("favorite", "p-cathedral"));
        tap(cathedral, "Directions");
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=39.47547,-0.37521", nextStarted().getDataString());
        tap(cathedral, "Play video");
        // The test expects the youtube_error string to show after the video button is tapped.
        assertTrue(shows(cathedral, cathedral.getString(com.pellatec.R.string.youtube_error)));

        // reachAndTap scrolls the event into the screen first, because tap dispatches at window
        // coordinates and a view scrolled away would not receive the touch.
        reachAndTap(find(cathedral, "Jazz in the Cathedral square"));
        // nextStarted takes started intents in order, so the Directions intent taken above is not
        // returned again.
        assertEquals("e-concert", nextStarted().getStringExtra("entityId"));
        reachAndTap(find(cathedral, "Cathedral visitor"));
        assertTrue(shows(cathedral, "Walk to the Cathedral."));
        assertTrue(shows(cathedral, "Read QR code"));
    }

    /**
     * Native graphics measure text for real; the qualifiers give a 360dp-wide xhdpi phone, and the
     * runner gives this mode its own sandbox.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneEveryActionButtonShowsItsWholeLabel() {
        start(MenuActivity.class, MenuActivity.newInstance(app()));
        EntityActivity cathedral = openEntity("place", "p-cathedral", "Valencia Cathedral");
        int screen = cathedral.getWindow().getDecorView().getWidth();
        for (String label : new String[] {"Play video", "Plan", "Directions", "Check in", "Favourite", "Rate"}) {
            // With onScreen, a label scrolled out of the screen is not found, so the assertion
            // fails as a finger would.
            TextView text = (TextView) find(cathedral, label, true);
            assertNotNull(label, text);
            Rect shown = new Rect();
            text.getGlobalVisibleRect(shown);
            // A visible rect as wide as the view means nothing is clipped, and its right edge must
            // not pass the screen.
            assertTrue(label, shown.width() == text.getWidth() && shown.right <= screen);
            Layout lines = text.getLayout();
            assertTrue(label, lines.getLineCount() <= 2);
            // Each line but the last must end in whitespace: for "Check in" broken after "Check ",
            // getLineEnd(0) is 6 and charAt(5) is the space.
            for (int i = 0; i < lines.getLineCount() - 1; i++) {
                assertTrue(label + " breaks inside a word", Character.isWhitespace(label.charAt(lines.getLineEnd(i) - 1)));
            }
        }
        tap(cathedral, "Rate");
        // find searches shown dialogs too, so the rating dialog's texts count.
        assertTrue(shows(cathedral, "Comment") && shows(cathedral, "Accept"));
    }

    @Test
    public void anEventShowsItsNextDatesAndItsVenue() {
        EntityActivity tour = openEntity("event", "e-tour", "Guided tour of the Silk Exchange");
        String in2 = day(2), in3 = day(3);
        // The collapsed line shows the first slot and "..."; tapping expands it to all three
        // slots, one per line.
        tap(tour, in2 + " 11:00 - 12:30 ...");
        assertTrue(shows(tour, in2 + " 11:00 - 12:30\n" + in2 + " 16:00 - 17:30\n" + in3 + " 11:00 - 12:30"));
        for (String text : new String[] {"Events", "Check in", "Book", "Venue", "Llotja de la Seda", "Organizer", "Valencia Tourism"}) {
            assertTrue(text, shows(tour, text));
        }
        assertFalse(shows(tour, "Directions"));
        reachAndTap(find(tour, "Llotja de la Seda"));
        assertEquals("p-lonja", nextStarted().getStringExtra("entityId"));
    }

    private String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        // The year is added only when the date falls in another year than today, e.g. two days
        // after the last days of December.
        return new SimpleDateFormat(thisYear ? "dd MMMM" : "dd MMMM yyyy").format(day.getTime());
    }
}
