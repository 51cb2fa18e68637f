// Stand-in for the Google Play services location API (Google Play services are absent here).
// LocationServices: hands out the stand-in fused location client.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
