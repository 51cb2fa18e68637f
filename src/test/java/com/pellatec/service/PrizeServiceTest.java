/*
 * Checks PrizeService.verify on the guide's data and on hand-built objects. A place links a prize
 * through a relation. A quiz names prizes and places through its prize column, entity properties
 * and relations. A second quiz repeats prizes already won. Won prizes get their stored prize flag,
 * one prize action and, for the badge on screen, the "on" image, while repeats add no action.
 */
package com.pellatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pellatec.GuideTestBase;
import com.pellatec.activity.EntityActivity;
import com.pellatec.model.GeoObject;

import org.junit.Test;

import java.util.List;

/** PrizeService.verify: the prizes an object links by an entity column, a property or a relation are won, each once. */
public class PrizeServiceTest extends GuideTestBase {

    @Test
    public void verifyWinsEachLinkedPrizeOnce() {
        EntityActivity badge = openEntity("prize", "pr-qr", "Serranos gate badge");
        // The badge's image starts as the "off" version, since it is not yet won.
        assertTrue(shownImage(badge).endsWith("/img-prize-qr-off.big"));

        PrizeService.verify(badge, new GeoObject("city", "place", "p-cathedral"));
        waitFor("the relation's prize", () -> stored("prize", "pr-place").prize);
        // The verified place also gets its own prize flag.
        assertTrue(stored("place", "p-cathedral").prize);

        // The quiz links pr-quiz through its prize column, pr-qr through an entity property and
        // pr-place, already won, through a relation.
        GeoObject quiz = object("quiz", "quiz-x", "\"prize\": {\"id\": \"pr-quiz\"}, \"geo_properties\": ["
                + "{\"type\": \"entity\", \"entity\": \"prize\", \"value\": \"pr-qr\"}, {\"type\": \"entity\", \"entity\": \"place\", \"value\": \"p-lonja\"}],"
                + " \"geo_relations\": {\"prize\": [{\"id\": \"pr-place\"}], \"place\": [{\"id\": \"p-virgen\"}]}");
        PrizeService.verify(badge, quiz);
        waitFor("the column's and the property's prizes", () -> stored("prize", "pr-quiz").prize && stored("prize", "pr-qr").prize);
        assertTrue(stored("quiz", "quiz-x").prize);
        // Places named in a quiz's properties or relations are not marked as won.
        assertFalse(stored("place", "p-lonja").prize || stored("place", "p-virgen").prize);
        // The open badge screen switches to the "on" image without being restarted.
        waitFor("the badge shown as won", () -> shownImage(badge).endsWith("/img-prize-qr-on.big"));

        GeoObject again = object("quiz", "quiz-y", "\"prize\": {\"id\": \"pr-quiz\"}, \"geo_relations\": {\"prize\": [{\"id\": \"pr-place\"}]}");
        PrizeService.verify(badge, again);
        // Verifying a quiz whose prizes are all won, and the first quiz again, wins nothing new.
        PrizeService.verify(badge, quiz);
        settle();
        assertFalse(again.prize);
        // Each won prize, and the quiz that won one, has exactly one prize action with value true.
        for (String id : new String[] {"pr-place", "pr-quiz", "pr-qr", "quiz-x"}) assertEquals(id, List.of("true"), actions("prize", id));
        // quiz-y won no new prize, so no action is recorded for it.
        assertEquals(List.of(), actions("prize", "quiz-y"));
    }

    private GeoObject object(String entity, String id, String links) {
        GeoObject object = new GeoObject("city", entity, id);
        // The JSON is built by joining strings, so ids and links must not contain quotes.
        object.setJson("{\"id\": \"" + id + "\", \"entity\": \"" + entity + "\", \"name\": \"" + id + "\", " + links + "}");
        return object;
    }

    private String shownImage(EntityActivity activity) {
        // Only images whose parent is a ViewPager count, which picks the paged image over the
        // others on the screen.
        List<ImageView> pages = all(activity.getView(), ImageView.class, i -> i.getParent() instanceof ViewPager);
        // While no paged image is shown this returns an empty string, so the endsWith checks fail
        // instead of throwing.
        return pages.isEmpty() ? "" : image(pages.get(0));
    }
}
