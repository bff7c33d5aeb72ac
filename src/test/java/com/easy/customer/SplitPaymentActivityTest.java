/*
 * Covers split payment both from the rider who invites and from the invited friend, with both apps
 * running in this one process. openDuringTrip books and accepts a trip, stores its id and the
 * split limit in the session, and opens the screen. search and the row checks then drive the
 * invite list, while request reads the matching entry from the backend trip. Both riders share one
 * session store and the socket singleton, so a test swaps the user id and token in the session
 * before acting as the other rider.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;
import com.easy.customer.components.PaymentFailedDialog;
import com.easy.customer.components.PaymentModeDialog;
import com.easy.customer.models.datamodels.SplitPaymentRequest;
import com.easy.customer.models.singleton.CurrentTrip;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.SocketManager;
import production.easy.customer.R;

/**
 * During a trip the rider opens split payment from the trip screen, finds another customer by
 * phone and asks them to split the fare; the list follows the trip socket. The invited rider's app
 * asks how he pays his share and, once the trip has ended, has him pay it.
 */
public class SplitPaymentActivityTest extends ScreenTestBase {

    /**
     * Set by openDuringTrip or by the trip-screen test; request() reads the backend trip through
     * it.
     */
    private String tripId;
    /**
     * The invite list, set only by openDuringTrip; firstRowReads and the row clicks use it.
     */
    private RecyclerView users;
    /**
     * Kept so a test can drive the screen's lifecycle after setup, as
     * theScreenListensToItsTripOnceWhileOpen does.
     */
    private ActivityController<SplitPaymentActivity> screen;

    /** A rider on a trip the driver has accepted, with the split screen open. */
    private SplitPaymentActivity openDuringTrip(String phone, int maxUsers) {
        String rider = signIn("+251", phone);
        // The driver's phone is "8" plus the rider's phone, so each test gets a driver whose phone
        // differs from its rider's.
        String driver = backend.registerDriver("Split", "Driver" + phone, "+251", "8" + phone, "Toyota Vitz", "AA " + phone, 9.0120, 38.7600);
        // The first vehicle type of the backend's first city.
        String type = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        // The last argument is the payment mode; 1 is cash, as EndOfTripTestBase's startedTrip
        // uses it.
        tripId = backend.bookTrip(rider, type, 9.0108, 38.7613, "Bole", 9.0300, 38.7500, "Piassa", 1);
        backend.acceptTrip(tripId, driver);
        session.setTripId(tripId);
        // Caps how many riders can be invited. With 1, the search row hides after the first invite
        // (see searchErrorsMaximumDeclinedResendAndRemoval).
        session.setMaxSplitUser(maxUsers);
        screen = Robolectric.buildActivity(SplitPaymentActivity.class).setup();
        SplitPaymentActivity activity = screen.get();
        networkAvailable();
        users = activity.findViewById(R.id.rcvUser);
        return activity;
    }

    private void search(SplitPaymentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etSearchUser)).setText(text);
        activity.findViewById(R.id.btnSearchUser).performClick();
    }

    private boolean firstRowReads(String status) {
        // A row counts only if it exists, its status reads the given text and the status view is
        // visible.
        return users.getChildCount() > 0 && ((TextView) users.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString().equals(status)
                && users.getChildAt(0).findViewById(R.id.tvStatus).getVisibility() == View.VISIBLE;
    }

    private Backend.JsonMap request(String phone) {
        // Returns null when the trip has no entry for that phone; the removal check at the end of
        // the last test relies on this.
        for (Backend.JsonMap s : backend.trip(tripId).<Backend.JsonMap>getList("split_payment_users")) if (s.getString("phone").equals(phone)) return s;
        return null;
    }

    @Test
    public void theInvitedRiderChoosesCardAndPaysHisShareOnceTheTripEnds() {
        String friend = backend.addUser("+251", "930350002", "secret12", "Split", "Friend", "930350002@mail.example");
        backend.user("930350002").put("is_referral", 1);
        SplitPaymentActivity activity = openDuringTrip("930350001", 3);
        // Saved because friendStartsTheApp overwrites the session token with the friend's.
        String riderToken = session.getSessionToken();

        search(activity, "930350002");
        assertTrue(idleUntil(() -> users.getChildCount() == 1));
        assertEquals("Split Friend", ((TextView) users.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        users.getChildAt(0).findViewById(R.id.ivAction).performClick();
        assertTrue(idleUntil(() -> firstRowReads(activity.getString(R.string.text_waiting))));
        // Status 0 is the pending request that the row shows as waiting.
        assertEquals(0, request("930350002").getInt("status"));

        // The friend's copy of the app starts on a new device (nothing stored), holds the request and
        // its home asks how to pay the share, as the city where he is allows.
        String friendToken = backend.session(friend);
        // Clearing the session preferences makes the friend's app start as on a new device. The
        // base URL is cleared with them, which is why the next line sets it again.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().clear().commit();
        session.setBaseUrl(backend.baseUrl());
        MainDrawerActivityTest.locationAt(9.0108, 38.7613);
        friendStartsTheApp(friend, friendToken);
        // Opening home loaded the pending request into the CurrentTrip singleton, still with
        // status 0.
        SplitPaymentRequest seen = CurrentTrip.getInstance().getSplitPaymentRequest();
        assertEquals("Test", seen.getFirstName());
        assertEquals(0, seen.getStatus());
        // The payment-mode dialog is looked for only once the socket is connected.
        assertTrue(idleUntil(() -> SocketManager.getInstance().isConnected()));
        Dialog modes = showing(PaymentModeDialog.class);
        // Cash is offered because the city allows it; choosing card then sends payment mode "0".
        assertTrue(modes.findViewById(R.id.tvPayByCash).isShown());
        modes.findViewById(R.id.tvPayByCard).performClick();

        // The rider's list follows the trip socket (the rider's session is back in this one process).
        session.setUserId(backend.trip(tripId).getString("user_id"));
        session.setSessionToken(riderToken);
        session.setTripId(tripId);
        assertTrue(idleUntil(() -> firstRowReads(activity.getString(R.string.text_accepted))));
        // The backend stores payment_mode as a string; "0" is card.
        assertEquals("0", request("930350002").getString("payment_mode"));

        // After the trip, the friend's app asks him to pay his card share; Stripe confirms it.
        backend.arrive(tripId);
        backend.startTrip(tripId);
        backend.endTrip(tripId);
        // 2 marks the friend's share as unpaid once the trip ends; it becomes 1 after Stripe
        // confirms below.
        assertEquals(2, request("930350002").getInt("payment_status"));
        MainDrawerActivity home = friendStartsTheApp(friend, friendToken);
        Dialog pay = showing(PaymentFailedDialog.class);
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains(home.getString(R.string.PUSH_MESSAGE_243)));
        // Without a saved card the server refuses, and says why.
        pay.findViewById(R.id.btnRetryPayment).performClick();
        assertTrue(idleUntil(() -> home.getString(R.string.error_code_609).equals(ShadowToast.getTextOfLatestToast())));
        pay = showing(PaymentFailedDialog.class);
        backend.addCard("930350002", "4242");
        // The next Stripe confirmation reports Succeeded, so the app starts PaymentRelayActivity
        // for a result.
        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        pay.findViewById(R.id.btnRetryPayment).performClick();
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult relay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaymentRelayActivity.class.getName(), relay.intent.getComponent().getClassName());
        // Hands the relay's own intent back as RESULT_OK, which lets the app finish the payment.
        shadowOf(home).receiveResult(relay.intent, Activity.RESULT_OK, relay.intent);
        assertTrue(idleUntil(() -> request("930350002").getInt("payment_status") == 1));
        // The trip's card payment equals the friend's share total.
        assertEquals(request("930350002").getDouble("total"), backend.trip(tripId).getDouble("card_payment"), 0.001);
    }

    /** The invited friend's copy of the app starts (splash, then home) in this process. */
    private MainDrawerActivity friendStartsTheApp(String friend, String friendToken) {
        session.setUserId(friend);
        session.setSessionToken(friendToken);
        // Clears the rider's trip id, which shares this session store, before the friend's home
        // opens.
        session.setTripId("");
        session.setIsDocumentUploaded(1);
        return openHome();
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        // A one-slot array because the lambda cannot assign a local variable. Every shown dialog
        // is scanned, so the last matching one that is showing wins, and the class's simple name
        // is the assertion message on timeout.
        Dialog[] found = new Dialog[1];
        assertTrue(type.getSimpleName(), idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (type.isInstance(dialog) && dialog.isShowing()) found[0] = dialog;
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void theTripScreenOpensSplitPaymentWhileTheCityAllowsIt() {
        String rider = signIn("+251", "930352001");
        String driver = backend.registerDriver("Split", "Owner", "+251", "830352001", "Toyota Vitz", "AA 30352", 9.0120, 38.7600);
        String type = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        tripId = backend.bookTrip(rider, type, 9.0108, 38.7613, "Bole", 9.0300, 38.7500, "Piassa", 1);
        backend.acceptTrip(tripId, driver);
        MainDrawerActivityTest.locationAt(9.0108, 38.7613);
        MainDrawerActivity home = openHome();
        assertTrue(idleUntil(() -> home.findViewById(R.id.tvSplitPayment) != null && home.findViewById(R.id.tvSplitPayment).isShown()));
        // The progress spinner animates for ever, so frames are drawn only as time passes (waitFor).
        ShadowChoreographer.setPaused(true);
        home.findViewById(R.id.tvSplitPayment).performClick();
        assertEquals(SplitPaymentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Where the city's setting is off, the next look at the trip hides the control.
        session.setSplitPayment(false);
        backend.arrive(tripId);
        assertTrue(waitFor(() -> !home.findViewById(R.id.tvSplitPayment).isShown()));
    }

    @Test
    public void theScreenListensToItsTripOnceWhileOpen() {
        openDuringTrip("930353001", 3);
        // The socket room for the trip is its id wrapped in single quotes.
        String room = "'" + tripId + "'";
        // Two pause and resume cycles must still leave exactly one listener, so resuming never
        // stacks listeners; destroy must remove it.
        screen.pause().resume().pause().resume();
        assertEquals(1, SocketManager.getInstance().getSocket().listeners(room).size());
        screen.pause().stop().destroy();
        assertEquals(0, SocketManager.getInstance().getSocket().listeners(room).size());
    }

    @Test
    public void searchErrorsMaximumDeclinedResendAndRemoval() throws Exception {
        String friend = backend.addUser("+251", "930351002", "secret12", "Other", "Friend", "930351002@mail.example");
        SplitPaymentActivity activity = openDuringTrip("930351001", 1);

        // An unknown number gets error 1109; searching the rider's own number, next, gets 604, and
        // neither search adds a row.
        search(activity, "930359999");
        assertTrue(idleUntil(() -> activity.getString(R.string.error_code_1109).equals(ShadowToast.getTextOfLatestToast())));
        search(activity, "930351001");
        assertTrue(idleUntil(() -> activity.getString(R.string.error_code_604).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, users.getChildCount());

        // The friend is found by email as well as by phone.
        search(activity, "930351002@mail.example");
        assertTrue(idleUntil(() -> users.getChildCount() == 1));
        users.getChildAt(0).findViewById(R.id.ivAction).performClick();
        assertTrue(idleUntil(() -> firstRowReads(activity.getString(R.string.text_waiting))));
        // With a limit of 1 the search row hides after one invite, and the note states the limit.
        assertEquals(View.GONE, activity.findViewById(R.id.llSearch).getVisibility());
        assertEquals(activity.getString(R.string.text_note_you_can_add_maximum_users, 1),
                ((TextView) activity.findViewById(R.id.tvNote)).getText().toString());

        assertTrue(idleUntil(() -> SocketManager.getInstance().isConnected()));
        // Acts as the friend's device, answering with status 2 (declined), which the row shows as
        // a resend action.
        otherDevice("respondSplitPaymentRequest", "user_id", friend, "token", backend.session(friend), "trip_id", tripId, "status", 2);
        assertTrue(idleUntil(() -> firstRowReads(activity.getString(R.string.text_resend))));
        // Tapping the resend status sends the request again, so the backend status goes back to 0.
        users.getChildAt(0).findViewById(R.id.tvStatus).performClick();
        assertTrue(idleUntil(() -> firstRowReads(activity.getString(R.string.text_waiting))));
        assertEquals(0, request("930351002").getInt("status"));

        // The action icon now removes the invite; the row disappears and the backend entry is
        // gone.
        users.getChildAt(0).findViewById(R.id.ivAction).performClick();
        assertTrue(idleUntil(() -> users.getChildCount() == 0));
        assertNull(request("930351002"));
    }
}
