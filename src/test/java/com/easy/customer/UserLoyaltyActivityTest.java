/*
 * Tests the loyalty screen against the test backend. Each test puts a rider and their points into
 * the backend, opens the activity and waits until the balance text shows the expected number. It
 * then works the transfer and top-up dialogs and checks both what the dialogs say and the balances
 * the backend stores. The helpers take ShadowDialog's latest dialog to be the one on screen, so
 * each step reads it right after the click that opens it.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.components.LoyaltyDialog;
import com.easy.customer.components.MobileCardsDialog;
import com.easy.customer.backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import production.easy.customer.R;

/** The loyalty screen's balance and referral progress, transfers to another customer and mobile cards. */
public class UserLoyaltyActivityTest extends ScreenTestBase {

    /**
     * The balance is written straight into the backend after sign-in. The session's phone length
     * bounds are set to 9–10 so that the nine-digit numbers these tests type fall inside them.
     */
    private String signInWithPoints(String countryCode, String phone, int points) {
        String id = signIn(countryCode, phone);
        backend.user(phone).put("loyalty_balance", points);
        session.setMinimumPhoneNumberLength(9);
        session.setMaximumPhoneNumberLength(10);
        return id;
    }

    /**
     * Fails the test if idleUntil gives up before the balance text equals the expected string.
     */
    private UserLoyaltyActivity open(String expectedBalance) {
        UserLoyaltyActivity activity = Robolectric.buildActivity(UserLoyaltyActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_loyalty_balance);
        assertTrue(idleUntil(() -> balance.getText().toString().equals(expectedBalance)));
        return activity;
    }

    /**
     * Waits for a showing dialog of the wanted class, so the cast after the wait can't fail.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        assertTrue(idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Waits for any showing dialog whose visible texts include the given text.
     */
    private static void assertDialogShows(String text) {
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
    }

    /**
     * Fills and submits the transfer dialog without waiting; callers check the result themselves.
     */
    private static void transfer(UserLoyaltyActivity activity, String phone, String points) {
        activity.findViewById(R.id.card_transfer_point).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContactNumber)).setText(phone);
        ((EditText) dialog.findViewById(R.id.edit_text_loyalty_points)).setText(points);
        dialog.findViewById(R.id.bt_submit).performClick();
    }

    @Test
    public void referredUserSeesBalanceReferralProgressAndPendingBonus() throws Exception {
        String referrer = backend.addUser("+251", "930430001", "secret12", "Ref", "Errer", "930430001@mail.example");
        String id = backend.addUser("+251", "930430002", "secret12", "New", "Rider", "930430002@mail.example");
        // The new rider applies the referrer's code through a direct API call, with is_skip 0 so
        // that the code is taken.
        otherDevice("applyReferralCode", "user_id", id, "token", backend.session(id), "referral_code",
                backend.users.get(referrer).getString("referral_code"), "is_skip", 0);
        backend.user("930430002").put("loyalty_balance", 7);
        // The session is set by hand rather than through signIn, so it uses the backend's token
        // for this rider.
        session.setUserId(id);
        session.setSessionToken(backend.user("930430002").getString("token"));

        UserLoyaltyActivity activity = open("7");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_referral_trip_remains).getVisibility());
        // The referral line is remaining_trip_text filled with "2" and "20.0", and the same 20.0
        // appears as the pending balance.
        assertEquals(activity.getString(R.string.remaining_trip_text, "2", "20.0"),
                ((TextView) activity.findViewById(R.id.tv_referral_bonus)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_pending_balance).getVisibility());
        assertEquals("20.0", ((TextView) activity.findViewById(R.id.tv_loyalty_pending_balance)).getText().toString());
        // Loading the screen also stores the balance in the session.
        assertEquals(7, session.getLoyaltyBalance());
    }

    @Test
    public void transferringTenPointsToANumberOfTheRidersCountryChangesBothBalances() {
        String receiver = backend.addUser("+254", "930440002", "secret12", "Receiving", "Rider", "930440002@mail.example");
        signInWithPoints("+254", "930440001", 100);
        UserLoyaltyActivity activity = open("100");

        // The number is typed without a country code, and the success message shows the rider's
        // +254 in front of it.
        transfer(activity, "930440002", "10");

        assertDialogShows(activity.getString(R.string.msg_loyalty_transfered_successfully, "10", "+254", "930440002"));
        // The balance shown drops from 100 to 90 without reopening the screen.
        assertEquals("90", ((TextView) activity.findViewById(R.id.tv_loyalty_balance)).getText().toString());
        // Switches the session to the receiver and reopens the screen, which must show the 10
        // points received.
        session.setUserId(receiver);
        session.setSessionToken(backend.session(receiver));
        open("10");
    }

    @Test
    public void fiftyPointsBecomeAMobileCardListedInTheHistory() {
        signInWithPoints("+251", "930450001", 120);
        UserLoyaltyActivity activity = open("120");

        activity.findViewById(R.id.card_convert_to_top_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.c50_card).performClick();
        // A confirmation alert comes between choosing the card and buying it.
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoyaltyDialog bought = shown(LoyaltyDialog.class);
        String code = ((TextView) bought.findViewById(R.id.tvLoyaltyCardCode)).getText().toString();
        assertEquals(activity.getString(R.string.birr_mobile_card, "50.0"),
                ((TextView) bought.findViewById(R.id.tvLoyaltyAmount)).getText().toString());
        // The code shown is the one the backend saved as the rider's first mobile card.
        assertEquals(code, backend.user("930450001").<Backend.JsonMap>getList("mobile_cards").get(0).getString("card_code"));
        // 120 - 50 = 70 points left.
        assertEquals("70", ((TextView) activity.findViewById(R.id.tv_loyalty_balance)).getText().toString());
        bought.findViewById(R.id.btnLoyaltyClose).performClick();

        activity.findViewById(R.id.mobile_card_history_card).performClick();
        RecyclerView cards = shown(MobileCardsDialog.class).findViewById(R.id.rcvMobileCards);
        idleUntil(() -> cards.getChildCount() == 1);
        View row = cards.getChildAt(0);
        TextView number = row.findViewById(R.id.mobcard_number_text_view);
        // The list masks the code: only its first half shows, padded with asterisks. A
        // 12-character code shows its first 6 characters, so stripping the asterisks leaves
        // exactly that half.
        assertEquals(code.substring(0, code.length() / 2), number.getText().toString().replace("*", ""));
        // The show/hide button reveals the full code.
        row.findViewById(R.id.show_hide_btn).performClick();
        assertEquals(code, number.getText().toString());
    }

    @Test
    public void transfersAndConversionsBeyondTheRulesAreRefused() {
        signInWithPoints("+251", "930460001", 60);
        backend.addUser("+251", "930460002", "secret12", "Other", "Rider", "930460002@mail.example");
        UserLoyaltyActivity activity = open("60");

        // 61 points against a balance of 60 is refused as insufficient.
        transfer(activity, "930460002", "61");
        assertDialogShows(activity.getString(R.string.insufficient_easy_bonus_balance));

        // An 11-digit amount gets the same insufficient-balance answer.
        transfer(activity, "930460002", "99999999999");
        assertDialogShows(activity.getString(R.string.insufficient_easy_bonus_balance));

        // An unknown number is refused with customer not found.
        transfer(activity, "930469999", "10");
        assertDialogShows(activity.getString(R.string.customer_not_found));

        // An amount of 9 is below the minimum of 10. It is refused on the field itself, with an
        // error ending in " 10", and no dialog opens.
        transfer(activity, "930460002", "9");
        assertEquals(activity.getString(R.string.msg_enter_loyalty_point_greater_than) + " 10",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_loyalty_points)).getError().toString());

        // The 100 card costs more than the 60 points held.
        activity.findViewById(R.id.card_convert_to_top_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.c100_card).performClick();
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDialogShows(activity.getString(R.string.insufficient_easy_bonus_balance));
        // After all these refusals neither rider's balance has moved.
        assertEquals(60, backend.user("930460001").getInt("loyalty_balance"));
        assertEquals(0, backend.user("930460002").getInt("loyalty_balance"));
    }
}
