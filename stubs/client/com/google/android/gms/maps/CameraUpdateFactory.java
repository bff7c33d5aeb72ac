/*
 * Stand-in for Google Play services Maps' CameraUpdateFactory (Play services are not on this
 * host): builds camera changes. A bounds update centres the camera on the bounds and keeps the
 * zoom, as nothing is drawn that it would have to fit.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(current -> new CameraPosition(bounds.getCenter(), current.zoom, 0f, 0f));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(current -> new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }
}
