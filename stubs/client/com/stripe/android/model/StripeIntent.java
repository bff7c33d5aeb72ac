/*
 * Stand-in for the Stripe SDK's StripeIntent (Stripe is a billing service; see
 * com.stripe.android.Stripe): what payment and setup intents share, with the statuses the app
 * acts on.
 */
package com.stripe.android.model;

public interface StripeIntent {

    String getId();

    Status getStatus();

    enum Status {
        Canceled, Processing, RequiresPaymentMethod, Succeeded
    }
}
