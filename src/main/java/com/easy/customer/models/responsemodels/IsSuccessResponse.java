/*
 * One holder shared by several calls: Gson sets whichever of the five keys a reply carries, and
 * the rest keep their defaults. So a reply without referral data reads as 0 and 0.0.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Plain outcome of a call; some calls add the referral flag or credit.
 */
public class IsSuccessResponse {

    @SerializedName("error_code")
    private int errorCode;

    /**
     * An int, not a boolean, as it arrives in the JSON.
     */
    @SerializedName("is_referral")
    private int isReferral;

    @SerializedName("message")
    private String message;

    @SerializedName("total_referral_credit")
    private double totalReferralCredit;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public String getMessage() {
        return message;
    }

    public double getTotalReferralCredit() {
        return totalReferralCredit;
    }

    public boolean isSuccess() {
        return success;
    }
}
