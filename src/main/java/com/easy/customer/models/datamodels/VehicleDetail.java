package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of a provider; the selected one is the vehicle in use.
 */
public class VehicleDetail {

    @SerializedName("color")
    private String color;

    @SerializedName("is_selected")
    private boolean isSelected;

    @SerializedName("name")
    private String name;

    public String getColor() {
        return color;
    }

    public boolean isIsSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }
}
