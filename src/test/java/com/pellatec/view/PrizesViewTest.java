/*
 * Tests the prize list shown as a grid of Glide-loaded images, each cell keyed by its image URL,
 * where an -off or -on suffix shows whether the prize is won. The test checks three unwon cells
 * and the intro text, then taps Read QR code and checks that the scanner intent is started. It
 * stops the list, runs QrReaderActivity from that intent with a decoded result, and expects the
 * scanner to finish. After the list restarts, it waits for the won image, the stored flag, one
 * recorded action and the prize dialog. Tapping a won cell opens its entity, and tapping an unwon
 * one shows a hint.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pellatec.GuideTestBase;
import com.pellatec.activity.ListActivity;
import com.pellatec.activity.QrReaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Job 14: the prize grid, and a scanned QR code that wins a prize. */
public class PrizesViewTest extends GuideTestBase {

    /**
     * Base URL of the media on the local test server; the cell keys are this prefix plus an image
     * name.
     */
    private static final String MEDIA = "http://localhost:18089/media/";

    @Test
    public void aScannedPrizeCodeWinsThePrizeAndTheGridShowsIt() {
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class,
                ListActivity.newInstance(app(), "Prizes", "prize", null, null)).setup();
        ListActivity prizes = list.get();
        // Waits until the list view exists and exactly three cells carry a Glide target.
        waitFor("the prize grid", () -> prizes.getListView() != null && cells(prizes).size() == 3);
        assertEquals(Set.of(MEDIA + "img-prize-qr-off.big", MEDIA + "img-prize-quiz-off.big", MEDIA + "img-prize-place-off.big"), cells(prizes).keySet());
        assertTrue(shows(prizes, "Collect badges: scan QR codes, answer the history quiz and visit the Cathedral."));

        tap(prizes, "Read QR code");
        Intent scan = nextStarted();
        assertEquals(QrReaderActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and stopping the list before the scanner starts lets restart and resume below
        // run the lifecycle steps the list goes through on returning.
        list.pause().stop();
        ActivityController<QrReaderActivity> qr = Robolectric.buildActivity(QrReaderActivity.class, scan).setup();
        // The decoded text names the prize entity pr-qr and is handed straight to handleResult, so
        // no camera frame is needed.
        qr.get().handleResult(new Result("entity:prize#pr-qr", null, null, BarcodeFormat.QR_CODE));
        assertTrue(qr.get().isFinishing());
        qr.pause();
        list.restart().resume();
        waitFor("the won prize", () -> cells(prizes).containsKey(MEDIA + "img-prize-qr-on.big"));
        assertTrue(stored("prize", "pr-qr").qr);
        // Exactly one action with the value true is recorded for the won prize.
        assertEquals(List.of("true"), actions("prize", "pr-qr"));
        assertTrue(shows(prizes, "You won a prize!"));
        tap(prizes, "Later");

        tap(cells(prizes).get(MEDIA + "img-prize-qr-on.big"));
        assertEquals("pr-qr", nextStarted().getStringExtra("entityId"));
        tap(cells(prizes).get(MEDIA + "img-prize-place-off.big"));
        assertTrue(shows(prizes, "Walk to the Cathedral."));
    }

    /**
     * Only ImageViews carrying Glide's custom view target tag count as cells. The TreeMap keys
     * them by the URL that image returns, and a later view with the same URL replaces an earlier
     * one.
     */
    private Map<String, ImageView> cells(ListActivity activity) {
        Map<String, ImageView> cells = new TreeMap<>();
        for (ImageView image : all(activity.getListView(), ImageView.class, i -> i.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null)) {
            cells.put(image(image), image);
        }
        return cells;
    }
}
