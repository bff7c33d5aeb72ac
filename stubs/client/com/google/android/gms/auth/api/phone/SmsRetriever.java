/*
 * Stand-in for Google Play services' SmsRetriever (Play services are not on this host): starting
 * the retriever always succeeds. A message "arrives" as the SMS_RETRIEVED_ACTION broadcast with
 * the message text under EXTRA_SMS_MESSAGE and a Status under EXTRA_STATUS, which a test sends.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
