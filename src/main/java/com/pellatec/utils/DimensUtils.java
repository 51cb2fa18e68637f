package com.pellatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import com.pellatec.R;

public class DimensUtils {

    /**
     * The dimension in pixels, rounded as for a view size.
     */
    public static int get(Context context, @DimenRes int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Uses the system display metrics, so no Context is needed.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getHorizontalMargin(Context context) {
        return get(context, R.dimen.horizontal_margin);
    }

    /**
     * Horizontal margin at the sides, the small vertical margin above and below.
     */
    public static void setPaddings(Context context, TextView textView) {
        int horizontal = getHorizontalMargin(context);
        int vertical = get(context, R.dimen.vertical_margin_min);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * Like setPaddings, with the normal vertical margin.
     */
    public static void setPaddingsBigger(Context context, TextView textView) {
        int horizontal = getHorizontalMargin(context);
        int vertical = get(context, R.dimen.vertical_margin);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * The shorter side of the screen in pixels.
     */
    public static int getScreenMin(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

}
