package com.pellatec.utils.generic;

import android.os.Handler;
import android.os.Looper;

public class UiThread {

    public static boolean currentThreadIsUi() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts the runnable to the main looper, also when called from the UI thread itself, so it
     * always runs later.
     */
    public static void run(UiRunnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static abstract class UiRunnable implements Runnable {

        @Override
        public void run() {
            runUi();
        }

        protected abstract void runUi();
    }

}
