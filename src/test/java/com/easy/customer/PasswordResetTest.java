/*
 * Robolectric tests of the forgot-password flow, built on the AccountTestBase helpers open, next,
 * continueWith, type, error and deliverSms. forgotPasswordScreen seeds a user with a known old
 * password and taps the forgot link on the password screen. Each test then follows the phone OTP
 * path, the e-mail path, or invalid input. Every outcome is checked on the backend as well as on
 * screen: the stored password, the mail outbox and the session token.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.easy.customer.backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import production.easy.customer.R;

/** Forgot password by e-mail or by phone, the OTP on the forgot-password path, and the new password. */
public class PasswordResetTest extends AccountTestBase {

    private ForgotPasswordActivity forgotPasswordScreen(String phone) {
        // The seeded user has password oldpass1 and the e-mail "<phone>@mail.example", which the
        // e-mail test expects as the reset mail's recipient.
        backend.addUser("+251", phone, "oldpass1", "Meron", "Alemu", phone + "@mail.example");
        backend.user(phone).put("is_referral", 1);
        EnterPasswordActivity password = open(EnterPasswordActivity.class, continueWith(phone));
        password.findViewById(R.id.tvForgotPassword).performClick();
        // next(password) returns the intent that the forgot link started, and open builds the
        // forgot-password screen from it.
        return open(ForgotPasswordActivity.class, next(password));
    }

    @Test
    public void forgotPasswordByPhoneSetsANewPasswordThatSignsIn() {
        ForgotPasswordActivity forgot = forgotPasswordScreen("941000001");
        // The option is left unchanged here, and this path goes on to the OTP screen.
        forgot.findViewById(R.id.btn_done).performClick();
        OtpVerifyActivity otp = open(OtpVerifyActivity.class, next(forgot));
        // An SMS for the same country code and phone is delivered, which lets the OTP screen move
        // on to the new-password screen.
        deliverSms("+251", "941000001");
        NewPasswordActivity newPassword = open(NewPasswordActivity.class, next(otp));
        type(newPassword, R.id.etNewPassword, "newpass1");
        type(newPassword, R.id.etConfirmPassword, "newpass1");
        newPassword.findViewById(R.id.btnUpdatePassword).performClick();

        // A successful update goes back to MainActivity and shows message_code_102.
        assertEquals(MainActivity.class.getName(), next(newPassword).getComponent().getClassName());
        assertEquals(newPassword.getString(R.string.message_code_102), ShadowToast.getTextOfLatestToast());
        EnterPasswordActivity signIn = open(EnterPasswordActivity.class, continueWith("941000001"));
        type(signIn, R.id.etPassword, "newpass1");
        signIn.findViewById(R.id.btnLogin).performClick();
        // Signed in; a rider without the required documents is asked for them first.
        assertEquals(DocumentActivity.class.getName(), next(signIn).getComponent().getClassName());
        // Signing in with the new password stores the backend's current token for this user in the
        // session.
        assertEquals(backend.user("941000001").getString("token"), session.getSessionToken());
    }

    @Test
    public void forgotPasswordByEmailSendsTheResetMailAndCloses() {
        // E-mail verification is enabled in the session before the screen opens, so the screen
        // reads it at creation.
        session.setUserEmailVerification(true);
        ForgotPasswordActivity forgot = forgotPasswordScreen("941000002");
        forgot.findViewById(R.id.rbEmail).performClick();
        type(forgot, R.id.etUserEmail, "941000002@mail.example");
        forgot.findViewById(R.id.btn_done).performClick();

        // The request is asynchronous, and the screen finishes itself once the reset mail has been
        // sent.
        assertTrue(idleUntil(forgot::isFinishing));
        assertEquals(forgot.getString(R.string.message_code_103), ShadowToast.getTextOfLatestToast());
        // The newest outbox entry is the mail just sent.
        Backend.JsonMap mail = backend.outbox.get(backend.outbox.size() - 1);
        assertEquals("941000002@mail.example", mail.getString("to"));
    }

    @Test
    public void resetScreensCheckTheirFieldsBeforeSending() {
        session.setUserEmailVerification(true);
        ForgotPasswordActivity forgot = forgotPasswordScreen("941000003");
        // The outbox size is recorded so the test can show later that no mail was sent.
        int sent = backend.outbox.size();
        forgot.findViewById(R.id.btn_done).performClick();
        forgot.findViewById(R.id.rbEmail).performClick();
        // The two options are radio buttons, so choosing e-mail unchecks the phone option.
        assertFalse(((RadioButton) forgot.findViewById(R.id.rbContactNo)).isChecked());
        type(forgot, R.id.etUserEmail, "meron@");
        forgot.findViewById(R.id.btn_done).performClick();
        assertEquals(forgot.getString(R.string.msg_enter_valid_email), error(forgot, R.id.etUserEmail));
        // A condition that is never true just idles 20 rounds, which gives any late request time
        // to show up before the checks.
        idleUntil(() -> false, 20);
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertEquals(sent, backend.outbox.size());

        NewPasswordActivity screen = open(NewPasswordActivity.class, new Intent(app, NewPasswordActivity.class)
                .putExtra("phone", "941000003").putExtra("country_phone_code", "+251"));
        // Columns: new password, confirmation, the field that should show the error, and the
        // error's string name. "abc" is rejected and "abcdef" accepted, so the minimum length is
        // between 4 and 6. The rows also follow the order of the checks: the new field first, then
        // the confirmation, then whether the two match.
        String[][] cases = {
                {"", "", "etNewPassword", "msg_enter_password"},
                {"abc", "", "etNewPassword", "msg_enter_valid_password"},
                {"abcdef", "", "etConfirmPassword", "msg_enter_password"},
                {"abcdef", "abc", "etConfirmPassword", "msg_enter_valid_password"},
                {"abcdef", "abcdeg", "etConfirmPassword", "msg_incorrect_confirm_password"}};
        for (String[] c : cases) {
            type(screen, R.id.etNewPassword, c[0]);
            type(screen, R.id.etConfirmPassword, c[1]);
            screen.findViewById(R.id.btnUpdatePassword).performClick();
            // Ids and strings are looked up by name, so the table can hold plain names.
            int field = screen.getResources().getIdentifier(c[2], "id", screen.getPackageName());
            // The string name is the assertion message, so a failure shows which row broke.
            assertEquals(c[3], screen.getString(screen.getResources().getIdentifier(c[3], "string", screen.getPackageName())),
                    error(screen, field));
        }
        idleUntil(() -> false, 20);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No case reached the backend, so the old password still stands.
        assertEquals("oldpass1", backend.user("941000003").getString("password"));
    }
}
