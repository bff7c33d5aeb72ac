/*
 * Holds one trip stop as an address string and a coordinate list mapped from JSON. The setters let
 * the app fill a stop itself as well.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An intermediate stop of a trip.
 */
public class TripStopAddresses {

    @SerializedName("address")
    private String address;

    @SerializedName("location")
    private List<Double> location;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Double> getLocation() {
        return location;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show up here.
     */
    public void setLocation(List<Double> location) {
        this.location = location;
    }
}
