/*
 * Read-only city rules filled by Gson. The payment and promo switches arrive as int flags, the
 * same form that PaymentModeDialog.setPaymentOptions compares against 1. Only the fixed-fare
 * switch is a real boolean.
 */
package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Payment and promo rules of the city the trip runs in.
 */
public class CityDetail {

    @SerializedName("countryname")
    private String countryname;

    @SerializedName("is_ask_user_for_fixed_fare")
    private boolean isAskUserForFixedFare;

    @SerializedName("is_payment_mode_card")
    private int isPaymentModeCard;

    @SerializedName("is_payment_mode_cash")
    private int isPaymentModeCash;

    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;

    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;

    /**
     * The timezone is kept as the raw string from the server and is not parsed here.
     */
    @SerializedName("timezone")
    private String timezone;

    public String getCountryname() {
        return countryname;
    }

    /**
     * The getter doubles the "is" prefix because it mirrors the field name. Gson parses by the
     * SerializedName key, so renaming either one does not change parsing.
     */
    public boolean isIsAskUserForFixedFare() {
        return isAskUserForFixedFare;
    }

    public int getIsPaymentModeCard() {
        return isPaymentModeCard;
    }

    public int getIsPaymentModeCash() {
        return isPaymentModeCash;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public String getTimezone() {
        return timezone;
    }
}
