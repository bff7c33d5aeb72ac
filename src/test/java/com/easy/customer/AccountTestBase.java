package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Map;

import org.robolectric.Robolectric;

import production.easy.customer.R;

/** The sign-in screens: typing, the next screen, and the SMS the backend sends. */
abstract class AccountTestBase extends ScreenTestBase {

    /** The next screen the activity started, once the backend has answered. */
    static Intent next(Activity activity) {
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen the intent names, as Android would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /** The last SMS the backend sent to the number reaches the app through the SMS Retriever. */
    void deliverSms(String countryCode, String phone) {
        String text = null;
        for (Map<String, Object> sms : backend.outbox) {
            if (sms.get("to").equals(countryCode + phone)) text = (String) sms.get("text");
        }
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)));
    }

    /** The sign-in screen with the settings the splash screen stored, the number typed. */
    MainActivity signInScreen(String phone) {
        session.setMinimumPhoneNumberLength(9);
        session.setMaximumPhoneNumberLength(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.etContactNumber, phone);
        return main;
    }

    /** The screen the sign-in screen opens for the number (first country: +251). */
    Intent continueWith(String phone) {
        MainActivity main = signInScreen(phone);
        main.findViewById(R.id.btnContinue).performClick();
        return next(main);
    }
}
