/*
 * Drives the end-of-trip invoice on the app's home activity against the backend fixture. Each test
 * ends a trip on the backend, opens the app and checks two things: what the invoice shows, and how
 * the live backend trip map changes after paying or rating. Stripe's outcome is chosen with
 * Stripe.setNextConfirmationStatus before the screen charges, and stripeAnswers lets the screen
 * receive it. The failed-payment dialog is found by its visible text, because the invoice can
 * reload behind a newer dialog. Fields put on the backend trip or user before openApp decide which
 * path the screen takes.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.BaseActivity;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.PaymentActivity;
import com.easy.customer.backend.Backend;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import production.easy.customer.R;

/** The invoice after the trip, its card charge, the other ways to pay, and the rating given on it. */
public class InvoiceFragmentTest extends EndOfTripTestBase {

    /**
     * Serves as the sign that the invoice has loaded, by waiting until the total view is both
     * visible and non-empty. It returns the total exactly as the screen formatted it, so callers
     * can compare it with a string from the same formatter.
     */
    private static String shownTotal(MainDrawerActivity home) {
        TextView total = home.findViewById(R.id.tvInvoiceTotal);
        assertTrue(waitFor(() -> total.getVisibility() == TextView.VISIBLE && total.getText().length() > 0));
        return total.getText().toString();
    }

    /**
     * The showing dialog with this text. The invoice reloads, behind its own progress dialog, when
     * the trip's socket reports a change, so the dialog asked for need not be the latest one.
     */
    private static Dialog showingDialogWith(String text) {
        // A one-element array lets the lambda record a match, since locals captured by a lambda
        // must be effectively final. The loop does not stop at the first hit, so if a reload has
        // shown a second matching dialog, the later one in the shown list is returned.
        Dialog[] found = new Dialog[1];
        assertTrue(text, waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(text)) found[0] = dialog;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void endedCardTripShowsTheComputedInvoiceAndAStripeSuccessPaysIt() {
        String tripId = startedTrip("933000001", 0);
        backend.endTrip(tripId);
        Backend.JsonMap trip = backend.trip(tripId);
        // This is set before openApp because the card charge starts once the invoice opens, and
        // stripeAnswers then hands the screen this status.
        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        MainDrawerActivity home = openApp();

        NumberFormat format = home.currencyHelper.getCurrencyFormat("ETB");
        // The expected text comes from the app's own ETB formatter, so the check does not depend
        // on the locale, the symbol or the decimal places.
        assertEquals(format.format(trip.getDouble("total")), shownTotal(home));
        stripeAnswers(home);
        // The backend trip map is read live, so polling it sees what the app reported. The whole
        // total must land in card_payment; the 0.001 tolerance allows for double rounding.
        assertTrue(waitFor(() -> trip.getInt("payment_status") == 1));
        assertEquals(trip.getDouble("total"), trip.getDouble("card_payment"), 0.001);

        home.findViewById(R.id.show_invoice_dialog).performClick();
        Dialog detail = showingDialogWith(trip.getString("invoice_number"));
        RecyclerView rcv = detail.findViewById(R.id.rcvInvoice);
        // Measuring the dialog's list and laying it out at an exact 1000 by 3000 pixels makes it
        // create and bind its rows, so visibleTexts can read the base price row and each fare
        // part.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1000, 3000);
        String rows = visibleTexts(rcv);
        assertTrue(rows, rows.contains(home.getString(R.string.text_base_price)));
        // Each fare part from the backend trip is expected in the same currency format as the
        // total.
        for (String part : new String[]{"distance_cost", "time_cost", "tax_fee"}) {
            assertTrue(rows, rows.contains(format.format(trip.getDouble(part))));
        }
    }

    @Test
    public void paymentStatusDecidesBetweenWaitingChargingAndTheFailedDialog() {
        String tripId = startedTrip("933000002", 0);
        backend.endTrip(tripId);
        Backend.JsonMap trip = backend.trip(tripId);
        // Status 0: the server is still charging the card, so the screen waits.
        trip.put("payment_status", 0);
        // With status 0 the processing dialog must show, and no activity may be started for a
        // result. peekNextStartedActivityForResult returning null checks that without consuming
        // anything.
        MainDrawerActivity waiting = openApp();
        shownTotal(waiting);
        showingDialogWith(waiting.getString(R.string.error_payment_processing));
        assertNull(shadowOf(waiting).peekNextStartedActivityForResult());

        // Status 2: the card is charged on opening; Stripe leaves it unpaid, so the failed dialog offers the other ways.
        trip.put("payment_status", 2);
        // A second openApp builds a new home activity on the same backend trip, which now has
        // status 2.
        MainDrawerActivity home = openApp();
        shownTotal(home);
        stripeAnswers(home);
        Dialog failed = showingDialogWith(home.getString(R.string.msg_payment_failed));
        // The rider does not use the wallet, so the third way is cash.
        assertEquals(home.getString(R.string.text_pay_by_cash), ((TextView) failed.findViewById(R.id.btnPayByCash)).getText().toString());

        // No new confirmation status is set before the retry, so stripeAnswers again leaves the
        // charge unpaid and the failed dialog must come back.
        failed.findViewById(R.id.btnRetryPayment).performClick();
        stripeAnswers(home);
        failed = showingDialogWith(home.getString(R.string.msg_payment_failed));

        failed.findViewById(R.id.btnAddCard).performClick();
        // Add card must start PaymentActivity for a result with is_from_invoice true. Answering it
        // with RESULT_CANCELED must bring the failed dialog back rather than leave the rider with
        // no way to pay.
        ShadowActivity.IntentForResult addCard = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), addCard.intent.getComponent().getClassName());
        assertTrue(addCard.intent.getBooleanExtra("is_from_invoice", false));
        shadowOf(home).receiveResult(addCard.intent, Activity.RESULT_CANCELED, new Intent());
        failed = showingDialogWith(home.getString(R.string.msg_payment_failed));

        // Here the third button settles the trip in cash. The message_code_109 toast shows,
        // payment_status becomes 1 and the whole total is booked as cash_payment.
        failed.findViewById(R.id.btnPayByCash).performClick();
        assertTrue(waitFor(() -> home.getString(R.string.message_code_109).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, trip.getInt("payment_status"));
        assertEquals(trip.getDouble("total"), trip.getDouble("cash_payment"), 0.001);
    }

    @Test
    public void withoutStripeOnTheServerPayingAgainLeavesNoSpinner() {
        // The key is saved so the finally block can put it back for later tests. The key is
        // emptied and the static Stripe client is cleared before the trip starts, so the app opens
        // without a Stripe client.
        String key = backend.settings.getString("stripe_publishable_key");
        backend.settings.put("stripe_publishable_key", "");
        BaseActivity.stripe = null;
        try {
            String tripId = startedTrip("933000005", 0);
            // The rider removed the card during the trip, so the first charge fails; then he adds one.
            backend.user("933000005").getList("cards").clear();
            backend.endTrip(tripId);
            MainDrawerActivity home = openApp();
            Dialog failed = showingDialogWith(home.getString(R.string.msg_payment_failed));
            backend.addCard("933000005", "4242");
            // Once a card exists the retry reaches the Stripe step. It must end with the
            // msg_stripe_not_added toast and no progress spinner left behind.
            failed.findViewById(R.id.btnRetryPayment).performClick();
            assertTrue(waitFor(() -> home.getString(R.string.msg_stripe_not_added).equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(spinnerShowing());
        } finally {
            backend.settings.put("stripe_publishable_key", key);
        }
    }

    @Test
    public void theInvoiceButtonDoesNothingWhileTheInvoiceHasNotLoaded() {
        String tripId = startedTrip("933000006", 1);
        backend.endTrip(tripId);
        // Home is built by hand instead of through openApp, so the server can be made unreachable
        // between the splash step and home. The location permission is granted first, and splash
        // returns the intent that home is built from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = splash();
        serverUnreachable();
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, next).setup().get();
        // After the failed load takes its spinner down, tapping the invoice button must not show
        // anything new: the latest dialog in the shadow list is expected to be not showing.
        assertTrue(waitFor(() -> !spinnerShowing()));
        home.findViewById(R.id.show_invoice_dialog).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRiderWhoUsesTheWalletIsOfferedTheWalletAfterAFailedCardPayment() {
        String tripId = startedTrip("933000004", 0);
        // During the trip the rider turns on "use wallet" in the cards screen; the wallet is empty.
        Intent cards = new Intent(app, PaymentActivity.class).putExtra("is_click_inside_drawer", true);
        // PaymentActivity is opened directly with is_click_inside_drawer set. The wallet amount is
        // awaited so that the switch is clicked only after the screen has loaded the rider's data,
        // and is_use_wallet turning 1 on the backend proves the change reached the server.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, cards).setup().get();
        assertTrue(waitFor(() -> ((TextView) payment.findViewById(R.id.tvWalletAmount)).length() > 0));
        payment.findViewById(R.id.switchWalletUsed).performClick();
        assertTrue(waitFor(() -> backend.user("933000004").getInt("is_use_wallet") == 1));
        backend.endTrip(tripId);
        Backend.JsonMap trip = backend.trip(tripId);
        MainDrawerActivity home = openApp();
        stripeAnswers(home);
        Dialog failed = showingDialogWith(home.getString(R.string.msg_payment_failed));
        // With the wallet in use, the same btnPayByCash view is relabelled to pay by wallet.
        assertEquals(home.getString(R.string.text_pay_by_wallet), ((TextView) failed.findViewById(R.id.btnPayByCash)).getText().toString());

        // The rider has topped up the wallet meanwhile: the third button pays from it.
        backend.user("933000004").put("wallet", 1000.0);
        // The balance was raised on the backend before the click, so the wallet charge can cover
        // the total. It must then set payment_status to 1 and book the whole total as
        // wallet_payment.
        failed.findViewById(R.id.btnPayByCash).performClick();
        assertTrue(waitFor(() -> trip.getInt("payment_status") == 1));
        assertEquals(trip.getDouble("total"), trip.getDouble("wallet_payment"), 0.001);
    }

    @Test
    public void fourStarsOnTheInvoiceRateTheDriverAndReturnToTheMap() {
        String tripId = startedTrip("933000003", 1);
        backend.endTrip(tripId);
        MainDrawerActivity home = openApp();
        shownTotal(home);

        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(4);
        // The bar's rating is set directly and then submitted. The backend must mark the provider
        // rated with user_rating 4, and home must swap to the fragment tagged MapFragmentApp with
        // its view created.
        home.findViewById(R.id.btn_submit).performClick();

        assertTrue(waitFor(() -> backend.trip(tripId).getInt("is_provider_rated") == 1));
        assertEquals(4.0, backend.trip(tripId).getDouble("user_rating"), 0.001);
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("MapFragmentApp").getView());
    }
}
