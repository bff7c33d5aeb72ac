/*
 * Stand-in for the Places SDK's Place (the SDK answers from Google's servers, which this host
 * does not reach): the details of a place fetched by id; a field that was not asked for is null.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field {
        ID, NAME, LAT_LNG
    }
}
