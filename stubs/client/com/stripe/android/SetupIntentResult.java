/*
 * Stand-in for the Stripe SDK's SetupIntentResult (Stripe is a billing service; see Stripe): the
 * setup intent as it stands after a confirmation.
 */
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

public final class SetupIntentResult {

    private final SetupIntent intent;

    SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() {
        return intent;
    }
}
