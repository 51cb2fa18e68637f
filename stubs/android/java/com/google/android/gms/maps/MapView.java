// Stand-in for the Google Maps API (its renderer needs Google Play services, absent here).
// MapView: a FrameLayout showing a stand-in GoogleMap. getMapAsync hands the map over on the
// main looper once the view is created (onCreate) and laid out; a tap reaches the map's markers
// or the map click, a drag pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds map callbacks until both onCreate and layout have happened, then hands them the map in one
 * main-looper post; touches within the slop are taps, beyond it they pan.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private final int touchSlop;
    private boolean created;
    private boolean laidOut;
    private boolean deliveryPosted;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    /**
     * The options are ignored in this stub, unlike the real MapView, which applies them to its
     * map.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (!created || !laidOut || deliveryPosted || callbacks.isEmpty()) {
            return;
        }
        deliveryPosted = true;
        handler.post(() -> {
            deliveryPosted = false;
            List<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
            callbacks.clear();
            for (OnMapReadyCallback callback : ready) {
                callback.onMapReady(map);
            }
        });
    }

    // ----- Lifecycle, forwarded by the activity -----

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        deliverMap();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        created = false;
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
        deliveryPosted = false;
        map.destroy();
    }

    public void onLowMemory() {
    }

    /**
     * Empty in this stub, unlike the real MapView, which writes the map's state into outState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    // ----- View -----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        deliverMap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    map.drag(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd();
                } else {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
