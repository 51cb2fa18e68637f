/*
 * Taps a link tile on the city home, then starts the WebActivity it asked for and checks the
 * toolbar title and the URL its WebView loaded.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pellatec.HomeTestBase;

import org.junit.Test;

/** Job 23: a link tile opens its page in the app, under the tile's title. */
public class WebActivityTest extends HomeTestBase {

    @Test
    public void linkTileOpensThePage() {
        MenuActivity home = home("city", true);
        tapShown(home, "Tourist office");
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = start(WebActivity.class, next);
        assertEquals("Tourist office", web.getToolbarTitle().getText().toString());
        // The WebView is taken as the last child of the content view, so this relies on the page
        // being added after any other child.
        WebView page = (WebView) web.getContent().getChildAt(web.getContent().getChildCount() - 1);
        // Robolectric's shadow records the last URL handed to the WebView without fetching it.
        assertEquals("http://localhost:18089/", shadowOf(page).getLastLoadedUrl());
    }
}
