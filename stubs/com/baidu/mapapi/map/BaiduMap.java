// Stand-in for the Baidu map SDK's BaiduMap (the real one is a native renderer): keeps the map's
// type, centre and zoom, the location layer, the overlays and the info window, which its MapView
// draws; a drag on the view moves the centre. Status listeners hear every change of the centre or
// zoom; an animated change lands on the next turn of the main thread.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map state in fields and redraws its MapView on each change. animateMapStatus jumps to
 * the new centre or zoom in one step on the next main-thread turn, where the real map animates
 * through a run of onMapStatusChange calls.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(39.9087, 116.3975);
    private float zoom = 12;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private float lastX, lastY;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(getMapStatus());
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                apply(update);
            }
        });
    }

    private void apply(MapStatusUpdate update) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.invalidate();
    }

    /** Removes the overlays and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        view.invalidate();
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** A finger on the map: the touch listener hears it, and a drag moves the centre with the finger. */
    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        // Only a one-finger drag moves the map here; a pinch or double tap changes nothing, unlike
        // the real map, which zooms on them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(getMapStatus());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Point centre = getMapStatus().targetScreen;
                target = getProjection().fromScreenLocation(new Point(
                        Math.round(centre.x - (event.getX() - lastX)), Math.round(centre.y - (event.getY() - lastY))));
                lastX = event.getX();
                lastY = event.getY();
                view.invalidate();
                if (statusListener != null) {
                    statusListener.onMapStatusChange(getMapStatus());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (statusListener != null) {
                    statusListener.onMapStatusChangeFinish(getMapStatus());
                }
                break;
            default:
                break;
        }
    }
}
