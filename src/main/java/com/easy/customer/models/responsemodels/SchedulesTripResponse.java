/*
 * Holds a scheduled-trips reply decoded by Gson, with getters and setters that only pass the
 * fields through. The list of Trip objects comes from the JSON key scheduledtrip, which is
 * singular and lower-case unlike the field name scheduledTrips. Gson fills the list only while the
 * annotation matches that key exactly.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.Trip;

import java.util.List;

public class SchedulesTripResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("scheduledtrip")
    private List<Trip> scheduledTrips;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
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

    public void setScheduledTrips(List<Trip> scheduledTrips) {
        this.scheduledTrips = scheduledTrips;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Prints success, the trip list and message, labelling the list by its JSON key; errorCode is
     * left out.
     */
    @Override
    public String toString() {
        return
                "SchedulesTripResponse{" +
                "success = '" + success + '\'' +
                ",scheduledtrip = '" + scheduledTrips + '\'' +
                ",message = '" + message + '\'' +
                "}";
    }
}
