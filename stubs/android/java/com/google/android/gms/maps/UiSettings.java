// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// UiSettings: the map's built-in controls. The stand-in map draws no controls, so the settings
// change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
