/*
 * Stand-in for the Stripe SDK's ConfirmPaymentIntentParams (Stripe is a billing service; see
 * com.stripe.android.Stripe): confirm a payment intent with a saved payment method.
 */
package com.stripe.android.model;

public final class ConfirmPaymentIntentParams {

    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
