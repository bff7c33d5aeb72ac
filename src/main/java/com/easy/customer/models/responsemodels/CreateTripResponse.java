package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of creating a trip.
 */
public class CreateTripResponse {

    @SerializedName("trip_id")
    private String tripId;

    @SerializedName("success")
    private boolean success;

    public String getTripId() {
        return tripId;
    }

    public boolean isSuccess() {
        return success;
    }
}
