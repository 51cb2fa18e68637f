// Stand-in for the Google Play services location API (Google Play services are absent here).
// FusedLocationProviderClient: the last known fix comes from Android's LocationManager (GPS,
// then network, then fused, then passive provider), as a Task already complete with it (null
// when no provider has one).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER};

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (int i = 0; manager != null && location == null && i < PROVIDERS.length; i++) {
            location = manager.getLastKnownLocation(PROVIDERS[i]);
        }
        return Tasks.forResult(location);
    }
}
