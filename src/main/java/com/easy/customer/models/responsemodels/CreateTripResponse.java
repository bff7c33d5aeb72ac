/*
 * Holds the reply to creating a trip: the new trip's id, an error code and a success flag.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of creating a trip.
 */
public class CreateTripResponse {

    /**
     * Null when the reply has no trip_id key.
     */
    @SerializedName("trip_id")
    private String tripId;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    public String getTripId() {
        return tripId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
