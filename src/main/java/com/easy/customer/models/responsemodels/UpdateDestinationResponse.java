/*
 * Holds the reply to a destination update as Gson maps it from JSON, with plain getters and
 * setters. The new destination comes back as a list of numbers under destinationLocation, a
 * camel-case key unlike error_code beside it. Gson fills a field only when the JSON key matches
 * its @SerializedName exactly. An absent key leaves the list and message null, errorCode 0 and
 * success false.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateDestinationResponse {
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;


    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDestinationLocation(List<Double> destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
