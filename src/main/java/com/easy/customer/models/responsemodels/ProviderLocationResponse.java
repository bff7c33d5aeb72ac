/*
 * Holds a provider-location reply decoded by Gson from the JSON keys named in each
 * @SerializedName, with plain getters and setters and no checks. The location comes as a list of
 * numbers rather than a typed point, so callers pick its entries by index. Absent keys leave the
 * numbers at 0, success at false, and the list and message at null.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderLocationResponse {

    @SerializedName("bearing")
    private double bearing;
    @SerializedName("message")
    private String message;
    @SerializedName("providerLocation")
    private List<Double> providerLocation;
    @SerializedName("success")
    private boolean success;
    @SerializedName("total_distance")
    private double totalDistance;
    /**
     * Held as an int, so Gson can read total_time only when the JSON value is a whole number;
     * total_distance above is a double and takes fractions.
     */
    @SerializedName("total_time")
    private int totalTime;


    public double getBearing() {
        return bearing;
    }


    public String getMessage() {
        return message;
    }


    public List<Double> getProviderLocation() {
        return providerLocation;
    }


    public double getTotalDistance() {
        return totalDistance;
    }


    public int getTotalTime() {
        return totalTime;
    }


    public boolean isSuccess() {
        return success;
    }


    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProviderLocation(List<Double> providerLocation) {
        this.providerLocation = providerLocation;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Labels total_distance and total_time by their JSON keys rather than their field names, and
     * wraps every value in single quotes.
     */
    @Override
    public String toString() {
        return
                "ProviderLocationResponse{" +
                        "providerLocation = '" + providerLocation + '\'' +
                        ",success = '" + success + '\'' +
                        ",bearing = '" + bearing + '\'' +
                        ",total_distance = '" + totalDistance + '\'' +
                        ",message = '" + message + '\'' +
                        ",total_time = '" + totalTime + '\'' +
                        "}";
    }
}
