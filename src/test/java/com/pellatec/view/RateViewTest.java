/*
 * Tests rating an entity: Rate, the fourth star and a comment padded with spaces, then Accept,
 * which stores rate 4 and records a rate action and a trimmed comment action. Reopening the dialog
 * shows four filled stars and an empty fifth. Accepting again records a second rate but no second
 * comment.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.pellatec.GuideTestBase;
import com.pellatec.R;
import com.pellatec.activity.EntityActivity;

import org.junit.Test;

import java.util.List;

/** Job 12: stars and a comment from the entity's Rate button. */
public class RateViewTest extends GuideTestBase {

    @Test
    public void starsAndCommentAreSavedAndTheRateIsShownNextTime() {
        EntityActivity lonja = openEntity("place", "p-lonja", "Llotja de la Seda");
        tap(lonja, "Rate");
        tap(lonja.findViewById(R.id.rate_4));
        type(lonja, "Comment", "  Wonderful columns  ");
        tap(lonja, "Accept");
        assertEquals(4, stored("place", "p-lonja").rate);
        assertEquals(List.of("4"), actions("rate", "p-lonja"));
        assertEquals(List.of("Wonderful columns"), actions("comment", "p-lonja"));

        tap(lonja, "Rate");
        assertEquals(R.drawable.ic_star, star(lonja, R.id.rate_4));
        assertEquals(R.drawable.ic_star_border, star(lonja, R.id.rate_5));
        tap(lonja, "Accept");
        assertEquals(List.of("4", "4"), actions("rate", "p-lonja"));
        assertEquals(1, actions("comment", "p-lonja").size());
    }

    /**
     * Returns the resource id that the star's drawable was created from, read through its
     * Robolectric shadow, so it can be compared with ic_star or ic_star_border.
     */
    private int star(EntityActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
