/*
 * Gson fills the four fields from the invoice reply by their @SerializedName keys, and the getters
 * hand them out unchanged. Absent keys leave 0, false or null.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.CityType;
import com.easy.customer.models.datamodels.Trip;
import com.google.gson.annotations.SerializedName;

/**
 * The finished trip with its service type, for the invoice.
 */
public class InvoiceResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("trip")
    private Trip trip;

    /**
     * The JSON key is tripservice, one word, but its value parses as a CityType.
     */
    @SerializedName("tripservice")
    private CityType tripService;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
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
}
