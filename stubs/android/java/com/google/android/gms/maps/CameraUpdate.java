// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// CameraUpdate: a camera change made by CameraUpdateFactory; the map applies it to its current
// camera, size and padding when moving or animating.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<GoogleMap, CameraPosition> apply;

    CameraUpdate(Function<GoogleMap, CameraPosition> apply) {
        this.apply = apply;
    }
}
