package com.pellatec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.pellatec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * A copy of the drawable with every opaque pixel in the colour, at its own size.
     */
    public static Drawable tintDrawable(Context context, @DrawableRes int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * The tinted drawable drawn into a square of sizePx, so it shows at that size (menu and
     * toolbar icons).
     */
    public static Drawable tintDrawable(Context context, @DrawableRes int resId, int color, int sizePx) {
        Bitmap bitmap = toBitmap(tintDrawable(context, resId, color), sizePx, sizePx);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The tinted drawable as a bitmap at its own size. Every caller fills (fill true): the colour
     * replaces every opaque pixel, as in tintDrawable.
     */
    public static Bitmap tint(Context context, @DrawableRes int resId, int color, boolean fill) {
        Drawable drawable = tintDrawable(context, resId, color);
        return toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The drawable (a vector too) drawn at the given size.
     */
    public static Bitmap resize(Context context, @DrawableRes int resId, int width, int height) {
        return toBitmap(ContextCompat.getDrawable(context, resId), width, height);
    }

    /**
     * A copy of the marker with the text (a number) in white bold, centred in the round head of
     * the pin, i.e. at 40% of its height.
     */
    public static Bitmap createMarkerWithText(Context context, Bitmap marker, String text) {
        Bitmap bitmap = marker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Longer texts get a smaller size so they stay inside the head.
        paint.setTextSize(bitmap.getHeight() * (text.length() > 2 ? 0.25f : 0.35f));
        float y = bitmap.getHeight() * 0.4f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bitmap.getWidth() / 2f, y, paint);
        return bitmap;
    }

    /**
     * Decodes the image file subsampled by a power of two, keeping it at least the requested size
     * on both sides. Null when the file is not an image.
     */
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Turns a photo upright by the EXIF orientation of its file (90, 180 or 270 degrees); other
     * orientations give the bitmap unchanged.
     */
    public static Bitmap rotateIfNeeded(Bitmap bitmap, String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG into the file, with the app's launcher icon as a small logo (an
     * eighth of the shorter side) in the bottom right corner.
     */
    public static void addWeLogo(Activity activity, Bitmap bitmap, File file) throws IOException {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth(), height = result.getHeight();
        int size = Math.min(width, height) / 8;
        int margin = size / 4;
        Drawable logo = ContextCompat.getDrawable(activity, R.mipmap.ic_launcher);
        logo.setBounds(width - margin - size, height - margin - size, width - margin, height - margin);
        logo.draw(new Canvas(result));
        FileOutputStream out = new FileOutputStream(file);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

}
