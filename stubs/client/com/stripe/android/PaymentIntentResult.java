/*
 * Stand-in for the Stripe SDK's PaymentIntentResult (Stripe is a billing service; see Stripe):
 * the payment intent as it stands after a confirmation.
 */
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

public final class PaymentIntentResult {

    private final PaymentIntent intent;

    PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
