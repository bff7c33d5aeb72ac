/*
 * Passes SMS Retriever results to a single Listener, chosen by the broadcast's status code:
 * success, timeout, or an error text that carries the code. setListener must be called before the
 * broadcast arrives, because broadcasts that come while the listener is null are dropped.
 */
package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast. A retrieved message is passed on as the first run of
 * digits in it (the code), or as "" when it holds none.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Matches the longest run of digits at the first digit found. In "Your code is 4821, valid 5
     * min", find() gives "4821" and the later 5 is never reached.
     */
    private static final Pattern CODE = Pattern.compile("\\d+");
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // An absent message extra becomes "", so the matcher never gets null and the
                // listener receives "".
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                Matcher matcher = CODE.matcher(message);
                listener.onSmsReceived(matcher.find() ? matcher.group() : "");
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
            default:
                // Every status other than success and timeout lands here, with its numeric code in
                // the text.
                listener.onSmsError("SMS retrieval failed (status " + status.getStatusCode() + ")");
                break;
        }
    }

    public interface Listener {
        void onSmsReceived(String message);

        void onSmsError(String message);

        void onTimeout();
    }
}
