package com.easy.customer.models.responsemodels;

import bc.c_2;

import com.easy.customer.models.datamodels.UserAddress;

/**
 * Result of saving an address. userAddress stays null when never set, and nothing ties it to
 * success, so check it before use.
 */
public class SaveAddressResponse {

    @c_2("success")
    private boolean success;

    @c_2("user_address")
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
