package com.easy.customer.models.responsemodels;

import bc.c_2;

import com.easy.customer.models.datamodels.Triplocation;

/**
 * Path of a trip held in one Triplocation object. It stays null when never set, and there is no
 * errorCode or message field here to explain a failure.
 */
public class TripPathResponse {

    @c_2("success")
    private boolean success;

    @c_2("triplocation")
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
