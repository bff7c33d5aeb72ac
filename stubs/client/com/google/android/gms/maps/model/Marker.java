/*
 * Stand-in for Google Play services Maps' Marker (Play services are not on this host): a marker
 * added to the map, keeping its position and anchor.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private float anchorU;
    private float anchorV;

    public Marker(MarkerOptions options) {
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }
}
