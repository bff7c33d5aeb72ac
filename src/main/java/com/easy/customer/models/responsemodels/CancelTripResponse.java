/*
 * Holds the server's reply to a trip cancellation as Gson fills it: an error string, a numeric
 * error code, a message, a success flag and a payment status.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of cancelling a trip, with the payment status of any cancellation fee.
 */
public class CancelTripResponse {

    @SerializedName("error")
    private String error;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * An int code, read as 0 when the key is absent.
     */
    @SerializedName("payment_status")
    private int paymentStatus;

    @SerializedName("success")
    private boolean success;

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public boolean isSuccess() {
        return success;
    }
}
