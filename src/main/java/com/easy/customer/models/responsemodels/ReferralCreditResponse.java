/*
 * Holds a referral-credit reply read by Gson: the credit amount comes as a double and the currency
 * as a separate string, so the amount carries no unit by itself. Each field is matched to the JSON
 * key in its @SerializedName and stays at null, 0 or false when that key is absent. The class
 * defines no toString, so printing it gives only Object's default text.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ReferralCreditResponse {

    @SerializedName("currency")
    private String currency;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("referral_credit")
    private double referralCredit;

    @SerializedName("success")
    private boolean success;

    public String getCurrency() {
        return currency;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public double getReferralCredit() {
        return referralCredit;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReferralCredit(double referralCredit) {
        this.referralCredit = referralCredit;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
