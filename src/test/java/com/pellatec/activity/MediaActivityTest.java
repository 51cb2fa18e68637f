/*
 * Follows an entity page's gallery into the full-screen media screen, and then follows its Share
 * action. The entity passes its media ids as an extra. The gallery must page through both images,
 * load the big image URL and show one pager indicator. After moving to the second image, Share
 * must start a chooser for an image stream backed by a file in the cache dir, and it must record a
 * share action for that image. A hook that runs before and after each test empties FileProvider's
 * static path cache.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.pellatec.GuideTestBase;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Job 11: the full-screen gallery and its Share. */
public class MediaActivityTest extends GuideTestBase {

    /** FileProvider keeps the paths of the first app it served, whose cache dir was another test's. */
    @Before
    @After
    public void forgetSharedPaths() {
        // The field is private and static, so reflection is the only way in. Clearing it on both
        // sides of a test stops one test's leftover entries from reaching the next.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void theGalleryOpensFullScreenAndSharesTheShownImage() {
        EntityActivity cathedral = openEntity("place", "p-cathedral", "Valencia Cathedral");
        tap(all(cathedral.getView(), ViewPager.class, p -> true).get(0));
        Intent open = nextStarted();
        assertArrayEquals(new String[] {"img-cathedral-1", "img-cathedral-2"}, open.getStringArrayExtra("mediaList"));

        MediaActivity media = start(MediaActivity.class, open);
        ViewPager pager = all(media.getWindow().getDecorView(), ViewPager.class, p -> true).get(0);
        assertEquals(2, pager.getAdapter().getCount());
        PhotoView first = all(pager, PhotoView.class, p -> true).get(0);
        assertEquals("http://localhost:18089/media/img-cathedral-1.big", image(first));
        assertEquals(1, all(media.getWindow().getDecorView(), IndefinitePagerIndicator.class, p -> true).size());
        // Page 1 is the second image, so Share must act on img-cathedral-2, which the recorded
        // action at the end confirms.
        pager.setCurrentItem(1);
        settle();
        tap(media, "Share");
        Intent[] share = new Intent[1];
        // The one-slot array lets the lambda hand back the started intent, because a local
        // captured by a lambda must be effectively final.
        waitFor("the share sheet", () -> (share[0] = nextStarted()) != null);

        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("geo.mx.tequila.fileprovider", uri.getAuthority());
        File file = new File(media.getCacheDir(), "images/_caching_img.jpg");
        assertTrue(file.length() > 0);
        assertEquals(List.of("img-cathedral-2"), actions("share_media", ""));
    }
}
