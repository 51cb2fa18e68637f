/*
 * Builds a launch intent that carries a title and a URL. On creation, the screen sets the toolbar
 * title from that intent and fills its content area with a WebView that loads the URL.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pellatec.utils.generic.GenericActivity;

/**
 * Shows a web page inside the app, under the given title.
 */
public class WebActivity extends GenericActivity {

    /**
     * The extra keys "title" and "url" must match the ones onCreateInit reads back; a missing
     * extra reads back as null.
     */
    public static Intent newInstance(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onCreateInit() {
        setToolbarTitle(getIntent().getStringExtra("title"));

        WebView webView = new WebView(this);
        // MATCH_PARENT in both directions makes the page fill the content container it is added
        // to.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // links keep opening in this screen
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        getContent().addView(webView);
    }

}
