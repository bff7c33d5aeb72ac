/*
 * Holds two recorded paths of a trip as parsed from JSON, exposed through getters only.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Paths recorded for a trip.
 */
public class Triplocation {

    /**
     * A single String, unlike the list-of-lists path below, so it is not split into points here.
     */
    @SerializedName("googlePickUpLocationToDestinationLocation")
    private String googlePickUpLocationToDestinationLocation;

    /**
     * Gson fills this as a list of number lists, keeping the server's order.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
