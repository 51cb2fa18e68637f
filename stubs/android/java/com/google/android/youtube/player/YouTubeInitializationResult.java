// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
// here: the answers of YouTubeApiServiceUtil.isYouTubeApiServiceAvailable.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
