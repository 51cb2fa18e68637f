// Stand-in for android-maps-utils (it needs the Google Maps API, which needs Google Play
// services, absent here). ClusterManager: keeps the items, groups those within 100 dp of each
// other at the camera's zoom, and has its renderer put them on the map as markers (right away,
// with no animation). As the map's idle listener it regroups when the zoom has changed; as its
// marker click listener it hands clicks to the cluster and item click listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final int CLUSTER_DISTANCE_DP = 100;

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    /**
     * The stand-in never animates markers.
     */
    public void setAnimation(boolean animate) {
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups the items (each group starts at the first item not yet taken and takes every free
     * item within 100 dp of it) and renders the groups.
     */
    public void cluster() {
        Projection projection = map.getProjection();
        double distance = CLUSTER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        List<T> free = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!free.isEmpty()) {
            T first = free.remove(0);
            Point center = projection.toScreenLocation(first.getPosition());
            Group<T> group = new Group<>(first.getPosition());
            group.items.add(first);
            for (int i = 0; i < free.size(); i++) {
                Point point = projection.toScreenLocation(free.get(i).getPosition());
                if (Math.hypot(point.x - center.x, point.y - center.y) <= distance) {
                    group.items.add(free.remove(i--));
                }
            }
            clusters.add(group);
        }
        clusteredZoom = map.getCameraPosition().zoom;
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
