/*
 * Plays the booking flow on the home map. launchHome signs in, waits for the pickup address and
 * taps where-to. Each test then answers that started activity, which puts the map into request
 * mode with the city's vehicle types. A request is traced through the backend user's trip_id, and
 * the driver's side is played with backend calls such as acceptTrip, while the home activity's
 * progressDialog is watched as the waiting dialog. The field home holds the current activity;
 * restarts replace it, so helpers and lambdas read it afresh each time.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easy.customer.DestinationSelectionActivity;
import com.easy.customer.DestinationSelectionActivityTest;
import com.easy.customer.MainDrawerActivity;
import com.easy.customer.MainDrawerActivityTest;
import com.easy.customer.ScreenTestBase;
import com.easy.customer.ShadowPlacesGeocoder;
import com.easy.customer.backend.Backend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.util.SocketManager;
import production.easy.customer.R;

/** Booking a ride from the home map: where to, vehicle type, request, the waiting dialog, the driver accepting or the rider cancelling. */
@Config(shadows = ShadowPlacesGeocoder.class)
public class MapFragmentTest extends ScreenTestBase {

    /**
     * The live home activity. launchHome and restartWhileWaiting overwrite it, and the restart
     * helper finishes the old one first.
     */
    private MainDrawerActivity home;

    @Before
    public void device() {
        // This runs before each test, so the device state and the place suggestions are in place
        // before any activity is built.
        MainDrawerActivityTest.deviceAt(true);
        DestinationSelectionActivityTest.places();
    }

    private MainDrawerActivity launchHome(String phone) {
        signIn("+251", phone);
        home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The network is marked available only after setup. The pickup address must be known
        // before the where-to tap, so the helper idles until addressUtils has it.
        networkAvailable();
        assertTrue(idleUntil(() -> home.addressUtils.getPickupAddress() != null));
        home.findViewById(R.id.llWhereTo).performClick();
        return home;
    }

    /** The vehicle types of the pickup's city, once the map is back in request mode. */
    private RadioGroup requestMode(Intent whereTo) {
        // The result is delivered with null data, so the destination must already be held by home:
        // either the selection screen set it or the test put it on addressUtils.
        shadowOf(home).receiveResult(whereTo, DestinationSelectionActivity.RESULT_ADDRESS_SELECTED, null);
        assertEquals(View.GONE, home.findViewById(R.id.llWhereTo).getVisibility());
        RadioGroup types = home.findViewById(R.id.rgServiceTypes);
        // The pickup's city offers two vehicle types. The first test relies on child 1 being the
        // one labelled Comfort.
        assertTrue(idleUntil(() -> types.getChildCount() == 2));
        return types;
    }

    @Test
    public void requestedRideWaitsForADriverThenShowsTheTrip() {
        launchHome("935000001");
        // The intent that home started for where-to is reused to build the selection screen, so
        // that screen runs with the same extras home gave it.
        Intent whereTo = shadowOf(home).getNextStartedActivityForResult().intent;
        DestinationSelectionActivity where = Robolectric.buildActivity(DestinationSelectionActivity.class, whereTo).setup().get();
        idle();
        // Choosing the airport suggestion must finish the selection screen with
        // RESULT_ADDRESS_SELECTED, the same code that requestMode then feeds back to home.
        DestinationSelectionActivityTest.pickSuggestion(where.findViewById(R.id.acDestinationLocation), "airport");
        assertTrue(where.isFinishing());
        assertEquals(DestinationSelectionActivity.RESULT_ADDRESS_SELECTED, shadowOf(where).getResultCode());

        RadioGroup types = requestMode(whereTo);
        assertEquals("Comfort", ((RadioButton) types.getChildAt(1)).getText().toString());
        ((RadioButton) types.getChildAt(1)).setChecked(true);
        home.findViewById(R.id.btnRequestRide).performClick();
        Backend.JsonMap user = backend.user("935000001");
        // The user's trip_id stays empty until the request reaches the backend. Once it is set,
        // the trip must carry the chosen type and both addresses exactly.
        assertTrue(idleUntil(() -> !user.getString("trip_id").isEmpty()));
        Backend.JsonMap trip = backend.trip(user.getString("trip_id"));
        assertEquals("Comfort", trip.getString("type_name"));
        assertEquals("Bole Road 12, Addis Ababa", trip.getString("source_address"));
        assertEquals("Bole International Airport, Airport Road, Addis Ababa", trip.getString("destination_address"));
        // The socket must be connected as well as the dialog showing, so that the accept pushed
        // next reaches the app live.
        assertTrue(idleUntil(() -> home.progressDialog != null && home.progressDialog.isShowing() && SocketManager.getInstance().isConnected()));
        Dialog waiting = home.progressDialog;

        // Accepting with a newly registered driver must put in the fragment tagged tripFragment
        // and close the waiting dialog that was captured before.
        backend.acceptTrip(trip.getString("_id"), backend.registerDriver("Dawit", "Alemu", "+251", "931900001", "Vitz", "AA 1-1", 9.01, 38.76));
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("tripFragment") != null));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void cancelInTheWaitingDialogCancelsTheTripAndLeavesRequestMode() {
        launchHome("935000002");
        Intent whereTo = shadowOf(home).getNextStartedActivityForResult().intent;
        // The destination is set directly on addressUtils, skipping the selection screen, before
        // request mode is entered.
        home.addressUtils.setDestinationAddress("Piazza, Addis Ababa");
        home.addressUtils.setDestinationLatLng(new LatLng(9.0350, 38.7500));
        requestMode(whereTo);
        home.findViewById(R.id.btnRequestRide).performClick();
        Backend.JsonMap user = backend.user("935000002");
        assertTrue(idleUntil(() -> !user.getString("trip_id").isEmpty()));
        String tripId = user.getString("trip_id");
        assertTrue(idleUntil(() -> home.progressDialog != null && home.progressDialog.isShowing()));
        Dialog waiting = home.progressDialog;

        // Cancel must close the waiting dialog, set is_trip_cancelled to 1 on the backend, show
        // where-to again and hide the request panel.
        waiting.findViewById(R.id.btnCancelTrip).performClick();
        assertTrue(idleUntil(() -> !waiting.isShowing()));
        assertEquals(1, backend.trip(tripId).getInt("is_trip_cancelled"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llWhereTo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llRequestRide).getVisibility());
    }

    @Test
    public void aDoubleTapOnTheMapZoomsInOneLevel() {
        launchHome("935000004");
        View mapView = home.findViewById(R.id.mapView);
        // The GoogleMap is read from the MapView's mapController field by reflection, so the
        // camera zoom can be read before and after the taps.
        GoogleMap map = ReflectionHelpers.getField(mapView, "mapController");
        float zoom = map.getCameraPosition().zoom;
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each made of a down, a one-pixel move and an up within 60 ms at
        // nearly the same point, must count as a double tap. The zoom must rise by exactly one
        // level, checked within 0.001.
        for (long down : new long[]{t, t + 150}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 201, 300, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 201, 300, 0));
        }
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
    }

    /** The app starts again (splash screen, then home) while the rider's request waits: the waiting dialog is back. */
    private Dialog restartWhileWaiting() throws Exception {
        // The old home is finished, and restartApp plays the splash step. The new home is built
        // without an intent, so it must find the pending request itself and show the waiting
        // dialog again with the socket connected.
        if (home != null) home.finish();
        restartApp();
        home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        networkAvailable();
        assertTrue(idleUntil(() -> home.progressDialog != null && home.progressDialog.isShowing() && SocketManager.getInstance().isConnected()));
        return home.progressDialog;
    }

    @Test
    public void aRequestWaitingWhenTheAppStartsAgainCanBeCancelledOrAccepted() throws Exception {
        // Requests are booked on the backend directly rather than through the UI, so only the
        // restarted app can bring them onto the screen.
        String userId = startSignedIn("+251", "935000003");
        // This is the id of the first vehicle type in the first city, and it is used for all three
        // bookings.
        String typeId = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        String first = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road 12", 9.0350, 38.7500, "Piazza", 1);
        Dialog waiting = restartWhileWaiting();
        waiting.findViewById(R.id.btnCancelTrip).performClick();
        assertTrue(idleUntil(() -> !waiting.isShowing()));
        assertEquals(1, backend.trip(first).getInt("is_trip_cancelled"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llWhereTo).getVisibility());

        // A new booking after the cancel. This time the restarted app must hear a live accept and
        // switch to the trip fragment.
        String second = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road 12", 9.0350, 38.7500, "Piazza", 1);
        Dialog waitingAgain = restartWhileWaiting();
        backend.acceptTrip(second, backend.registerDriver("Dawit", "Alemu", "+251", "935900003", "Vitz", "AA 1-3", 9.01, 38.76));
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("tripFragment") != null));
        assertFalse(waitingAgain.isShowing());

        // A driver accepts after the splash screen read the user data and before the map's own look at the trip.
        otherDevice("cancelTrip", "user_id", userId, "token", session.getSessionToken(), "trip_id", second, "cancel_reason", "");
        // The second trip was cancelled first, so the third booking is the rider's only open
        // request when the app restarts.
        String third = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road 12", 9.0350, 38.7500, "Piazza", 1);
        home.finish();
        restartApp();
        // The accept happens after restartApp and before home is built. Home must therefore open
        // straight on the trip fragment, and once the socket connects, the arrival must update the
        // trip status text live.
        backend.acceptTrip(third, backend.registerDriver("Abebe", "Kebede", "+251", "935900004", "Vitz", "AA 1-4", 9.01, 38.76));
        home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        networkAvailable();
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("tripFragment") != null));
        assertTrue(idleUntil(() -> SocketManager.getInstance().isConnected()));
        backend.arrive(third);
        assertTrue(idleUntil(() -> home.getString(R.string.text_driver_is_arrived)
                .equals(((TextView) home.findViewById(R.id.tv_trip_status)).getText().toString())));
    }
}
