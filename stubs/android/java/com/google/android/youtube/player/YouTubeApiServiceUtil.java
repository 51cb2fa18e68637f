// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
// here. The real player runs inside the YouTube app; this check answers SUCCESS only when that
// app is installed, which it is not here, so callers get SERVICE_MISSING.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil {

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return YouTubeInitializationResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
