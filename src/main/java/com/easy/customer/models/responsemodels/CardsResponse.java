/*
 * Holds a reply shape that several payment calls share, filled by Gson from whichever keys each
 * reply carries. Keys a reply lacks stay null for objects and 0 or false for primitives, so a
 * caller should read only the fields its own call fills. Getters return the stored values and
 * lists directly, and no method sets a field after parsing.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.Card;
import com.easy.customer.models.datamodels.PaymentGateway;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Cards, wallet and gateways of the user; also the answer of the payment-intent and gateway calls (client secret, HTML form, authorization URL, required parameter).
 */
public class CardsResponse {

    /**
     * Independent of clientSecret and htmlForm. A reply may fill any of them and leave the others
     * null.
     */
    @SerializedName("authorization_url")
    private String authorizationUrl;

    @SerializedName("card")
    private ArrayList<Card> card;

    @SerializedName("client_secret")
    private String clientSecret;

    /**
     * Error text, error code, error message and message are four separate fields. The class does
     * not merge them, so callers decide which one to show.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("html_form")
    private String htmlForm;

    /**
     * An int, not a boolean, so callers compare it as a number; a missing key gives 0.
     */
    @SerializedName("is_use_wallet")
    private int isUseWallet;

    /**
     * The field keeps the JSON key's underscore, which gives the getter the name
     * getLoyalty_balance.
     */
    @SerializedName("loyalty_balance")
    private int loyalty_balance;

    @SerializedName("message")
    private String message;

    /**
     * A list of PaymentGateway entries, null when the reply has no payment_gateway key.
     */
    @SerializedName("payment_gateway")
    private ArrayList<PaymentGateway> paymentGateway;

    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;

    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("payment_status")
    private int paymentStatus;

    @SerializedName("reference")
    private String reference;

    @SerializedName("required_param")
    private String requiredParam;

    /**
     * A primitive double, so a reply without a wallet key reads as 0.0.
     */
    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @SerializedName("success")
    private boolean success;

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public ArrayList<Card> getCard() {
        return card;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getHtmlForm() {
        return htmlForm;
    }

    public int getIsUseWallet() {
        return isUseWallet;
    }

    public int getLoyalty_balance() {
        return loyalty_balance;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getReference() {
        return reference;
    }

    public String getRequiredParam() {
        return requiredParam;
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
