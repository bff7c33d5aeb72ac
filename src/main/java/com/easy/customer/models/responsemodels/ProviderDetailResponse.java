/*
 * Holds the body of a provider-detail reply as Gson maps it from JSON: each field is filled from
 * the key in its @SerializedName, and the getters and setters only read and write those fields
 * with no checks. A reply may carry one provider, a list of providers, or both. A key absent from
 * the JSON leaves its field at null, 0 or false.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.Provider;

import java.util.List;

public class ProviderDetailResponse {
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("provider")
    private Provider provider;

    @SerializedName("providers")
    private List<Provider> providers;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Provider getProvider() {
        return provider;
    }

    public List<Provider> getProviders() {
        return providers;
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

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Prints only provider, success and message, each wrapped in single quotes; errorCode and the
     * providers list do not appear in the output.
     */
    @Override
    public String toString() {
        return
                "ProviderDetailResponse{" +
                "provider = '" + provider + '\'' +
                ",success = '" + success + '\'' +
                ",message = '" + message + '\'' +
                "}";
    }
}
