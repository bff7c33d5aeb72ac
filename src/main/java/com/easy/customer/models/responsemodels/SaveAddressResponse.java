/*
 * Holds the reply to saving an address as Gson maps it: a success flag and the stored UserAddress,
 * filled from the success and user_address keys. If the JSON lacks user_address, getUserAddress
 * returns null, and success stays false when its key is absent.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.easy.customer.models.datamodels.UserAddress;

public class SaveAddressResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("user_address")
    private UserAddress userAddress;


    public UserAddress getUserAddress() {
        return userAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    @Override
    public String toString() {
        return
                "SaveAddressResponse{" +
                "success = '" + success + '\'' +
                ",user_address = '" + userAddress + '\'' +
                "}";

    }
}
