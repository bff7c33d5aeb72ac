/*
 * Stand-in for Google Play services Maps' OnMapReadyCallback (Play services are not on this
 * host): receives the map of a MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
