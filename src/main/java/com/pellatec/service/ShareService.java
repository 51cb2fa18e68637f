/*
 * Singleton that opens the system share chooser for plain-text links and for media images. Images
 * are loaded asynchronously with Glide, written to one reused file in the app cache and shared
 * through a FileProvider content URI.
 */
package com.pellatec.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pellatec.R;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Logger;

import java.io.File;

public class ShareService {

    private final static ShareService INSTANCE = new ShareService();

    private ShareService() {
    }

    public static ShareService getInstance() {
        return INSTANCE;
    }

    /**
     * Errors while starting the chooser are logged, not thrown.
     */
    public void shareLink(final Activity activity, String url) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Blank links return at once; otherwise the link is appended to the media_url string resource
     * with a .big suffix.
     */
    public void shareMedia(final Activity activity, String link) {
        if (StringUtils.isBlank(link)) {
            return;
        }
        link = activity.getString(R.string.media_url) + link + ".big";

        // Glide loads the bitmap asynchronously and calls onResourceReady on the main thread, so
        // sharing happens after this method has returned.
        Glide.with(activity)
            .asBitmap()
            .load(link)
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // do nothing
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    try {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        final File cachePath = activity.getCacheDir();
                        // Without a cache directory nothing is shared.
                        if (cachePath == null) {
                            return;
                        }

                        File dir = new File(cachePath, "images");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Every share reuses the same file name, so the cache keeps only the
                        // latest image.
                        final File file = new File(dir, "_caching_img.jpg");
                        if (file.exists()) {
                            file.delete();
                        }

                        // The file that ImageUtils.addWeLogo leaves at this path is what the
                        // chooser shares.
                        ImageUtils.addWeLogo(activity, resource, file);

                        // A FileProvider content URI lets receiving apps read a file in private
                        // cache storage; the authority has to match a provider configured for the
                        // app.
                        Uri uri = FileProvider.getUriForFile(activity, "geo.mx.tequila.fileprovider", file);
                        if (uri == null) {
                            return;
                        }
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent = Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_via));

                        activity.startActivity(shareIntent);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
    }

}
