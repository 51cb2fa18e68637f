// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// VisibleRegion: the corners the app reads of the part of the map on screen (inside the map
// padding) and the box they span. Built by the stand-in Projection.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.latLngBounds = latLngBounds;
    }
}
