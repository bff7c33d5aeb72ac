/*
 * A Gson-filled, read-only record for the driver, including car fields, a location list and
 * VehicleDetail entries. The getters return the stored lists themselves, so a caller that edits a
 * returned list also changes this object.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver serving a trip, with their vehicles.
 */
public class Provider {

    @SerializedName("car_model")
    private String carModel;

    @SerializedName("car_number")
    private String carNumber;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("_id")
    private String id;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("picture")
    private String picture;

    /**
     * The location arrives as a JSON array of numbers, and its length is whatever the server
     * sends. Check its size before indexing, and note it is null when the key is missing.
     */
    @SerializedName("providerLocation")
    private List<Double> providerLocation;

    /**
     * A missing rate reads as 0.0.
     */
    @SerializedName("rate")
    private double rate;

    /**
     * null when the key is missing, not an empty list.
     */
    @SerializedName("vehicle_detail")
    private ArrayList<VehicleDetail> vehicleDetail;

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public double getRate() {
        return rate;
    }

    public ArrayList<VehicleDetail> getVehicleDetail() {
        return vehicleDetail;
    }
}
