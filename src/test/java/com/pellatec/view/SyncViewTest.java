/*
 * Tests the offline download started from the home screen's prompt. It follows the progress texts
 * from data to images to Done and 100%. It then checks the instance flags and version, stored
 * objects of each entity type, six places, and thumbnails unpacked into the cache directory. The
 * second test stops the test server so that the download fails, restarts it, and expects Retry to
 * start downloading again.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pellatec.R;
import com.pellatec.activity.MenuActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.ListFilter;

import org.junit.Test;

import java.io.File;

/** Job 6: the offline download, from the home's first-time prompt. */
public class SyncViewTest extends ListSteps {

    @Test
    public void downloadStoresEveryEntityAndUnpacksTheThumbnails() {
        MenuActivity home = home();
        assertTrue(shows(home, "Offline use"));
        tap(home, "Download");
        assertTrue(shows(home, "Downloading data"));
        waitLong("the images", 60, () -> shows(home, "Downloading images"));
        waitLong("the end of the download", 60, () -> shows(home, "Done"));
        assertTrue(shows(home, "100%"));

        GeoInstance city = Dao.getGeoInstance("city");
        assertTrue(city.downloadShown && city.downloadedData && city.downloadedImages);
        // The instance version after the download is expected to be 3.
        assertEquals(3, city.version);
        assertNotNull(Dao.getGeoObject("city", "place", "p-cathedral").data());
        assertNotNull(Dao.getGeoObject("city", "event", "e-tour").data());
        assertNotNull(Dao.getGeoObject("city", "prize", "pr-qr").data());
        assertEquals(6, Dao.getAll(home.getInstance(), new ListFilter("place")).size());
        File[] thumbs = new File(home.getCacheDir(), "thumbs").listFiles();
        // More than ten thumbnail files must be unpacked, and the prize image below must be
        // non-empty.
        assertTrue(thumbs != null && thumbs.length > 10);
        assertTrue(new File(home.getCacheDir(), "thumbs/img-prize-qr-on.png").length() > 0);
        // Once the download has completed, the offline button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.offline_btn).getVisibility());
        tap(home, "Done");
        assertFalse(shows(home, "Done"));
    }

    /** A page that fails offers Retry, which downloads the data again with its progress shown. */
    @Test
    public void retryAfterAFailedPageDownloadsAgain() {
        MenuActivity home = home();
        // With the server stopped, the first page request fails and the screen offers Retry.
        server.stop();
        try {
            tap(home, "Download");
            waitLong("the error", 30, () -> shows(home, "Retry"));
        } finally {
            // Restarting in finally leaves the server running for the later steps and other tests,
            // even when the wait for Retry fails.
            server.start();
        }
        tap(home, "Retry");
        assertTrue(shows(home, "Downloading data"));
        waitLong("the images", 60, () -> shows(home, "Downloading images"));
        assertTrue(Dao.getGeoInstance("city").downloadedData);
    }
}
