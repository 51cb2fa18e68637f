// Stand-in for android-maps-utils (it needs the Google Maps API, which needs Google Play
// services, absent here). ClusterItem: an app object placed on the map by a ClusterManager.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
