/*
 * Opens the QR reader from the prize list and feeds it decoded results directly through
 * handleResult. An entity code for a place must open that place, mark it as scanned and log a qr
 * action. A web link, or a code with an extra "#", must start nothing. The reader intent is kept
 * in a field so that each scan builds a new reader from it.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pellatec.GuideTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 14: a scanned code of an object that is no prize opens the object; other contents do nothing. */
public class QrReaderActivityTest extends GuideTestBase {

    private Intent reader;

    @Test
    public void aScannedPlaceOpensItAndOtherCodesAreIgnored() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ListActivity prizes = start(ListActivity.class, ListActivity.newInstance(app(), "Prizes", "prize", null, null));
        tap(prizes, "Read QR code");
        reader = nextStarted();
        scan("entity:place#p-serranos");
        assertEquals("p-serranos", nextStarted().getStringExtra("entityId"));
        assertTrue(stored("place", "p-serranos").qr);
        assertEquals(List.of("true"), actions("qr", "p-serranos"));

        for (String other : new String[] {"https://example.com/", "entity:place#a#b"}) {
            scan(other);
            assertNull(other, nextStarted());
        }
    }

    private void scan(String text) {
        QrReaderActivity qr = Robolectric.buildActivity(QrReaderActivity.class, reader).setup().get();
        qr.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertTrue(qr.isFinishing());
        // Each reader finishes after a single result. settle(1200) lets any delayed start run
        // before the next intent check.
        settle(1200);
    }
}
