/*
 * Exercises the sign-in entry against the backend replacement. A known number reaches the password
 * screen and signs in, a country chosen by search is the one the number is sent with, a wrong
 * password leaves the rider on the screen, and empty or short input never reaches the server.
 * passwordScreen registers the user first; continueWith then types the number into MainActivity,
 * taps continue and returns the intent for the screen it started. Every test uses its own number,
 * because the backend keeps its users for the whole run.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import production.easy.customer.R;

/** A known number signs in with its password, through the sign-in entry (MainActivity). */
public class SignInTest extends AccountTestBase {

    /**
     * The user is registered as already referred, under +251, the country the sign-in screen
     * starts with.
     */
    private EnterPasswordActivity passwordScreen(String phone, String password) {
        backend.addUser("+251", phone, password, "Lidya", "Bekele", phone + "@mail.example");
        backend.user(phone).put("is_referral", 1);
        return open(EnterPasswordActivity.class, continueWith(phone));
    }

    @Test
    public void knownNumberGoesToThePasswordScreenAndSignsIn() {
        EnterPasswordActivity screen = passwordScreen("937000001", "secret12");
        type(screen, R.id.etPassword, "secret12");
        screen.findViewById(R.id.btnLogin).performClick();

        // Signed in; a rider without the required documents is asked for them first.
        assertEquals(DocumentActivity.class.getName(), next(screen).getComponent().getClassName());
        // The session token and user id are the ones the backend holds for this user.
        assertEquals(backend.user("937000001").getString("token"), session.getSessionToken());
        assertEquals(backend.user("937000001").getString("_id"), session.getUserId());
    }

    @Test
    public void countryPickedBySearchIsTheOneTheNumberIsSentWith() {
        // Registered only under +254, so the continue step finds the account only if the picker
        // changed the country code.
        backend.addUser("+254", "937000004", "secret12", "Amani", "Otieno", "");
        MainActivity main = signInScreen("937000004");
        main.findViewById(R.id.tvCountryCode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.etCountrySearch)).setText("kEN");
        RecyclerView list = picker.findViewById(R.id.rcvCountryCode);
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        // A down and an up event at the row's top-left corner deliver a tap through the list's
        // touch handling rather than calling a click on the row.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + 1, row.getY() + 1, 0));
        }
        assertEquals("+254", ((TextView) main.findViewById(R.id.tvCountryCode)).getText().toString());
        main.findViewById(R.id.btnContinue).performClick();
        assertEquals(EnterPasswordActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        EnterPasswordActivity screen = passwordScreen("937000002", "secret12");
        type(screen, R.id.etPassword, "secret13");
        screen.findViewById(R.id.btnLogin).performClick();

        // The refusal arrives asynchronously, as a toast with the error 601 text.
        assertTrue(idleUntil(() -> screen.getString(R.string.error_code_601).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertTrue(TextUtils.isEmpty(session.getSessionToken()));
    }

    @Test
    public void emptyOrShortPhoneAndPasswordShowTheFieldsMessageAndSendNothing() {
        // The minimum of 9 and maximum of 10 digits come from signInScreen; an empty number gets
        // the enter-number message.
        MainActivity main = signInScreen("");
        main.findViewById(R.id.btnContinue).performClick();
        assertEquals(main.getString(R.string.msg_enter_number), error(main, R.id.etContactNumber));
        type(main, R.id.etContactNumber, "93100");
        main.findViewById(R.id.btnContinue).performClick();
        // Five digits fall below the minimum of 9.
        assertEquals(main.getString(R.string.msg_enter_valid_number), error(main, R.id.etContactNumber));
        // Twenty rounds of idling and short sleeps give any stray call time to land before
        // checking that no screen started and no OTP was issued.
        idleUntil(() -> false, 20);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(backend.lastOtp("93100"));

        // The account's password is 5 characters: the screen refuses it before asking the server.
        EnterPasswordActivity screen = passwordScreen("937000003", "abc12");
        // Kept to check at the end that the backend's token for this user did not change.
        String token = backend.user("937000003").getString("token");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.msg_enter_password), error(screen, R.id.etPassword));
        type(screen, R.id.etPassword, "abc12");
        screen.findViewById(R.id.btnLogin).performClick();
        // Five characters are refused on the screen even though they match the account's password.
        assertEquals(screen.getString(R.string.msg_enter_valid_password), error(screen, R.id.etPassword));
        idleUntil(() -> false, 20);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(token, backend.user("937000003").getString("token"));
    }
}
