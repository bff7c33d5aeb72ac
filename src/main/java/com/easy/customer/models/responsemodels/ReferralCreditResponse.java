package com.easy.customer.models.responsemodels;

import bc.c_2;

/**
 * Referral credit amount with its currency. There is no toString override, so logging shows only
 * the default object identity.
 */
public class ReferralCreditResponse {

    @c_2("currency")
    private String currency;

    @c_2("error_code")
    private int errorCode;

    @c_2("message")
    private String message;

    /**
     * Stays 0.0 when never set. Read it together with currency and success.
     */
    @c_2("referral_credit")
    private double referralCredit;

    @c_2("success")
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
