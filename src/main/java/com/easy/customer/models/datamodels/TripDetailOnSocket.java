/*
 * Holds one live update for a running trip as Gson fills it from JSON: the provider's bearing and
 * position plus the running distance and time, with getters only.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Trip update pushed on the trip's socket room.
 */
public class TripDetailOnSocket {

    @SerializedName("bearing")
    private float bearing;

    /**
     * The JSON key providerLocation is singular while the field is plural. The list is whatever
     * numbers the server sends, unchecked.
     */
    @SerializedName("providerLocation")
    private List<Double> providerLocations;

    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("is_trip_updated")
    private boolean tripUpdated;

    public float getBearing() {
        return bearing;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public boolean isTripUpdated() {
        return tripUpdated;
    }
}
