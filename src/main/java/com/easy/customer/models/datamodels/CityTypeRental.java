/*
 * Holds a rental package's prices, filled by Gson, plus a selection mark for list display. All
 * prices are read-only after parsing.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A rental package of a city type; the selected flag is kept on the client only.
 */
public class CityTypeRental {

    @SerializedName("base_price")
    private double basePrice;

    /**
     * This is a primitive double here, unlike the boxed one in CityType, so a missing key reads as
     * 0.0 instead of null.
     */
    @SerializedName("base_price_distance")
    private double basePriceDistance;

    @SerializedName("base_price_time")
    private double basePriceTime;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("type_name")
    private String typeName;

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getBasePriceTime() {
        return basePriceTime;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * transient keeps Gson from reading or writing this field. It starts false after parsing and
     * is dropped if the object is turned back into JSON.
     */
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
