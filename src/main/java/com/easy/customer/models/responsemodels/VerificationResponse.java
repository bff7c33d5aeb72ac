/*
 * Gson fills the four fields from the reply to an OTP request and exposes them through getters
 * only. Missing keys leave 0, false or null.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an OTP request; the OTP comes back for the SMS check.
 */
public class VerificationResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("is_user_exist")
    private boolean isUserExist;

    /**
     * The key is camel case, otpForSMS, unlike the snake_case keys around it.
     */
    @SerializedName("otpForSMS")
    private String otpForSMS;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isUserExist() {
        return isUserExist;
    }

    public String getOtpForSMS() {
        return otpForSMS;
    }

    public boolean isSuccess() {
        return success;
    }
}
