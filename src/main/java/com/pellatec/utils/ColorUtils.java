package com.pellatec.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorUtils {

    /**
     * 0 for white, 1 for black: one minus the perceived brightness of the RGB channels (alpha is
     * ignored).
     */
    public static double getDarkness(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return 1 - brightness;
    }

    /**
     * Dark from a darkness of 0.5 on, where white text reads better than black.
     */
    public static boolean isColorDark(int color) {
        return getDarkness(color) >= 0.5;
    }

    /**
     * Moves each channel the given fraction of the way to white (0 keeps the colour, 1 gives
     * white). Alpha is kept.
     */
    public static int lighten(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                lightenChannel(Color.red(color), fraction),
                lightenChannel(Color.green(color), fraction),
                lightenChannel(Color.blue(color), fraction));
    }

    /**
     * Moves each channel the given fraction of the way to black (0 keeps the colour, 1 gives
     * black). Alpha is kept.
     */
    public static int darken(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                darkenChannel(Color.red(color), fraction),
                darkenChannel(Color.green(color), fraction),
                darkenChannel(Color.blue(color), fraction));
    }

    /**
     * The same colour for every state, for setImageTintList and setBackgroundTintList.
     */
    public static ColorStateList getTint(int color) {
        return ColorStateList.valueOf(color);
    }

    private static int lightenChannel(int channel, double fraction) {
        return (int) Math.round(Math.min(255, channel + (255 - channel) * fraction));
    }

    private static int darkenChannel(int channel, double fraction) {
        return (int) Math.round(Math.max(0, channel * (1 - fraction)));
    }

}
