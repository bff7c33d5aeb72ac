/*
 * Holds a user-data reply decoded by Gson: the user's UserData, a SplitPaymentRequest and a
 * verified token string arrive beside the success, message and error_code fields. It uses the same
 * user_detail and split_payment_request keys and types as SettingsDetailsResponse, but carries
 * verified_token in place of setting_detail. Getters and setters only read and write the fields,
 * and there is no toString.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.datamodels.UserData;

public class UserDataResponse {
	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("message")
	private String message;

	@SerializedName("split_payment_request")
	private SplitPaymentRequest splitPaymentRequest;

	@SerializedName("success")
	private boolean success;

	@SerializedName("user_detail")
	private UserData userData;
	/**
	 * A plain string read from verified_token; it stays null when the reply lacks that key, so
	 * readers need to check it before use.
	 */
	@SerializedName("verified_token")
	private String verifiedToken;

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

	public String getVerifiedToken() {
		return verifiedToken;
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

	public void setSplitPaymentRequest(SplitPaymentRequest splitPaymentRequest){
		this.splitPaymentRequest = splitPaymentRequest;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public void setVerifiedToken(String verifiedToken) {
		this.verifiedToken = verifiedToken;
	}
}
