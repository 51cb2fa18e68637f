// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// MapsInitializer: nothing to load for the stand-in map; reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
