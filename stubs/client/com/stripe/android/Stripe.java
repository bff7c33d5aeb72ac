/*
 * Stand-in for the Stripe SDK's Stripe (a billing service; its servers are not reachable here).
 * A confirmation goes, as with the real SDK, through an activity started for a result
 * (view.PaymentRelayActivity, request code 50000 for payments and 50001 for setups) whose result
 * the host hands to onPaymentResult / onSetupResult. The intent then answers unpaid
 * (RequiresPaymentMethod) unless a test called setNextConfirmationStatus (a test hook, not in the
 * real SDK) before confirming. A confirmed setup intent carries a new payment method id,
 * "pm_" + the card's last four digits + "_" + a sequence number.
 */
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final int SETUP_REQUEST_CODE = 50001;
    private static final String EXTRA_CLIENT_SECRET = "client_secret";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_PAYMENT_METHOD_ID = "payment_method_id";

    private static StripeIntent.Status nextStatus;
    private static int paymentMethodCount;

    public Stripe(Context context, String publishableKey) {
    }

    /** Test hook: the status the next confirmation ends in; later ones end unpaid again. */
    public static synchronized void setNextConfirmationStatus(StripeIntent.Status status) {
        nextStatus = status;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(relay(activity, params.getClientSecret(), params.getPaymentMethodId()), PAYMENT_REQUEST_CODE);
    }

    public void confirmPayment(Fragment fragment, ConfirmPaymentIntentParams params) {
        fragment.startActivityForResult(relay(fragment.requireContext(), params.getClientSecret(), params.getPaymentMethodId()), PAYMENT_REQUEST_CODE);
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        String number = params.getPaymentMethodCreateParams().getCard().getNumber();
        String paymentMethodId;
        synchronized (Stripe.class) {
            paymentMethodId = "pm_" + number.substring(number.length() - 4) + "_" + (++paymentMethodCount);
        }
        activity.startActivityForResult(relay(activity, params.getClientSecret(), paymentMethodId), SETUP_REQUEST_CODE);
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(intentId(data), status(data))));
        return true;
    }

    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        StripeIntent.Status status = status(data);
        callback.onSuccess(new SetupIntentResult(new SetupIntent(intentId(data), status,
                status == StripeIntent.Status.Succeeded ? data.getStringExtra(EXTRA_PAYMENT_METHOD_ID) : null)));
        return true;
    }

    private static Intent relay(Context context, String clientSecret, String paymentMethodId) {
        StripeIntent.Status status;
        synchronized (Stripe.class) {
            status = nextStatus == null ? StripeIntent.Status.RequiresPaymentMethod : nextStatus;
            nextStatus = null;
        }
        return new Intent(context, PaymentRelayActivity.class)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_PAYMENT_METHOD_ID, paymentMethodId)
                .putExtra(EXTRA_STATUS, status.name());
    }

    private static StripeIntent.Status status(Intent data) {
        return StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS));
    }

    // An intent's id is its client secret up to "_secret_".
    private static String intentId(Intent data) {
        String clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        int end = clientSecret == null ? -1 : clientSecret.indexOf("_secret_");
        return end < 0 ? clientSecret : clientSecret.substring(0, end);
    }
}
