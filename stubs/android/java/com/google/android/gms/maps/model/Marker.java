// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// Marker: a marker on the stand-in map. Changes redraw the map; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final Runnable changed;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;

    /**
     * Made by GoogleMap.addMarker: markers is the map's marker list (this one is already in it),
     * changed redraws the map.
     */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable changed) {
        this.markers = markers;
        this.changed = changed;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }

    /**
     * Stand-in only: the icon, for the stand-in map's drawing and tap test (null: a plain dot).
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed.run();
    }

    public void remove() {
        markers.remove(this);
        changed.run();
    }
}
