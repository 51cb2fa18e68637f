/*
 * Singleton that hooks into the application and activity lifecycle. onCreate initializes Firebase,
 * Maps and Dao, then calls GeoDataService.saveAction. onResume marks the app active, calls
 * sendErrors and sendData, and restarts LocationService. onPause only clears the active flag.
 */
package com.pellatec.service;

import com.pellatec.GeoApplication;
import com.pellatec.dao.Dao;
import com.pellatec.utils.generic.GenericActivity;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.FirebaseApp;

public class AppService {
    private static AppService INSTANCE = new AppService();
    /**
     * A static mutable flag, set true by onResume and false by onPause, so it reflects whichever
     * of the two ran last.
     */
    public static boolean IS_APP_ACTIVE = false;

    private AppService() {}

    public static AppService getInstance() {
        return INSTANCE;
    }

    public void onCreate(GeoApplication application) {
        FirebaseApp.initializeApp(application.getApplicationContext());
        MapsInitializer.initialize(application.getApplicationContext());
        Dao.init(application);

        GeoDataService.getInstance().saveAction(application.getApplicationContext());
    }

    public void onResume(GenericActivity activity) {
        IS_APP_ACTIVE = true;
        GeoErrorService.getInstance().sendErrors(activity);
        GeoDataService.getInstance().sendData(activity);
        LocationService.restart(activity);
    }

    public void onPause(GenericActivity activity) {
        IS_APP_ACTIVE = false;
    }
}
