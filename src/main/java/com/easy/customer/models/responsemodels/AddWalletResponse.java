/*
 * Holds the server's reply to a wallet top-up as Gson parses it: a success flag, an error code and
 * message, and the resulting balance with its currency code.
 */
package com.easy.customer.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Result of adding money to the wallet: the new balance and its currency.
 */
public class AddWalletResponse {

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * A primitive double, so a reply without this key reads as 0.0. A zero here alone cannot tell
     * a zero balance from a missing one.
     */
    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
