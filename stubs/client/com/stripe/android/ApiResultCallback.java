/*
 * Stand-in for the Stripe SDK's ApiResultCallback (Stripe is a billing service; see Stripe):
 * receives the outcome of a confirmation.
 */
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
