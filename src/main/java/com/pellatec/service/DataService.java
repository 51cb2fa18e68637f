package com.pellatec.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches in the app's SharedPreferences, one per DataEnum key.
 */
public class DataService {

    private static final String PREFERENCES = "data";

    public enum DataEnum {
        // "true" once the licences are accepted, "false" when declined
        LICENSES,
        // the last location lookup, as yyyyMMddHHmmssSSSZ
        LAST_LOCATION_DATE,
        // the last known position, as "latitude#longitude"
        LAST_LOCATION
    }

    /**
     * Null when nothing is stored.
     */
    public static String get(Context context, DataEnum key) {
        return getPreferences(context).getString(key.name(), null);
    }

    public static void set(Context context, DataEnum key, String value) {
        getPreferences(context).edit().putString(key.name(), value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

}
