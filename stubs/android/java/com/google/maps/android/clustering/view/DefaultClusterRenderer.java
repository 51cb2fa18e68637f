// Stand-in for android-maps-utils (it needs the Google Maps API, which needs Google Play
// services, absent here). DefaultClusterRenderer: puts a ClusterManager's groups on the map, one
// marker per group that shouldRenderAsCluster accepts and one marker per item otherwise, with
// the hooks subclasses override. An item keeps its marker while it stays on its own.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Groups of more than one item show as one marker.
     */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        markerClusters.clear();
        Map<T, Marker> previous = itemMarkers;
        itemMarkers = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                markerClusters.put(map.addMarker(new MarkerOptions().position(cluster.getPosition())), cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = previous.remove(item);
                if (marker == null) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, markerOptions);
                    marker = map.addMarker(markerOptions);
                    markerItems.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
                itemMarkers.put(item, marker);
            }
        }
        for (Marker marker : previous.values()) {
            markerItems.remove(marker);
            marker.remove();
        }
    }

    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }
}
