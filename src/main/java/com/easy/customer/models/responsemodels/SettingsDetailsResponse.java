/*
 * Holds a settings-detail reply as Gson maps it: a single JSON object brings the admin settings,
 * the user's data and a split-payment request, together with the success, message and error_code
 * fields. Each field is set from the key in its @SerializedName and has a plain getter and setter
 * with no checks.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.AdminSettings;
import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.datamodels.UserData;

public class SettingsDetailsResponse {
    /**
     * The JSON key is setting_detail, while the field and getter are named adminSettings, so a
     * search for the key will not find the getter by name.
     */
    @SerializedName("setting_detail")
    private AdminSettings adminSettings;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("split_payment_request")
    private SplitPaymentRequest splitPaymentRequest;

    @SerializedName("success")
    private boolean success;

    /**
     * Read from user_detail, the same key and UserData type that UserDataResponse uses, so both
     * replies parse user data alike.
     */
    @SerializedName("user_detail")
    private UserData userData;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public SplitPaymentRequest getSplitPaymentRequest() {
        return splitPaymentRequest;
    }

    public UserData getUserData() {
        return userData;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAdminSettings(AdminSettings adminSettings) {
        this.adminSettings = adminSettings;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSplitPaymentRequest(SplitPaymentRequest splitPaymentRequest) {
        this.splitPaymentRequest = splitPaymentRequest;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
