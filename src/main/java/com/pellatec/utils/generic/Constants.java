package com.pellatec.utils.generic;

import java.util.Arrays;
import java.util.List;

public class Constants {

    // Opaque ARGB colours. COLOR_BLUE_DARK is the brand colour (default toolbar and primary) and
    // COLOR_BLUE the default secondary; both are dark enough for white text.
    public static final int COLOR_BLUE_DARK = 0xFF0D3B66;
    public static final int COLOR_BLUE = 0xFF1E6FB8;
    public static final int COLOR_GRAY = 0xFF9E9E9E;
    // Fallback for a darker primary, so it must be dark itself.
    public static final int COLOR_GRAY_DARK = 0xFF424242;
    public static final int COLOR_GRAY_LIGHT = 0xFFEEEEEE;
    public static final int COLOR_GRAY_LIGHTEST = 0xFFF7F7F7;

    /**
     * Placeholder colours for items without an image, picked by list position (position % 3).
     */
    public static final List<Integer> COLORS_LIST = Arrays.asList(0xFFCFD8DC, 0xFFB0BEC5, 0xFFE0E0E0);

    /**
     * Menu targets that MenuActivity handles; entries with any other target are skipped.
     */
    public static final List<String> MENU_KEYS = Arrays.asList("entity", "instance", "folder", "link", "new_smart", "my_smart");

    /**
     * Menu targets that give the instance an agenda (GeoInstance.hasAgenda).
     */
    public static final List<String> MENU_AGENDA_KEYS = Arrays.asList("new_smart", "my_smart");

}
