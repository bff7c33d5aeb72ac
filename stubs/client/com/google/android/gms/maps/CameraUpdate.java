/*
 * Stand-in for Google Play services Maps' CameraUpdate (Play services are not on this host): a
 * change of the camera position, applied by GoogleMap's moveCamera and animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
