/*
 * Holds a trip-path reply decoded by Gson from the success and triplocation keys, with getters and
 * setters that only pass the two fields through. The path data stays inside the Triplocation
 * object, and this class does no parsing of its own. A missing triplocation key leaves that field
 * null, while a missing success key leaves success false.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.Triplocation;

public class TripPathResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("triplocation")
    private Triplocation triplocation;

    public Triplocation getTriplocation() {
        return triplocation;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTriplocation(Triplocation triplocation) {
        this.triplocation = triplocation;
    }

    @Override
    public String toString() {
        return
                "TripPathResponse{" +
                        "success = '" + success + '\'' +
                        ",triplocation = '" + triplocation + '\'' +
                        "}";
    }
}
