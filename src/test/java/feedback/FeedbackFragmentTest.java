/*
 * Tests the feedback screen that replaces the trip screen once the driver ends the trip. Each test
 * starts a trip through EndOfTripTestBase and reopens the app on it. It ends the trip from the
 * backend only after the trip screen and its socket are up, then works rating, tip, favourite and
 * payment paths. A tip on a card trip goes through Stripe's confirmation, or, once the backend's
 * first gateway has been swapped, through a code dialog or a payment page. The tests check that
 * the tip is paid before the rating is sent, and that a rating which failed is sent again without
 * a second payment.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easy.customer.FavouriteDriverActivity;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.PaystackPaymentActivity;
import com.easy.customer.backend.Backend;
import com.easy.customer.components.VerifyPaymentDialog;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ApiConfig;
import app.util.SocketManager;
import production.easy.customer.R;

/** The feedback screen the trip screen opens when the driver ends the trip. */
public class FeedbackFragmentTest extends EndOfTripTestBase {

    /** The rider follows the trip on the trip screen until the driver ends it. */
    private MainDrawerActivity feedbackScreen(String tripId) {
        MainDrawerActivity home = openApp();
        // The trip screen shows the driver, and the driver's end reaches the app through the trip
        // socket, so it has to be connected first.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tripFragment") != null
                && visibleTexts(home.findViewById(R.id.contain_frame)).contains("Dawit Alemu") && SocketManager.getInstance().isConnected()));
        // Ending the trip before the socket is connected would leave the app unaware that it
        // ended.
        backend.endTrip(tripId);
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FeedbackFragment") != null));
        // The Done button can appear after the fragment, so the helper waits for it too.
        waitFor(() -> home.findViewById(R.id.btnFeedBackDone) != null);
        return home;
    }

    @Test
    public void ratingWithATipPaysTheTipThenRatesAndReturnsToTheMap() {
        // 0 makes this a card trip, so a tip can be paid.
        String tripId = startedTrip("934000001", 0);
        MainDrawerActivity home = feedbackScreen(tripId);
        assertTrue(visibleTexts(home.findViewById(R.id.contain_frame)).contains("Dawit Alemu"));
        Backend.JsonMap ended = backend.trip(tripId);
        assertTrue(ended.getDouble("total_distance") > 0 && ended.getDouble("total_time") > 0);
        // Distance and time are shown with two decimals in the US locale; a distance of 1.5 reads
        // "1.50 km".
        assertEquals(String.format(Locale.US, "%.2f km", ended.getDouble("total_distance")), ((TextView) home.findViewById(R.id.tvTripDistance)).getText().toString());
        assertEquals(String.format(Locale.US, "%.2f mins", ended.getDouble("total_time")), ((TextView) home.findViewById(R.id.tvTripTime)).getText().toString());

        // Done without a rating only shows a toast asking for one.
        home.findViewById(R.id.btnFeedBackDone).performClick();
        assertEquals(home.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());

        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) home.findViewById(R.id.etComment)).setText("Smooth ride");
        // The ten shortcut fills the tip field with "10".
        home.findViewById(R.id.tvTen).performClick();
        assertEquals("10", ((EditText) home.findViewById(R.id.etTip)).getText().toString());
        // Makes the next Stripe confirmation end Succeeded; stripeAnswers then returns the
        // confirmation screen's result to the app.
        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        home.findViewById(R.id.btnFeedBackDone).performClick();
        stripeAnswers(home);

        Backend.JsonMap trip = backend.trip(tripId);
        // Waits until the backend has the rating, which the app sends after the tip.
        assertTrue(waitFor(() -> trip.getInt("is_provider_rated") == 1));
        assertEquals(10.0, trip.getDouble("tip_amount"), 0.001);
        assertEquals(4.0, trip.getDouble("user_rating"), 0.001);
        assertEquals("Smooth ride", trip.getString("user_review"));
        // After rating, the app goes back to the map.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null));
    }

    @Test
    public void favouriteToggleAddsTheDriverToTheFavouritesListAndRemovesIt() {
        // 1 makes this a cash trip, which shows no tip section.
        String tripId = startedTrip("934000002", 1);
        String driverId = backend.trip(tripId).getString("confirmed_provider");
        MainDrawerActivity home = feedbackScreen(tripId);
        assertFalse("a cash trip offers no tip", home.findViewById(R.id.llTip).isShown());

        // The icon changes when the app has the backend's answer, so the wait is on the icon.
        ImageView icon = home.findViewById(R.id.ivFavourites);
        home.findViewById(R.id.llFavourite).performClick();
        // The wait is on the filled icon, which the app sets only after the backend has answered.
        assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_fill));
        assertTrue(backend.user("934000002").getList("favourites").contains(driverId));
        // The favourites screen, built fresh, lists the driver.
        Activity favourites = Robolectric.buildActivity(FavouriteDriverActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleTexts(favourites.findViewById(R.id.rcvFavouriteDriver)).contains("Dawit Alemu")));

        // A second tap removes the driver, and the icon goes back to its outline.
        home.findViewById(R.id.llFavourite).performClick();
        assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_strock));
        assertFalse(backend.user("934000002").getList("favourites").contains(driverId));
    }

    @Test
    public void theSpinnerGoesWhenTheTipPageIsLeftOrTheServerCannotBeReached() {
        String tripId = startedTrip("934000005", 0);
        MainDrawerActivity home = feedbackScreen(tripId);
        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(4);
        home.findViewById(R.id.tvTen).performClick();
        // A copy of the gateway list is kept so the finally block can restore it, even if an
        // assertion fails, for later tests.
        List<Backend.JsonMap> gateways = List.copyOf(backend.gateways);
        try {
            // The rider backs out of the web-form gateway's page.
            backend.gateways.set(0, new Backend.JsonMap("id", 12, "name", "PayU"));
            home.findViewById(R.id.btnFeedBackDone).performClick();
            assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        } finally {
            backend.gateways.clear();
            backend.gateways.addAll(gateways);
        }
        // Backing out of the page gives RESULT_CANCELED with no data. The spinner must go, and a
        // payment-cancelled toast must show.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> !spinnerShowing()));
        assertEquals(home.getString(R.string.error_payment_cancel), ShadowToast.getTextOfLatestToast());

        // Stripe takes the tip but the server can't be told of it, nor of the rating.
        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        // This time the first gateway is back to its original entry, so Done goes through Stripe's
        // confirmation.
        home.findViewById(R.id.btnFeedBackDone).performClick();
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        // The server is cut off before Stripe answers, so neither the tip nor the rating reaches
        // it. The spinner must still go away.
        serverUnreachable();
        stripeAnswers(home);
        assertTrue(waitFor(() -> !spinnerShowing()));
        assertEquals(0, backend.trip(tripId).getInt("is_provider_rated"));

        doneAgainRatesWithoutPaying(home, tripId);
    }

    /** With the connection back, Done sends the rating without paying the tip again. */
    private void doneAgainRatesWithoutPaying(MainDrawerActivity home, String tripId) {
        // Reloads the base URL from the app's settings, so calls reach the backend again.
        ApiConfig.updateBaseUrl(app);
        home.findViewById(R.id.btnFeedBackDone).performClick();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("is_provider_rated") == 1));
        // No Stripe screen or payment page is started, so the tip is not paid a second time.
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
    }

    /** Rated with a tip of 5: the tip is paid through the gateway's own step, then the rating is sent. */
    private MainDrawerActivity tipFiveAndRate(String tripId) {
        MainDrawerActivity home = feedbackScreen(tripId);
        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(5);
        home.findViewById(R.id.tvFive).performClick();
        home.findViewById(R.id.btnFeedBackDone).performClick();
        return home;
    }

    @Test
    public void aTipGatewayThatAsksForTheCodeFinishesBeforeTheRating() {
        List<Backend.JsonMap> gateways = List.copyOf(backend.gateways);
        try {
            // A saved-card gateway asks for the code sent to the rider's phone.
            backend.gateways.set(0, new Backend.JsonMap("id", 11, "name", "Paystack"));
            String tripId = startedTrip("934000003", 0);
            tipFiveAndRate(tripId);
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyPaymentDialog));
            Dialog verify = ShadowDialog.getLatestDialog();
            ((EditText) verify.findViewById(R.id.etVerifyValue)).setText(backend.lastOtp("934000003"));
            verify.findViewById(R.id.btnVerify).performClick();
            Backend.JsonMap trip = backend.trip(tripId);
            assertTrue(waitFor(() -> trip.getInt("is_provider_rated") == 1));
            // The tip of 5 is recorded along with the rating.
            assertEquals(5.0, trip.getDouble("tip_amount"), 0.001);
        } finally {
            backend.gateways.clear();
            backend.gateways.addAll(gateways);
        }
    }

    @Test
    public void aTipGatewayWithAPageFinishesBeforeTheRating() {
        List<Backend.JsonMap> gateways = List.copyOf(backend.gateways);
        try {
            // A web-form gateway opens its page; the rider pays there and comes back.
            backend.gateways.set(0, new Backend.JsonMap("id", 12, "name", "PayU"));
            String tripId = startedTrip("934000004", 0);
            MainDrawerActivity home = tipFiveAndRate(tripId);
            assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
            ShadowActivity.IntentForResult page = shadowOf(home).getNextStartedActivityForResult();
            // The page is always PaystackPaymentActivity, and the page's HTML arrives in the
            // payu_html extra.
            assertEquals(PaystackPaymentActivity.class.getName(), page.intent.getComponent().getClassName());
            // Takes the payment reference between "pay/" and the next quote; for …pay/abc123" it
            // captures abc123.
            Matcher reference = Pattern.compile("pay/([^\"]+)\"").matcher(page.intent.getStringExtra("payu_html"));
            assertTrue(reference.find());
            // Pays on the backend with that reference and a card number, as a rider would on the
            // page.
            assertEquals("success", backend.completeGatewayPayment(reference.group(1), "4242424242424242"));
            // The rating can't reach the server at first; Done then sends it without paying again.
            serverUnreachable();
            // Returns from the page while the server is cut off, so sending the rating fails and
            // the spinner must go away.
            shadowOf(home).receiveResult(page.intent, Activity.RESULT_OK, new Intent());
            assertTrue(waitFor(() -> !spinnerShowing()));
            doneAgainRatesWithoutPaying(home, tripId);
            // The tip stays 5, so it was paid once.
            assertEquals(5.0, backend.trip(tripId).getDouble("tip_amount"), 0.001);
        } finally {
            backend.gateways.clear();
            backend.gateways.addAll(gateways);
        }
    }
}
