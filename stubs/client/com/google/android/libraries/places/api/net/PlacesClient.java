/*
 * Stand-in for the Places SDK's PlacesClient (the SDK answers from Google's servers, which this
 * host does not reach): answers from the places registered with registerPlace (a hook for tests
 * and the start example, not in the real SDK). A place is predicted when its name or address
 * contains the typed text (case ignored) and its country is the request's, if one is set; nearer
 * places to the centre of the request's bias area come first, at most five. fetchPlace fails
 * for an unknown id.
 */
package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    private static final List<Registered> PLACES = new ArrayList<>();

    private static final class Registered {
        final String id, name, address, countryCode;
        final LatLng latLng;

        Registered(String id, String name, String address, LatLng latLng, String countryCode) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
            this.countryCode = countryCode;
        }
    }

    /** Test hook: makes a place known to every client. */
    public static synchronized void registerPlace(String placeId, String name, String address, LatLng latLng, String countryCode) {
        PLACES.add(new Registered(placeId, name, address, latLng, countryCode));
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.query.trim().toLowerCase(Locale.ROOT);
        List<Registered> found = new ArrayList<>();
        synchronized (PlacesClient.class) {
            for (Registered place : PLACES) {
                boolean matches = !query.isEmpty() && (place.name.toLowerCase(Locale.ROOT).contains(query)
                        || place.address.toLowerCase(Locale.ROOT).contains(query));
                if (matches && (request.country == null || request.country.equalsIgnoreCase(place.countryCode))) {
                    found.add(place);
                }
            }
        }
        if (request.locationBias instanceof RectangularBounds) {
            RectangularBounds bias = (RectangularBounds) request.locationBias;
            double lat = (bias.getSouthwest().latitude + bias.getNortheast().latitude) / 2;
            double lng = (bias.getSouthwest().longitude + bias.getNortheast().longitude) / 2;
            found.sort(Comparator.comparingDouble(place -> distance(lat, lng, place.latLng)));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Registered place : found.subList(0, Math.min(5, found.size()))) {
            predictions.add(new AutocompletePrediction(place.id, place.name, place.address, request.query.trim()));
        }
        TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        source.setResult(new FindAutocompletePredictionsResponse(predictions));
        return source.getTask();
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        synchronized (PlacesClient.class) {
            for (Registered place : PLACES) {
                if (place.id.equals(request.placeId)) {
                    source.setResult(new FetchPlaceResponse(new Place(
                            request.placeFields.contains(Place.Field.LAT_LNG) ? place.latLng : null)));
                    return source.getTask();
                }
            }
        }
        source.setException(new ApiException(new Status(CommonStatusCodes.ERROR)));
        return source.getTask();
    }

    private static float distance(double lat, double lng, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, to.latitude, to.longitude, result);
        return result[0];
    }
}
