/*
 * Gson fills the card list and the success flag from the reply. With no mobile_cards key,
 * getMobileCards returns null rather than an empty list.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.MobileCard;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The mobile cards the user bought.
 */
public class MobileCardsResponse {

    @SerializedName("mobile_cards")
    private List<MobileCard> mobileCards;

    @SerializedName("success")
    private boolean success;

    public List<MobileCard> getMobileCards() {
        return mobileCards;
    }

    public boolean isSuccess() {
        return success;
    }
}
