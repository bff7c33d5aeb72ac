/*
 * Checks the trip screen that a rider with an accepted trip sees. openAcceptedTrip books the trip
 * on the backend, has a new driver accept, opens home and waits for the driver's name. The tests
 * then change the trip on the backend or tap the screen, and poll until view text, dialogs,
 * toasts, started activities or backend records match. openAcceptedTrip sets the fields phone,
 * tripId, driverId and activity, and the small view helpers read them, so each test calls it
 * first. Dialogs are taken as the latest shown dialog that holds a given view. Backend settings,
 * gateways and city flags that a test changes are put back in finally blocks.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.easy.customer.BaseActivity;
import com.easy.customer.FcmMessagingService;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.MainDrawerActivityTest;
import com.easy.customer.PaystackPaymentActivity;
import com.easy.customer.ScreenTestBase;
import com.easy.customer.backend.Backend.JsonMap;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.messaging.RemoteMessage;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.AppConfig;
import app.util.SocketManager;
import production.easy.customer.R;

/**
 * The trip screen as a rider with an accepted trip sees it after the splash screen hands
 * over to home. The driver's side (accept, arrive, start, move, end) is played on the backend.
 */
public class TripFragmentTest extends ScreenTestBase {

    /**
     * This is the rider's sign-in number. openAcceptedTrip also builds the driver's phone and
     * plate from it, and addCard looks the rider up by it.
     */
    private String phone;
    private String tripId;
    private String driverId;
    private MainDrawerActivity activity;

    /**
     * Signs in, books from Meskel Square to Bole Airport (cash), lets a new driver accept (and
     * arrive), and starts the app on a device whose location is on at the pickup; the splash
     * screen opens home on the trip screen.
     */
    private void openAcceptedTrip(String phone, boolean driverArrived) {
        this.phone = phone;
        String userId = signIn("+251", phone);
        String economy = backend.cities.get(0).<JsonMap>getList("types").get(0).getString("_id");
        tripId = backend.bookTrip(userId, economy, 9.0108, 38.7613, "Meskel Square", 9.0300, 38.7800, "Bole Airport", 1);
        // The driver's phone is 93 followed by the rider's number without its first two digits,
        // and the plate takes the digits from index 4. For 922000001 that gives 93 + 2000001 =
        // 932000001 and AA 3-00001, which the first test checks.
        driverId = backend.registerDriver("Dawit", "Alemu", "+251", "93" + phone.substring(2), "Toyota Corolla",
                "AA 3-" + phone.substring(4), 9.0150, 38.7650);
        backend.acceptTrip(tripId, driverId);
        if (driverArrived) backend.arrive(tripId);
        // The device location is set at the pickup before home opens, so the screen starts with
        // the rider at the booking's source.
        MainDrawerActivityTest.locationAt(9.0108, 38.7613);
        activity = openHome();
        // The driver's name appearing shows that the trip fragment has bound the accepted trip,
        // which makes it safe to pause frame drawing afterwards.
        assertTrue(idleUntil(() -> text(R.id.tvDriverName).length() > 0));
        // The progress spinner animates for ever, so frames are drawn only as time passes (waitFor).
        ShadowChoreographer.setPaused(true);
    }

    private void addCard(boolean verified) {
        // The OTP test passes false so the card needs its code checked during payment; the other
        // tests pass true.
        backend.addCard(phone, "4242").put("verified", verified);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The dialog on top once it shows the given view (the progress spinner is a dialog too). */
    private static Dialog dialogWith(int viewId) {
        // Only the latest dialog is examined, so a matching dialog covered by a newer one is not
        // returned. The waitFor result is not asserted here; callers fail later when they use the
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String textsOf(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    private static boolean toastIs(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Cancel is expected before the trip starts, and SOS with ETA share after it, so tests pass
     * the pair that fits each stage.
     */
    private void assertButtons(boolean cancel, boolean sosAndEta) {
        assertEquals(cancel, visible(R.id.btnTripCancel));
        assertEquals(sosAndEta, visible(R.id.btnSos));
        assertEquals(sosAndEta, visible(R.id.ivEtaShare));
    }

    /** The screen's next start of the given activity for a result. */
    private ShadowActivity.IntentForResult startedForResult(Class<?> screen) {
        // Each poll takes the next activity started for a result out of the queue. Entries for
        // other classes are dropped along the way, and only a match for the given class is kept.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Stripe's confirmation page answers with the outcome the stand-in was given. */
    private void returnFromStripe() {
        ShadowActivity.IntentForResult relay = startedForResult(PaymentRelayActivity.class);
        // The relay's own intent is sent back as the result data with RESULT_OK. The payment
        // outcome comes from the status that Stripe was given earlier.
        shadowOf(activity).receiveResult(relay.intent, Activity.RESULT_OK, relay.intent);
    }

    private static void assertAt(double lat, double lng, Marker marker) {
        // The 1e-9 degree tolerance means the marker must sit on the backend coordinate itself,
        // not near it.
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void driverCardStatusRouteAndMarkerFollowTheSocket() {
        openAcceptedTrip("922000001", false);
        assertEquals("Dawit Alemu", text(R.id.tvDriverName));
        assertEquals("Toyota Corolla, White", text(R.id.tv_car_name_and_color));
        assertEquals("AA 3-00001", text(R.id.tv_plate_number));
        assertEquals(string(R.string.text_driver_accepted), text(R.id.tv_trip_status));
        assertButtons(true, false);
        assertFalse(visible(R.id.ll_wating_time));
        // The provider marker is read from the trip fragment by reflection. The same Marker object
        // is checked again after the driver moves.
        Marker driver = ReflectionHelpers.getField(fragment("tripFragment"), "providerMarker");
        assertAt(9.0150, 38.7650, driver);

        backend.arrive(tripId);
        assertTrue(waitFor(() -> text(R.id.tv_trip_status).equals(string(R.string.text_driver_is_arrived))));
        assertTrue(textsOf(dialogWith(R.id.btnOk)).contains(string(R.string.text_driver_arrvied)));
        // No stored route yet: the directions are asked for and the route is stored for next time.
        assertTrue(waitFor(() -> backend.trip(tripId).getString("google_path").contains("\"status\":\"OK\"")));
        // The route object is kept so that, once the trip starts, a different routeLine object
        // proves the stored route was drawn again.
        Object arrivalRoute = ReflectionHelpers.getField(fragment("tripFragment"), "routeLine");
        assertNotNull(arrivalRoute);

        backend.startTrip(tripId);
        assertTrue(waitFor(() -> text(R.id.tv_trip_status).equals(string(R.string.text_on_trip))));
        // The stored route is read back and drawn anew.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fragment("tripFragment"), "routeLine") != arrivalRoute));
        // The trip has run for 14 minutes when the driver's next location arrives.
        backend.trip(tripId).put("_started", System.currentTimeMillis() - 14 * 60000L);
        // The distance text must equal the backend's total_distance to two decimals in US format.
        // For example, 3.456 becomes 3.46 km. The elapsed time must read 14.00 mins.
        backend.moveDriver(driverId, 9.0200, 38.7700);
        double km = backend.trip(tripId).getDouble("total_distance");
        assertTrue(waitFor(() -> text(R.id.tv_total_distance).equals(String.format(Locale.US, "%.2f km", km))));
        assertEquals("14.00 mins", text(R.id.tv_elapsed_time));
        // The marker glides to the new place over 3 s once the location event is handled.
        assertTrue(waitFor(() -> driver.getPosition().latitude == 9.0200, 600));
        assertAt(9.0200, 38.7700, driver);
    }

    @Test
    public void aTripAnsweredBeforeTheMapIsReadyIsShownOnceItIs() {
        // The map's readiness is delayed by 1000 ms only while opening, and the delay is reset in
        // finally. The trip answer arriving first must still end in the trip fragment, with
        // CurrentTrip not marked cancelled.
        MapView.handOverDelayMillis = 1000;
        try {
            openAcceptedTrip("922000013", false);
        } finally {
            MapView.handOverDelayMillis = 0;
        }
        assertNotNull(fragment("tripFragment"));
        assertEquals(0, CurrentTrip.getInstance().getIsTripCanceled());
    }

    @Test
    public void aFirstTripFetchThatFailsTakesTheSpinnerDown() throws Exception {
        openAcceptedTrip("922000014", false);
        // After restartApp, frame drawing is paused again and the server is made unreachable
        // before home is built from the intent the splash started. The spinner must show, then
        // come down, while the trip fragment remains.
        restartApp();
        ShadowChoreographer.setPaused(true);
        serverUnreachable();
        activity = Robolectric.buildActivity(MainDrawerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(spinnerShowing());
        assertTrue(waitFor(() -> !spinnerShowing()));
        assertNotNull(fragment("tripFragment"));
    }

    @Test
    public void statusRulesOnOpeningAfterArrivalAndUpdatesByPushWhenTheSocketIsDown() {
        openAcceptedTrip("922000002", true);
        // Opening after the driver has arrived must show the arrived status, the arrival dialog,
        // cancel only, and the waiting-time panel instead of the trip time and distance panel.
        assertEquals(string(R.string.text_driver_is_arrived), text(R.id.tv_trip_status));
        assertTrue(textsOf(dialogWith(R.id.btnOk)).contains(string(R.string.text_driver_arrvied)));
        assertButtons(true, false);
        assertTrue(visible(R.id.ll_wating_time));
        assertFalse(visible(R.id.ll_trip_time_distance));

        // With the socket closed, the start and the end reach the app only through the pushes sent
        // after them. The end must open FeedbackFragment showing the driver's full name.
        SocketManager.getInstance().getSocket().close();
        backend.startTrip(tripId);
        push("206");
        assertTrue(waitFor(() -> text(R.id.tv_trip_status).equals(string(R.string.text_on_trip))));
        assertButtons(false, true);
        assertFalse(visible(R.id.ll_wating_time));
        assertTrue(visible(R.id.ll_trip_time_distance));

        backend.endTrip(tripId);
        push("209");
        assertTrue(waitFor(() -> fragment("FeedbackFragment") != null));
        assertTrue(waitFor(() -> text(R.id.tvDriverFullName).equals("Dawit Alemu")));
    }

    private static void push(String id) {
        // The FCM message carries only an id in its data and goes straight to the service's
        // onMessageReceived, so it needs no connection.
        Bundle data = new Bundle();
        data.putString("id", id);
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void paymentModeChangesAreStoredAndACardIsNeeded() {
        openAcceptedTrip("922000003", false);
        click(R.id.ivSelectPayment);
        // Without a card, choosing card is refused with the error_code_609 toast, and the trip
        // stays at payment_mode 1 with cash shown.
        dialogWith(R.id.tvPayByCard).findViewById(R.id.tvPayByCard).performClick();
        assertTrue(toastIs(string(R.string.error_code_609)));
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        assertEquals(1, backend.trip(tripId).getInt("payment_mode"));
        // The card button shows the card at once; the server's refusal puts cash back.
        click(R.id.ivBtnCard);
        assertEquals(string(R.string.text_card), text(R.id.tvSelectPayment));
        assertTrue(waitFor(() -> text(R.id.tvSelectPayment).equals(string(R.string.text_cash))));
        // After the refusal, CurrentTrip must hold mode 1 too, so the screen and the stored trip
        // agree.
        assertEquals(1, CurrentTrip.getInstance().getPaymentMode());

        // With a verified card both ways are stored: card gives payment_mode 0 and the card label,
        // and cash gives 1 and the cash label.
        addCard(true);
        click(R.id.ivSelectPayment);
        dialogWith(R.id.tvPayByCard).findViewById(R.id.tvPayByCard).performClick();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("payment_mode") == 0));
        assertTrue(waitFor(() -> text(R.id.tvSelectPayment).equals(string(R.string.text_card))));
        click(R.id.ivSelectPayment);
        dialogWith(R.id.tvPayByCash).findViewById(R.id.tvPayByCash).performClick();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("payment_mode") == 1));
        assertTrue(waitFor(() -> text(R.id.tvSelectPayment).equals(string(R.string.text_cash))));
    }

    @Test
    public void anInvalidPromoIsRefusedAndAValidOneIsAppliedAndRemoved() {
        openAcceptedTrip("922000004", false);
        click(R.id.ivBtnPromo);
        Dialog promo = dialogWith(R.id.etPromoCode);
        ((EditText) promo.findViewById(R.id.etPromoCode)).setText("NOSUCHCODE");
        // An unknown code gives the error_code_607 toast and leaves promo_id empty. The dialog
        // stays open, so the same one takes the valid code.
        promo.findViewById(R.id.btnPromoApply).performClick();
        assertTrue(toastIs(string(R.string.error_code_607)));
        assertEquals("", backend.trip(tripId).getString("promo_id"));

        ((EditText) promo.findViewById(R.id.etPromoCode)).setText("WELCOME10");
        promo.findViewById(R.id.btnPromoApply).performClick();
        // The promo button's own text shows the applied state. A second tap removes the promo,
        // bringing back the have-promo text and an empty promo_id.
        String applied = string(R.string.text_promo_applied) + " " + string(R.string.text_tap_to_remove);
        assertTrue(waitFor(() -> text(R.id.ivBtnPromo).equals(applied)));
        assertFalse(promo.isShowing());
        assertFalse(backend.trip(tripId).getString("promo_id").isEmpty());

        click(R.id.ivBtnPromo);
        assertTrue(waitFor(() -> text(R.id.ivBtnPromo).equals(string(R.string.text_have_promocode))));
        assertEquals("", backend.trip(tripId).getString("promo_id"));
    }

    @Test
    public void continuingPastThePromoVoidWarningStoresTheModeAndDropsThePromo() {
        // With is_promo_apply_for_card set to 0 for the city, choosing card while a promo is
        // applied asks for confirmation with msg_promo_void. Yes stores mode 0, clears promo_id
        // and resets both labels.
        backend.cities.get(0).put("is_promo_apply_for_card", 0);
        try {
            openAcceptedTrip("922000012", false);
            addCard(true);
            click(R.id.ivBtnPromo);
            Dialog promo = dialogWith(R.id.etPromoCode);
            ((EditText) promo.findViewById(R.id.etPromoCode)).setText("WELCOME10");
            promo.findViewById(R.id.btnPromoApply).performClick();
            assertTrue(waitFor(() -> !backend.trip(tripId).getString("promo_id").isEmpty() && !promo.isShowing()));

            click(R.id.ivSelectPayment);
            dialogWith(R.id.tvPayByCard).findViewById(R.id.tvPayByCard).performClick();
            Dialog confirm = dialogWith(R.id.btnYes);
            assertTrue(textsOf(confirm).contains(string(R.string.msg_promo_void)));
            confirm.findViewById(R.id.btnYes).performClick();
            assertTrue(waitFor(() -> backend.trip(tripId).getInt("payment_mode") == 0));
            assertTrue(waitFor(() -> backend.trip(tripId).getString("promo_id").isEmpty()));
            assertTrue(waitFor(() -> text(R.id.tvSelectPayment).equals(string(R.string.text_card))));
            assertTrue(waitFor(() -> text(R.id.ivBtnPromo).equals(string(R.string.text_have_promocode))));
        } finally {
            backend.cities.get(0).put("is_promo_apply_for_card", 1);
        }
    }

    @Test
    public void aNewDestinationPickedFromSuggestionsIsStoredAndRouted() {
        // The place is registered with the Places client before the app opens, so typing Edna
        // returns it as a suggestion.
        PlacesClient.registerPlace("edna-mall", "Edna Mall", "Edna Mall, Bole, Addis Ababa, Ethiopia", new LatLng(8.9950, 38.7890), "ET");
        openAcceptedTrip("922000005", true);
        // The arrival dialog is dismissed first, because it would be on top of the destination
        // picker's dialog.
        dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        click(R.id.tvDestinationAddress);
        Dialog picker = dialogWith(R.id.acFavAddress);
        AutoCompleteTextView search = picker.findViewById(R.id.acFavAddress);
        assertTrue(waitFor(() -> search.getAdapter() != null));
        search.requestFocus();
        search.setText("Edna");
        assertTrue(waitFor(() -> search.getAdapter().getCount() > 0));
        // A tap on the first suggestion: the field takes its full text and the dialog hears the click.
        Object first = search.getAdapter().getItem(0);
        search.setText(((Filterable) search.getAdapter()).getFilter().convertResultToString(first));
        // The item click is called with null views and position 0, after the field already holds
        // the suggestion's full text.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Polling a condition that is never true just lets the given span pass; its result is
        // ignored.
        waitFor(() -> false, 20); // the place's details arrive and the map moves there
        picker.findViewById(R.id.btnConfirmFavAddress).performClick();

        assertTrue(waitFor(() -> backend.trip(tripId).getString("destination_address").startsWith("Edna Mall")));
        // The stored destinationLocation must be the registered place's latitude and longitude, in
        // that order.
        assertEquals(Arrays.asList(8.9950, 38.7890), backend.trip(tripId).<Double>getList("destinationLocation"));
        assertTrue(waitFor(() -> text(R.id.tvDestinationAddress).contains("Edna Mall")));
        // The driver has arrived, so the route to the new destination is drawn and stored.
        assertTrue(waitFor(() -> backend.trip(tripId).getString("google_path").contains("8.995")));
    }

    @Test
    public void callingTheDriverGoesThroughTheServerWhenInAppCallingIsOnElseTheDialer() {
        // Call masking is on only while the app opens, yet the first tap still goes through the
        // server. The session must have kept the setting from opening, and the later
        // session.setTwilioCallMasking(false) changes that.
        backend.settings.put("twilio_call_masking", true);
        try {
            openAcceptedTrip("922000006", false);
        } finally {
            backend.settings.put("twilio_call_masking", false);
        }
        int before = backend.calls.size();
        click(R.id.btnCallDriver);
        // A masked call adds exactly one backend call record, for this trip and to the driver's
        // number built in openAcceptedTrip.
        assertTrue(waitFor(() -> backend.calls.size() == before + 1));
        JsonMap call = backend.calls.get(before);
        assertEquals(tripId, call.getString("trip_id"));
        assertEquals("+251932000006", call.getString("to"));
        assertTrue(textsOf(dialogWith(R.id.btnOk)).contains(string(R.string.text_call_message)));
        // The call button is disabled after the call and must be enabled again once the main
        // looper has run 5 seconds.
        assertFalse(activity.findViewById(R.id.btnCallDriver).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.btnCallDriver).isEnabled());

        session.setTwilioCallMasking(false);
        click(R.id.btnCallDriver);
        // The dial intent comes wrapped in a chooser under EXTRA_INTENT. The backend call count
        // stays at before + 1, so the dialer path never calls the server.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+251932000006", dial.getDataString());
        assertEquals(before + 1, backend.calls.size());
    }

    @Test
    public void theEtaIsSharedOnlyOnceTheTripHasStarted() {
        openAcceptedTrip("922000007", true);
        click(R.id.ivEtaShare);
        // Before the trip starts, sharing only shows the msg_share_et_after_trip_start toast.
        assertTrue(toastIs(string(R.string.msg_share_et_after_trip_start)));

        backend.startTrip(tripId);
        assertTrue(waitFor(() -> visible(R.id.ivEtaShare)));
        // Google's distance service can't be reached once; the button still shares afterwards.
        AppConfig.MAPS_BASE_URL = "http://127.0.0.1:1/";
        // The maps base URL points at a closed local port, so the distance request fails. The
        // spinner must still come down, and then the URL is put back to the backend.
        click(R.id.ivEtaShare);
        assertTrue(waitFor(() -> !spinnerShowing()));
        AppConfig.MAPS_BASE_URL = backend.baseUrl();
        // The driver is most of the way there: the time is counted from where he is (6 mins from the pickup).
        backend.moveDriver(driverId, 9.0250, 38.7750);
        double km = backend.trip(tripId).getDouble("total_distance");
        assertTrue(waitFor(() -> text(R.id.tv_total_distance).equals(String.format(Locale.US, "%.2f km", km))));
        // The shared text holds the destination to five decimals, the driver's name, the car with
        // its plate, and a minutes figure. The whole string is compared exactly.
        click(R.id.ivEtaShare);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I will reach 9.03000,38.78000, Addis Ababa, Ethiopia with an Easy driver ,Dawit Alemu ,"
                + "Toyota Corolla AA 3-00007 in 2 mins", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sosNeedsEmergencyContactsThenSendsTheLocationToThem() {
        openAcceptedTrip("922000008", false);
        // The location is moved away from the pickup, so the alert's map link must carry
        // 9.02,38.77.
        MainDrawerActivityTest.locationAt(9.0200, 38.7700);
        click(R.id.btnSos);
        assertTrue(toastIs(string(R.string.text_no_emergency_contact)));

        backend.user(phone).<JsonMap>getList("contacts").add(new JsonMap("_id", "contact_" + phone, "name", "Mum", "phone", "+251911777777",
                "is_always_share_ride_detail", 1));
        // The added contact is marked to always share, and it must be the only entry in the
        // alert's sent_to list.
        int before = backend.sosAlerts.size();
        click(R.id.btnSos);
        // With a contact present, SOS shows a countdown dialog. Yes sends one alert with the map
        // link and then shows the message_code_101 toast.
        Dialog countdown = dialogWith(R.id.btnYes);
        assertTrue(textsOf(countdown).contains(string(R.string.text_sos)));
        countdown.findViewById(R.id.btnYes).performClick();
        assertTrue(waitFor(() -> backend.sosAlerts.size() == before + 1));
        JsonMap alert = backend.sosAlerts.get(before);
        assertEquals("https://www.google.co.in/maps/place/9.02,38.77", alert.getString("map"));
        assertEquals(List.of("+251911777777"), alert.get("sent_to"));
        assertTrue(toastIs(string(R.string.message_code_101)));
    }

    /** Cancels after the driver arrived, which leaves the cancellation fee to pay. */
    private void cancelAfterArrival() {
        // The arrival dialog is dismissed, the first reason is chosen and the cancel is confirmed.
        // The wait on is_trip_cancelled ensures the fee flow has begun before the caller goes on.
        dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        click(R.id.btnTripCancel);
        Dialog reason = dialogWith(R.id.btnIamSure);
        reason.findViewById(R.id.rbReasonOne).performClick();
        reason.findViewById(R.id.btnIamSure).performClick();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("is_trip_cancelled") == 1));
    }

    @Test
    public void anUnpaidCancellationFeeIsPaidByCardAfterAFailedTry() {
        openAcceptedTrip("922000009", true);
        addCard(true);
        cancelAfterArrival();
        // The first relay returns without a success status, so the fee stays unpaid with
        // payment_status 0 and the failed dialog offers Yes. After Succeeded is set, a second
        // relay pays the total into card_payment, and home returns to the map.
        returnFromStripe();
        Dialog failed = dialogWith(R.id.btnYes);
        assertTrue(textsOf(failed).contains(string(R.string.text_payment_failed)));
        assertEquals(0, backend.trip(tripId).getInt("payment_status"));

        Stripe.setNextConfirmationStatus(StripeIntent.Status.Succeeded);
        failed.findViewById(R.id.btnYes).performClick();
        returnFromStripe();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("payment_status") == 1));
        assertEquals(backend.trip(tripId).getDouble("total"), backend.trip(tripId).getDouble("card_payment"), 0.001);
        assertTrue(waitFor(() -> fragment("MapFragmentApp") != null));
    }

    @Test
    public void withoutStripeOnTheServerTheCancellationFeeLeavesNoSpinner() {
        String key = backend.settings.getString("stripe_publishable_key");
        backend.settings.put("stripe_publishable_key", "");
        // The key stays empty only while the app opens, and the static client is cleared. Paying
        // the fee must then end with the msg_stripe_not_added toast and no spinner.
        BaseActivity.stripe = null;
        try {
            openAcceptedTrip("922000015", true);
        } finally {
            backend.settings.put("stripe_publishable_key", key);
        }
        addCard(true);
        cancelAfterArrival();
        assertTrue(toastIs(string(R.string.msg_stripe_not_added)));
        assertFalse(spinnerShowing());
    }

    @Test
    public void aCardThatNeedsItsCodeIsVerifiedInTheDialog() {
        // Gateway 0 becomes id 11, named Paystack, while the app opens. With an unverified card,
        // the fee asks for a value labelled otp, and entering the backend's last OTP for the rider
        // must pay.
        backend.gateways.set(0, new JsonMap("id", 11, "name", "Paystack"));
        try {
            openAcceptedTrip("922000010", true);
        } finally {
            backend.gateways.set(0, new JsonMap("id", 10, "name", "Stripe"));
        }
        addCard(false);
        cancelAfterArrival();
        Dialog verify = dialogWith(R.id.etVerifyValue);
        assertEquals("otp", ((TextView) verify.findViewById(R.id.tvDialogLabel)).getText().toString());
        ((EditText) verify.findViewById(R.id.etVerifyValue)).setText(backend.lastOtp(phone));
        verify.findViewById(R.id.btnVerify).performClick();
        assertTrue(waitFor(() -> backend.trip(tripId).getInt("payment_status") == 1));
        assertTrue(waitFor(() -> fragment("MapFragmentApp") != null));
    }

    @Test
    public void aWebFormGatewayOpensItsPaymentPage() {
        // Gateway 0 becomes id 12, named PayU, while the app opens. The fee must then open
        // PaystackPaymentActivity with payu_html pointing at this trip's charge.
        backend.gateways.set(0, new JsonMap("id", 12, "name", "PayU"));
        try {
            openAcceptedTrip("922000011", true);
        } finally {
            backend.gateways.set(0, new JsonMap("id", 10, "name", "Stripe"));
        }
        cancelAfterArrival();
        ShadowActivity.IntentForResult page = startedForResult(PaystackPaymentActivity.class);
        // The reference is the _id of the backend charge made for this trip. Completing it on the
        // backend must return success, and a RESULT_OK with no data must then bring home back to
        // the map.
        String reference = backend.charges.values().stream().filter(c -> c.getString("trip_id").equals(tripId)).findFirst().get().getString("_id");
        assertTrue(page.intent.getStringExtra("payu_html").contains("pay/" + reference));
        assertEquals("success", backend.completeGatewayPayment(reference, "4111 1111 1111 1111"));
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> fragment("MapFragmentApp") != null));
    }
}
