// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// CameraUpdateFactory: camera changes to a point, a point and zoom, or a box fitted into the map
// (Web Mercator, as the map draws).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * Centres the box in the map's padded area at the largest zoom that fits it there with padding
     * pixels to spare on each side. Applying it to a map not laid out yet throws, as a map does.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            if (map.getWidth() == 0 || map.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occurred for the map view.");
            }
            int[] mapPadding = map.getPadding();
            double width = map.getWidth() - mapPadding[0] - mapPadding[2] - 2 * padding;
            double height = map.getHeight() - mapPadding[1] - mapPadding[3] - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double world = Projection.worldSize(0, map.getDensity());
            double zoom = Math.min(Math.log(width / ((east - west) * world)), Math.log(height / ((south - north) * world))) / Math.log(2);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return CameraPosition.fromLatLngZoom(center, (float) zoom);
        });
    }
}
