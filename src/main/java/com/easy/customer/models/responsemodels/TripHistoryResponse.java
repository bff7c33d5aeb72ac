/*
 * Gson fills the trip list and the success flag. getTrips returns null, not an empty list, when
 * the reply has no trips key.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.TripHistory;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A page of the user's past trips.
 */
public class TripHistoryResponse {

    @SerializedName("trips")
    private ArrayList<TripHistory> trips;

    @SerializedName("success")
    private boolean success;

    public ArrayList<TripHistory> getTrips() {
        return trips;
    }

    public boolean isSuccess() {
        return success;
    }
}
