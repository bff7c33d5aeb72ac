/*
 * Holds the reply to converting loyalty points into a mobile card: a success flag, an error code,
 * the loyalty balance left afterwards, and the created card as a nested MobileCard.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.MobileCard;
import com.google.gson.annotations.SerializedName;

/**
 * Result of converting loyalty points into a mobile card.
 */
public class ConvertLoyaltyToMobileCardResponse {

    /**
     * An int, so it holds whole points only; it reads as 0 when the key is absent.
     */
    @SerializedName("current_loyalty_balance")
    private int currentLoyaltyBalance;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Gson builds the MobileCard from the nested JSON object. The field is null when the key is
     * absent.
     */
    @SerializedName("mobile_card")
    private MobileCard mobileCard;

    @SerializedName("success")
    private boolean success;

    public int getCurrentLoyaltyBalance() {
        return currentLoyaltyBalance;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public MobileCard getMobileCard() {
        return mobileCard;
    }

    public boolean isSuccess() {
        return success;
    }
}
