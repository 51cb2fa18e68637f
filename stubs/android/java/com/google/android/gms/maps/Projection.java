// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// Projection: converts between screen pixels and LatLng for one camera, in Web Mercator with a
// world 256 dp wide at zoom 0 (doubling with each zoom level). The camera target sits at the
// centre of the map's padded area; the visible region is that padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final int width;
    private final int height;
    private final int[] padding;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.targetX = x(camera.target.longitude);
        this.targetY = y(camera.target.latitude);
        this.worldSize = worldSize(camera.zoom, density);
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        // the world repeats sideways: take the nearest copy
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = y(location.latitude) - targetY;
        return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(targetY + (point.y - centerY) / worldSize), longitude(targetX + (point.x - centerX) / worldSize));
    }

    /**
     * The padded area's corners. A map with no size yet gives all corners at 0,0.
     */
    public VisibleRegion getVisibleRegion() {
        if (width == 0 || height == 0) {
            LatLng zero = new LatLng(0, 0);
            return new VisibleRegion(zero, zero, zero, new LatLngBounds(zero, zero));
        }
        int left = padding[0];
        int top = padding[1];
        int right = width - padding[2];
        int bottom = height - padding[3];
        LatLng nearLeft = fromScreenLocation(new Point(left, bottom));
        LatLng nearRight = fromScreenLocation(new Point(right, bottom));
        LatLng farLeft = fromScreenLocation(new Point(left, top));
        return new VisibleRegion(nearLeft, nearRight, farLeft, new LatLngBounds(nearLeft, fromScreenLocation(new Point(right, top))));
    }

    // Web Mercator on a unit square: x from 0 (180 W) to 1 (180 E), y from 0 (north) to 1 (south).

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
