// Stand-in for android-maps-utils (it needs the Google Maps API, which needs Google Play
// services, absent here). Cluster: items close together on screen, placed at its first item.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
