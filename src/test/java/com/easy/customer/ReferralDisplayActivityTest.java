/*
 * Checks the referral screen. A user is signed in and their backend referral code is copied to the
 * session. A second user applies that code straight against the backend before the screen opens.
 * The test then checks the shown credit and code, and that sharing starts a chooser carrying a
 * text with the code.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.easy.customer.models.singleton.CurrentTrip;

import org.junit.Test;
import org.robolectric.Robolectric;

import production.easy.customer.R;

/** The referral screen shows the user's code and the credit earned by it, and shares the code. */
public class ReferralDisplayActivityTest extends ScreenTestBase {

    @Test
    public void codeSharedAndAFriendsSignUpWithItShowsAsCredit() throws Exception {
        signIn("+251", "930410001");
        String code = backend.user("930410001").getString("referral_code");
        session.setReferralCode(code);
        // The currency code set here is the suffix of the credit text, e.g. 25.0 becomes "25.0
        // ETB".
        CurrentTrip.getInstance().setCurrencyCode("ETB");
        String friend = backend.addUser("+251", "930410002", "secret12", "Friend", "One", "930410002@mail.example");
        // The friend's call goes over a plain client, as their own device would, so the credit
        // exists before this screen asks for it.
        otherDevice("applyReferralCode", "user_id", friend, "token", backend.session(friend), "referral_code", code, "is_skip", 0);

        ReferralDisplayActivity activity = Robolectric.buildActivity(ReferralDisplayActivity.class).setup().get();
        networkAvailable();
        TextView credit = activity.findViewById(R.id.tvUserReferralCradit);
        // The credit view stays empty until the screen's call is answered.
        assertTrue(idleUntil(() -> credit.getText().length() > 0));
        assertEquals("25.0 ETB", credit.getText().toString());
        assertEquals(code, ((TextView) activity.findViewById(R.id.tvUserReferralCode)).getText().toString());

        activity.findViewById(R.id.btnShareReferralCode).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser's extra. Its text joins app name, message and
        // code with single spaces.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_name) + " " + activity.getString(R.string.msg_my_referral_code_is) + " " + code,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
