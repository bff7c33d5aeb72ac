/*
 * Holds one wallet history row as Gson maps it from JSON and exposes it through getters only. It
 * also passes between Android components as a Parcelable. Like Trip, both writeToParcel and
 * CREATOR go through JsonParcel.
 */
package com.easy.customer.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet movement (added amount, conversion rate, resulting balance).
 */
public class WalletHistory implements Parcelable {

    /**
     * The added amount, rate and the two currency codes are kept as sent. No conversion between
     * the currencies is computed here.
     */
    @SerializedName("added_wallet")
    private double addedWallet;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("current_rate")
    private double currentRate;

    @SerializedName("from_currency_code")
    private String fromCurrencyCode;

    @SerializedName("to_currency_code")
    private String toCurrencyCode;

    /**
     * The balance as the server reports it. The class does not check it against an earlier balance
     * plus addedWallet.
     */
    @SerializedName("total_wallet_amount")
    private double totalWalletAmount;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("wallet_comment_id")
    private int walletCommentId;

    @SerializedName("wallet_description")
    private String walletDescription;

    /**
     * Status and comment id are plain int codes, and a missing key reads as 0.
     */
    @SerializedName("wallet_status")
    private int walletStatus;

    public double getAddedWallet() {
        return addedWallet;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getCurrentRate() {
        return currentRate;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public String getWalletDescription() {
        return walletDescription;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hands the whole object to JsonParcel.write, which pairs with the JsonParcel CREATOR
        // below for reading.
        JsonParcel.write(this, dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The public static CREATOR field that Parcelable requires, built with WalletHistory.class so
     * unparcelling yields this type.
     */
    public static final Creator<WalletHistory> CREATOR = new JsonParcel<>(WalletHistory.class);
}
