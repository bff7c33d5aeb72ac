/*
 * Gson reads the four keys of the promo reply into fields that have only getters. Absent keys
 * leave 0, false or null.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of applying a promo code.
 */
public class PromoResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * The promo id arrives as a string, not a number.
     */
    @SerializedName("promo_id")
    private String promoId;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPromoId() {
        return promoId;
    }

    public boolean isSuccess() {
        return success;
    }
}
