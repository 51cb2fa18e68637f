package com.pellatec;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pellatec.service.AppService;

public class GeoApplication extends Application {

    /**
     * Activities of this app that are created and not yet destroyed, the caller included.
     */
    private static int numActivities = 0;

    public static int getNumActivities() {
        return numActivities;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process has no activities yet.
        numActivities = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                numActivities++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                numActivities--;
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });

        // Opens the store (Dao.init) once per process, before any activity or the alarm-started
        // LocationService uses it.
        AppService.getInstance().onCreate(this);
    }
}
