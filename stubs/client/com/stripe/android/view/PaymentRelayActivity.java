/*
 * Stand-in for the Stripe SDK's PaymentRelayActivity (Stripe is a billing service; see Stripe):
 * finishes at once, returning the confirmation it was started with as its result.
 */
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentRelayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
