/*
 * Holds the reply to a user search for split payment, as Gson maps it from JSON. The found user is
 * read from the search_user_detail key into a SplitPaymentRequest object, so the fields of that
 * type decide which parts of the record survive parsing. Absent keys leave the object and message
 * null, errorCode 0 and success false; there is no toString.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.SplitPaymentRequest;

public class SearchUseForPaymentSplitResponse {
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;

    @SerializedName("search_user_detail")
    private SplitPaymentRequest searchUserDetail;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public SplitPaymentRequest getSearchUserDetail() {
        return searchUserDetail;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSearchUserDetail(SplitPaymentRequest searchUserDetail) {
        this.searchUserDetail = searchUserDetail;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
