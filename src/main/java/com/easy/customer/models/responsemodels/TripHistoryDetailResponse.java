/*
 * Holds a trip-history detail reply as Gson maps it: the Trip, its Provider, the service as a
 * CityType and a nested list of numbers for the start-to-end locations all arrive in one JSON
 * object. Each field is filled from the key in its @SerializedName, and the getters and setters
 * pass values through without checks. Any of the object fields is null when its key is absent.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.Provider;
import com.easy.customer.models.datamodels.Trip;

import java.util.List;

public class TripHistoryDetailResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("provider")
    private Provider provider;

    /**
     * A list of number lists with no typed point class, so entries are read by index; for example,
     * getStartTripToEndTripLocations().get(0).get(1) gives the second number of the first inner
     * list. An absent key gives null, not an empty list.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    @SerializedName("success")
    private boolean success;

    @SerializedName("trip")
    private Trip trip;

    /**
     * The JSON key tripservice is read into a CityType object, and toString labels it by that key
     * rather than by the field name.
     */
    @SerializedName("tripservice")
    private CityType tripService;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Provider getProvider() {
        return provider;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setStartTripToEndTripLocations(List<List<Double>> startTripToEndTripLocations) {
        this.startTripToEndTripLocations = startTripToEndTripLocations;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public void setTripService(CityType tripService) {
        this.tripService = tripService;
    }

    @Override
    public String toString() {
        return
                "TripHistoryDetailResponse{" +
                "trip = '" + trip + '\'' +
                ",provider = '" + provider + '\'' +
                ",success = '" + success + '\'' +
                ",startTripToEndTripLocations = '" + startTripToEndTripLocations + '\'' +
                ",message = '" + message + '\'' +
                ",tripservice = '" + tripService + '\'' +
                "}";
    }
}
