// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// GoogleMap: the map behind a stand-in MapView. It keeps the camera, padding and markers, moves
// and animates the camera (the animation ends after its duration on the main looper), tells the
// app's listeners of camera moves, camera idle, marker and map taps, and draws a plain light
// background with the markers on it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int MARKER_CLICK_ANIMATION_MS = 300;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable redraw;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int[] padding = new int[4];

    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap(MapView view) {
        this.view = view;
        this.redraw = view::invalidate;
        dotPaint.setColor(Color.rgb(0xE0, 0x40, 0x30));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /**
     * As on a device, needs a location permission (SecurityException otherwise).
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * True when the style is a JSON array (a map style), false when it does not parse.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        redraw.run();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** The stand-in map does not drag markers: the listener is never told. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    // ----- Camera -----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight(), padding, getDensity());
    }

    /**
     * Moves at once (cancelling a running animation); the move and idle listeners are told next on
     * the main looper.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply.apply(this);
        cancelAnimation();
        setCamera(position);
        handler.post(() -> {
            cameraMoved();
            cameraIdle();
        });
    }

    /**
     * Reaches the new camera after durationMs on the main looper, then tells the move listener,
     * callback.onFinish and the idle listener. A later move, animation or drag cancels it first
     * (callback.onCancel, the camera stays).
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition position = update.apply.apply(this);
        cancelAnimation();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            setCamera(position);
            cameraMoved();
            if (callback != null) {
                callback.onFinish();
            }
            cameraIdle();
        };
        handler.postDelayed(animation, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (animation == null) {
            return;
        }
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void setCamera(CameraPosition position) {
        camera = CameraPosition.fromLatLngZoom(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        redraw.run();
    }

    private void cameraMoved() {
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    private void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    // ----- Markers -----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /**
     * Screen box of a marker: its icon (or a 20 dp dot) standing on its position.
     */
    private Rect getBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        int width = bitmap != null ? bitmap.getWidth() : Math.round(20 * getDensity());
        int height = bitmap != null ? bitmap.getHeight() : width;
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }

    private List<Marker> getMarkersByZIndex() {
        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return sorted;
    }

    // ----- Called by MapView -----

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    int[] getPadding() {
        return padding;
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        Projection projection = getProjection();
        for (Marker marker : getMarkersByZIndex()) {
            Rect bounds = getBounds(marker, projection);
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), null, bounds, null);
            } else {
                canvas.drawOval(new RectF(bounds), dotPaint);
            }
        }
    }

    /**
     * A tap: the top marker under it gets the marker click (unclaimed, the camera centres on it);
     * with no marker there, the map click gets the tapped position.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> sorted = getMarkersByZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (getBounds(marker, projection).contains(Math.round(x), Math.round(y))) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), MARKER_CLICK_ANIMATION_MS, null);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /**
     * A drag step: the camera follows the finger by dx, dy pixels and the move listener is told.
     */
    void drag(float dx, float dy) {
        cancelAnimation();
        Projection projection = getProjection();
        Point target = projection.toScreenLocation(camera.target);
        setCamera(CameraPosition.fromLatLngZoom(projection.fromScreenLocation(new Point(Math.round(target.x + dx), Math.round(target.y + dy))), camera.zoom));
        cameraMoved();
    }

    void dragEnd() {
        cameraIdle();
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        animation = null;
        animationCallback = null;
    }
}
