// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
// here. The real intent starts the YouTube app's player; this one views the video's page, which
// the YouTube app (when installed) opens.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    /** The key, start time and player options only matter to the YouTube app's player. */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
