/*
 * Walks a new number through sign-up and checks the rules of each screen: OTP verification,
 * registration and the referral code. Codes reach the app when deliverSms takes the last SMS the
 * backend sent to a number and broadcasts it through the SMS Retriever action. In the full flow
 * each screen is opened from the intent the previous one started, so every step depends on the
 * backend's answer to the last one. That flow also logs out and signs back in with a code. The
 * other tests build their screens directly from hand-made intents and session values.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easy.customer.backend.Backend;
import com.easy.customer.models.datamodels.Country;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import production.easy.customer.R;

/** Verify the OTP, register, enter a referral code: a new number signs up. */
public class SignUpTest extends AccountTestBase {

    @Test
    public void newNumberVerifiesRegistersEntersReferralCodeAndSignsBackInWithACode() {
        backend.addUser("+251", "921000099", "secret12", "Referring", "Friend", "");
        String referrerCode = backend.user("921000099").getString("referral_code");
        // With user_sms set, continuing with a number leads to the OTP screen, both for the new
        // number and on the later sign-in.
        session.setUserSms(true);

        // Kept as a controller so the screen can be paused once the register screen covers it.
        ActivityController<OtpVerifyActivity> otp = Robolectric.buildActivity(OtpVerifyActivity.class, continueWith("921000001")).setup();
        // The OTP screen reads the code from the broadcast and verifies it, and the new number
        // then goes on to registration.
        deliverSms("+251", "921000001");
        RegisterActivity register = open(RegisterActivity.class, next(otp.get()));
        // Paused as Android would pause it when the next screen covers it, before another SMS is
        // delivered later.
        otp.pause();
        assertEquals("921000001", ((TextView) register.findViewById(R.id.etContactNumber)).getText().toString());
        type(register, R.id.etFirstName, "Hana");
        type(register, R.id.etLastName, "Girma");
        ((CheckBox) register.findViewById(R.id.cbTerms)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();

        ReferralEnterActivity referral = open(ReferralEnterActivity.class, next(register));
        // The referrer's own code, so the backend records the referrer's id as referred_by.
        type(referral, R.id.etReferralCode, referrerCode);
        referral.findViewById(R.id.btnReferralSubmit).performClick();

        // Signed in; a rider without the required documents is asked for them first.
        DocumentActivity documents = open(DocumentActivity.class, next(referral));
        Backend.JsonMap user = backend.user("921000001");
        assertEquals("Hana", user.getString("first_name"));
        assertEquals(user.getString("token"), session.getSessionToken());
        assertEquals(user.getString("_id"), session.getUserId());
        assertEquals(backend.user("921000099").getString("_id"), user.getString("referred_by"));

        // Logged out, the rider signs back in with a code, as the server sends codes by SMS (user_sms).
        documents.onBackPressed();
        // Confirming the back press logs out and leaves an empty session token.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals("", session.getSessionToken());
        OtpVerifyActivity again = open(OtpVerifyActivity.class, continueWith("921000001"));
        deliverSms("+251", "921000001");
        // An existing account signed in by code skips registration and lands on the documents
        // screen again.
        assertEquals(DocumentActivity.class.getName(), next(again).getComponent().getClassName());
        assertEquals(backend.user("921000001").getString("token"), session.getSessionToken());
    }

    @Test
    public void otpScreenShowsWrongTooManyAndExpiredAndResendsAfterFifteenSeconds() {
        OtpVerifyActivity otp = open(OtpVerifyActivity.class, continueWith("921000002"));
        TextView notice = otp.findViewById(R.id.tv_exp_or_many_attempt);
        TextView resend = otp.findViewById(R.id.tvResendCodeTime);
        // The code the backend sent. The wrong code is whichever of 0000 and 1111 differs from it:
        // for example 1111 when the code is 0000.
        String code = backend.lastOtp("921000002");
        String wrong = code.equals("0000") ? "1111" : "0000";

        // Three of the four digits: an incomplete code is not submitted, so no notice appears.
        type(otp, R.id.otp_view, wrong.substring(1));
        idleUntil(() -> false, 10);
        assertEquals(View.GONE, notice.getVisibility());
        type(otp, R.id.otp_view, wrong);
        assertTrue(idleUntil(() -> notice.getVisibility() == View.VISIBLE));
        assertEquals(otp.getString(R.string.msg_otp_wrong), notice.getText().toString());
        // Clearing the field first lets the same wrong code be typed and submitted again; by the
        // third wrong entry the notice turns to too many attempts.
        type(otp, R.id.otp_view, "");
        type(otp, R.id.otp_view, wrong);
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        type(otp, R.id.otp_view, "");
        type(otp, R.id.otp_view, wrong);
        assertTrue(idleUntil(() -> otp.getString(R.string.msg_to_many_otp_attempt).equals(notice.getText().toString())));

        assertFalse(resend.isEnabled());
        // Resend stays disabled for 15 seconds of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(resend.isEnabled());
        // An expiry of 0 makes the resent code expired on arrival; the finally block puts back 300
        // because later tests share the backend's settings.
        backend.settings.put("otp_expiry_seconds", 0);
        try {
            resend.performClick();
            assertTrue(idleUntil(() -> !code.equals(backend.lastOtp("921000002"))));
            // Sending restarts the resend timer, which disables the link again.
            idleUntil(() -> !resend.isEnabled());
            deliverSms("+251", "921000002");
            assertTrue(idleUntil(() -> otp.getString(R.string.msg_otp_expired).equals(notice.getText().toString())));
        } finally {
            backend.settings.put("otp_expiry_seconds", 300);
        }

        // Another 15 seconds enable resend again; with the normal expiry the new code is accepted,
        // and the unknown number goes on to registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        resend.performClick();
        idleUntil(() -> !resend.isEnabled());
        deliverSms("+251", "921000002");
        assertEquals(RegisterActivity.class.getName(), next(otp).getComponent().getClassName());
    }

    @Test
    public void registerNeedsTermsAndANameAndAValidEmailAndAVerifiedNumber() {
        // The OTP screen is opened only to take the country parcel from its intent.
        Intent intent = open(OtpVerifyActivity.class, continueWith("921000003")).getIntent();
        // The backend never issued this verified_token, so the server refuses the registration
        // even though is_verified is true.
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("phone", "921000003").putExtra("login_by", "manual")
                .putExtra("country", (Country) intent.getParcelableExtra("country"))
                .putExtra("verified_token", "not-from-the-server").putExtra("is_verified", true));
        View button = register.findViewById(R.id.btnRegister);
        // The register button stays disabled until the terms box is checked.
        assertFalse(button.isEnabled());
        ((CheckBox) register.findViewById(R.id.cbTerms)).setChecked(true);
        assertTrue(button.isEnabled());

        button.performClick();
        assertEquals(register.getString(R.string.msg_enter_name), error(register, R.id.etFirstName));
        type(register, R.id.etFirstName, "Hana");
        // With a first name present, the malformed email is the next field refused, and the
        // backend still gets no user.
        type(register, R.id.etRegisterEmailId, "hana@");
        button.performClick();
        assertEquals(register.getString(R.string.msg_enter_valid_email), error(register, R.id.etRegisterEmailId));
        assertNull(backend.user("921000003"));

        // A blank email passes the screen's checks, so this click reaches the server, which
        // answers that the number is not verified.
        type(register, R.id.etRegisterEmailId, "");
        button.performClick();
        assertTrue(idleUntil(() -> register.getString(R.string.phone_number_is_not_verified).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(backend.user("921000003"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void referralCodeIsRequiredAnUnknownOneIsRefusedAndSkipGoesHome() {
        // A signed-in account with its documents marked uploaded opens the referral screen
        // directly.
        String userId = backend.addUser("+251", "921000004", "secret12", "Abel", "Tadesse", "");
        session.setUserId(userId);
        session.setSessionToken(backend.session(userId));
        session.setIsDocumentUploaded(1);
        ReferralEnterActivity referral = open(ReferralEnterActivity.class, new Intent(app, ReferralEnterActivity.class));
        View notice = referral.findViewById(R.id.llInvalidReferral);

        referral.findViewById(R.id.btnReferralSubmit).performClick();
        // An empty code is refused on the field itself.
        assertEquals(referral.getString(R.string.error_referral), error(referral, R.id.etReferralCode));
        type(referral, R.id.etReferralCode, "NOSUCH1");
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        // The backend refuses the unknown code, and the invalid-referral notice shows.
        assertTrue(idleUntil(() -> notice.getVisibility() == View.VISIBLE));
        // A null token counts as empty: after the refusal the session holds no token, and
        // is_referral stays 0.
        assertEquals("", session.getSessionToken() == null ? "" : session.getSessionToken());
        assertEquals(0, backend.user("921000004").getInt("is_referral"));

        // Skipping marks the account as referred with no referrer, stores the backend's token and
        // opens the home screen.
        referral.findViewById(R.id.btnReferralSkip).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(referral).getComponent().getClassName());
        assertEquals(1, backend.user("921000004").getInt("is_referral"));
        assertEquals("", backend.user("921000004").getString("referred_by"));
        assertEquals(backend.user("921000004").getString("token"), session.getSessionToken());
    }

    @Test
    public void referralScreenTurnedWhileOpenStillSkipsWithTheSession() {
        String userId = backend.addUser("+251", "921000005", "secret12", "Abel", "Tadesse", "");
        session.setUserId(userId);
        session.setSessionToken(backend.session(userId));
        session.setIsDocumentUploaded(1);
        // recreate() destroys the screen and builds a new instance, as on a configuration change,
        // before the skip.
        ActivityController<ReferralEnterActivity> screen = Robolectric.buildActivity(ReferralEnterActivity.class,
                new Intent(app, ReferralEnterActivity.class)).setup().recreate();

        // screen.get() now returns the new instance, and skipping from it still stores the session
        // token.
        screen.get().findViewById(R.id.btnReferralSkip).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(screen.get()).getComponent().getClassName());
        assertEquals(backend.user("921000005").getString("token"), session.getSessionToken());
    }
}
