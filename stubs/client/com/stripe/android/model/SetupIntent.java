/*
 * Stand-in for the Stripe SDK's SetupIntent (Stripe is a billing service; see
 * com.stripe.android.Stripe): the saving of a card, with its id, status and, once it succeeded,
 * the payment method created.
 */
package com.stripe.android.model;

public final class SetupIntent implements StripeIntent {

    private final String id;
    private final Status status;
    private final String paymentMethodId;

    public SetupIntent(String id, Status status, String paymentMethodId) {
        this.id = id;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }
}
