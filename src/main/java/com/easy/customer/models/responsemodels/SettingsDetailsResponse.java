package com.easy.customer.models.responsemodels;

import bc.c_2;

import com.easy.customer.models.datamodels.AdminSettings;
import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.datamodels.UserData;

/**
 * Combines admin settings, user details and a split payment request in one response. Each object
 * field stays null when never set and must be checked on its own. There is no toString override.
 */
public class SettingsDetailsResponse {
    @c_2("setting_detail")
    private AdminSettings adminSettings;

    @c_2("error_code")
    private int errorCode;

    @c_2("message")
    private String message;

    /**
     * Same type and annotation value as in UserDataResponse. Nothing here shows whether it is
     * present, so handle null.
     */
    @c_2("split_payment_request")
    private SplitPaymentRequest splitPaymentRequest;

    @c_2("success")
    private boolean success;

    @c_2("user_detail")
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
