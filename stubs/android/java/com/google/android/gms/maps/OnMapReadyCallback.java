// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// OnMapReadyCallback: told by MapView.getMapAsync when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
