/*
 * Stand-in for Google Play services Maps' GoogleMap (Play services are not on this host): draws
 * nothing, but keeps the markers, polylines and camera position it is given, so that a marker's
 * position and the camera's target read back truly. Camera animations take effect at once; their
 * callback is posted to the main looper, as is the camera-idle call: once when the listener is
 * set (the map settling after loading) and after each change of the camera position. Map type,
 * padding and the marker click listener only matter for drawing and touch, which this map does
 * not do.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.change.apply(cameraPosition);
        if (!moved.equals(cameraPosition)) {
            cameraPosition = moved;
            postCameraIdle();
        }
    }

    private void postCameraIdle() {
        OnCameraIdleListener listener = cameraIdleListener;
        if (listener != null) {
            mainHandler.post(listener::onCameraIdle);
        }
    }

    public void setMapType(int type) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
        postCameraIdle();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
