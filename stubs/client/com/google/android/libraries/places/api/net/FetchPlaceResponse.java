/*
 * Stand-in for the Places SDK's FetchPlaceResponse (the SDK answers from Google's servers, which
 * this host does not reach): the place fetched.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
