/*
 * Holds a Gson-filled card with its id, last four digits and an int default flag. setIsDefault
 * changes only this object, not any server record.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card of the user.
 */
public class Card {

    @SerializedName("_id")
    private String id;

    /**
     * Stored as an int, not a boolean, and reads as 0 when the key is missing.
     */
    @SerializedName("is_default")
    private int isDefault;

    @SerializedName("last_four")
    private String lastFour;

    public String getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getLastFour() {
        return lastFour;
    }
}
