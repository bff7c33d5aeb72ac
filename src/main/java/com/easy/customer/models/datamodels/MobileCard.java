package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile top-up card bought with loyalty points.
 */
public class MobileCard {

    @SerializedName("amount")
    private double amount;

    @SerializedName("card_code")
    private String cardCode;

    public double getAmount() {
        return amount;
    }

    public String getCardCode() {
        return cardCode;
    }
}
