/*
 * Stand-in for Google Play services Tasks' OnSuccessListener (Play services are not on this
 * host): called with a task's result when it succeeds.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
