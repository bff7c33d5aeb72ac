/*
 * Stand-in for the Stripe SDK's PaymentIntent (Stripe is a billing service; see
 * com.stripe.android.Stripe): a payment with its id and status.
 */
package com.stripe.android.model;

public final class PaymentIntent implements StripeIntent {

    private final String id;
    private final Status status;

    public PaymentIntent(String id, Status status) {
        this.id = id;
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
