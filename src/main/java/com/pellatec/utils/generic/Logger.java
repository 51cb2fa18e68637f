package com.pellatec.utils.generic;

import android.os.Build;
import android.util.Log;

import com.pellatec.BuildConfig;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoError;
import com.pellatec.utils.StringUtils;

/**
 * Static wrappers over Android's log. Errors are also stored as GeoError rows, which
 * GeoErrorService uploads later.
 */
public class Logger {

    private static final String TAG = "geo";

    public static void e(String message) {
        e(message, null);
    }

    public static void e(Throwable t) {
        e(t != null ? t.getMessage() : null, t);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
        saveError(message, t);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void w(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    // in and wn log exactly as i and w do.
    public static void in(String message) {
        Log.i(TAG, message);
    }

    public static void wn(String message) {
        Log.w(TAG, message);
    }

    private static void saveError(String message, Throwable t) {
        try {
            GeoError error = new GeoError();
            // A throwable without a message is named by its class (and the message text).
            error.name = message != null ? message : String.valueOf(t);
            error.description = t != null ? Log.getStackTraceString(t) : message;
            error.createAt = StringUtils.getDateServer();
            error.type = t != null ? t.getClass().getName() : "error";
            error.deviceModel = Build.MODEL;
            error.deviceVersion = Build.VERSION.RELEASE;
            error.appVersion = BuildConfig.VERSION_NAME;
            Dao.errors().put(error);
        } catch (Exception e) {
            // Until Dao.init has opened the store the error is only in the log; logging never
            // throws.
            Log.w(TAG, "Error not stored: " + e);
        }
    }

}
