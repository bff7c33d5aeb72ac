/*
 * A read-only price record for one service type, filled by Gson. Each price, fee and tax is a
 * number taken as sent, and none is computed here.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One service type of a city and its prices: the choice when booking, and the invoice rows.
 */
public class CityType {

    @SerializedName("_id")
    private String id;

    @SerializedName("base_price")
    private double basePrice;

    /**
     * Unlike its siblings, this is a boxed Double. It is null when the key is missing or null, and
     * unboxing it into a double would then throw a NullPointerException.
     */
    @SerializedName("base_price_distance")
    private Double basePriceDistance;

    @SerializedName("base_price_time")
    private double basePriceTime;

    @SerializedName("min_fare")
    private double minFare;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("service_type_name")
    private String serviceTypeName;

    /**
     * tax and userTax come from separate keys, and this class does not relate them to each other.
     */
    @SerializedName("tax")
    private double tax;

    @SerializedName("user_tax")
    private double userTax;

    public String getId() {
        return id;
    }

    public double getBasePrice() {
        return basePrice;
    }

    /**
     * Returns the boxed value, so callers must handle null before doing arithmetic with it.
     */
    public Double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getBasePriceTime() {
        return basePriceTime;
    }

    /**
     * A missing key reads as 0.0, the same as the other primitive prices.
     */
    public double getMinFare() {
        return minFare;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public double getTax() {
        return tax;
    }

    public double getUserTax() {
        return userTax;
    }
}
