/*
 * A Gson-filled, read-only entry for one participant in a split payment. It holds their name,
 * phone, picture, share amount and state codes. Every value is taken as sent, and none is derived
 * here.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A user sharing the trip payment, or the request this user received.
 */
public class SplitPaymentRequest {

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("currency")
    private String currency;

    @SerializedName("first_name")
    private String firstName;

    /**
     * id and userId come from different keys and are kept apart here.
     */
    @SerializedName("_id")
    private String id;

    /**
     * An int flag, not a boolean, and it reads as 0 when absent.
     */
    @SerializedName("is_trip_end")
    private int isTripEnd;

    @SerializedName("last_name")
    private String lastName;

    /**
     * paymentMode is text here, while PaymentModeDialog reports its modes as the ints 0 and 1. No
     * conversion between the two happens in this class.
     */
    @SerializedName("payment_mode")
    private String paymentMode;

    /**
     * paymentStatus and status are separate int codes. This class gives them no meaning, and each
     * reads as 0 when missing.
     */
    @SerializedName("payment_status")
    private int paymentStatus;

    @SerializedName("phone")
    private String phone;

    @SerializedName("picture")
    private String picture;

    @SerializedName("status")
    private int status;

    /**
     * The total is a plain double, with its currency in a separate string, and no formatting is
     * applied here.
     */
    @SerializedName("total")
    private double total;

    @SerializedName("user_id")
    private String userId;

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public int getStatus() {
        return status;
    }

    public double getTotal() {
        return total;
    }

    public String getUserId() {
        return userId;
    }
}
