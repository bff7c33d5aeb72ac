/*
 * A Gson-filled contact whose id, name and phone are read-only. Only the int share flag can be
 * changed on the client, through its setter.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A contact that receives the SOS message.
 */
public class EmergencyContact {

    @SerializedName("_id")
    private String id;

    /**
     * An int rather than a boolean, and it reads as 0 when the key is absent.
     */
    @SerializedName("is_always_share_ride_detail")
    private int isAlwaysShareRideDetail;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    public String getId() {
        return id;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
