/*
 * Drives the destination-selection screen through typed searches, added and removed stop rows,
 * recent completed trips and the saved home address. Each test then checks what ends up in the
 * activity's address state and in the backend user. Searches resolve against the places registered
 * once for the class, and addresses for map positions come through ShadowPlacesGeocoder, whose
 * slow entry and latch let a test hold one answer back. Every test launches the screen through
 * launch, which waits until the pickup field is filled. The Before hook clears the singleton's
 * home and work addresses so that no test sees favourites left by another.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;
import com.easy.customer.models.datamodels.TripStopAddresses;
import com.easy.customer.models.singleton.AddressUtilsEasy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import production.easy.customer.R;

/** Where to: search with the Places stand-in, stops, recent trips, home and work addresses. */
@Config(shadows = ShadowPlacesGeocoder.class)
public class DestinationSelectionActivityTest extends ScreenTestBase {

    /**
     * Registered once for the whole class, both with country code ET, so that the queries piazza
     * and airport each find one place while blank text or zzqx finds none.
     */
    @BeforeClass
    public static void places() {
        PlacesClient.registerPlace("place-piazza", "Piazza", "Piazza, Addis Ababa", new LatLng(9.0350, 38.7500), "ET");
        PlacesClient.registerPlace("place-airport", "Bole International Airport", "Airport Road, Addis Ababa",
                new LatLng(8.9806, 38.7992), "ET");
    }

    /** Types into the field and taps the first suggestion of its dropdown. */
    public static void pickSuggestion(AutoCompleteTextView field, String typed) {
        // The field is focused before the text arrives, as it would be when a user types into it,
        // which tells the screen which field is being edited.
        field.requestFocus();
        field.setText(typed);
        // Waits until the asynchronous search fills the adapter; assertTrue fails the test if
        // idleUntil gives up first.
        assertTrue(idleUntil(() -> field.getAdapter().getCount() > 0));
        // The dropdown is shown explicitly and the looper idled so that the list popup exists
        // before its first row is clicked.
        field.showDropDown();
        idle();
        // Row 0 is the first suggestion, and idling afterwards lets the work behind the click
        // finish.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idle();
    }

    private DestinationSelectionActivity launch(Intent intent) {
        // Builds and fully sets up the activity, then reports the network as available. A filled
        // pickup field is the sign that the screen is ready for a test.
        DestinationSelectionActivity activity = Robolectric.buildActivity(DestinationSelectionActivity.class, intent).setup().get();
        networkAvailable();
        AutoCompleteTextView pickup = activity.findViewById(R.id.acPickupLocation);
        assertTrue(idleUntil(() -> pickup.getText().length() > 0));
        return activity;
    }

    @Before
    public void device() {
        // The AddressUtilsEasy singleton outlives any activity, so home and work addresses saved
        // by one test would otherwise appear in the next.
        MainDrawerActivityTest.deviceAt(true);
        AddressUtilsEasy.getInstance().clearHomeAddress();
        AddressUtilsEasy.getInstance().clearWorkAddress();
    }

    @Test
    public void stopAndDestinationFromSearchThenContinue() {
        signIn("+251", "932000001");
        // Multiple stops are allowed and the BUNDLE extra is set, so llTripStops holds a stop row
        // for the test to fill.
        session.setAllowMultipleStops(true);
        session.setMultipleStopCount(2);
        DestinationSelectionActivity activity = launch(new Intent(app, DestinationSelectionActivity.class).putExtra("BUNDLE", true));
        AutoCompleteTextView destination = activity.findViewById(R.id.acDestinationLocation);
        // Blank text and an unmatched query must both leave the adapter empty and the popup
        // closed. The bounded idleUntil, whose condition never holds, only lets any pending search
        // finish before the check.
        for (String typed : new String[]{"  ", "zzqx"}) {
            destination.requestFocus();
            destination.setText(typed);
            idleUntil(() -> false, 20);
            assertEquals(0, destination.getAdapter().getCount());
            assertFalse(destination.isPopupShowing());
        }

        LinearLayout stops = activity.findViewById(R.id.llTripStops);
        // The stop gets Piazza and the destination gets the airport, each through its first
        // suggestion.
        pickSuggestion(stops.getChildAt(0).findViewById(R.id.acStopLocation), "piazza");
        pickSuggestion(destination, "airport");
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnContinue).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(DestinationSelectionActivity.RESULT_ADDRESS_SELECTED, shadowOf(activity).getResultCode());
        TripStopAddresses stop = activity.addressUtils.getTripStopAddressesArrayList().get(0);
        // The stored stop address joins the place name and its address: Piazza plus "Piazza, Addis
        // Ababa" gives "Piazza, Piazza, Addis Ababa". The location is a latitude, longitude list.
        assertEquals("Piazza, Piazza, Addis Ababa", stop.getAddress());
        assertEquals(Arrays.asList(9.0350, 38.7500), stop.getLocation());
        // Unlike the stops, the destination is read back as a LatLng.
        assertEquals(new LatLng(8.9806, 38.7992), activity.addressUtils.getDestinationLatLng());
    }

    @Test
    public void stopRowsRemovedAndFilledKeepTheirOwnPlaces() {
        signIn("+251", "932000004");
        session.setAllowMultipleStops(true);
        session.setMultipleStopCount(3);
        AddressUtilsEasy saved = AddressUtilsEasy.getInstance();
        // A saved home with full text, trimmed text and coordinates 9.02, 38.78 lets the home
        // button fill a stop row later in the test.
        saved.setHomeAddress("Kazanchis 5, Addis Ababa");
        saved.setTrimmedHomeAddress("Kazanchis 5");
        saved.setHomeLatitude(9.02);
        saved.setHomeLongitude(38.78);
        DestinationSelectionActivity activity = launch(new Intent(app, DestinationSelectionActivity.class).putExtra("BUNDLE", true));
        LinearLayout stops = activity.findViewById(R.id.llTripStops);
        // Two taps on add stop give three rows, matching the count of 3 set above.
        activity.findViewById(R.id.ivAddStop).performClick();
        activity.findViewById(R.id.ivAddStop).performClick();

        // The cursor is put back in the third row, which stays there while the first row goes;
        // set location then opens the picker, and the first row left gets Piazza by search.
        stops.getChildAt(0).findViewById(R.id.acStopLocation).requestFocus();
        stops.getChildAt(2).findViewById(R.id.acStopLocation).requestFocus();
        // Clearing row 0 removes it, so three rows become two and the former third row moves to
        // index 1.
        stops.getChildAt(0).findViewById(R.id.ivClearStopTextMap).performClick();
        assertEquals(2, stops.getChildCount());
        activity.findViewById(R.id.llSetLocation).performClick();
        // The set-location dialog is dismissed without choosing anything, so the row keeps its
        // empty text for the search that follows.
        ShadowDialog.getLatestDialog().dismiss();
        pickSuggestion(stops.getChildAt(0).findViewById(R.id.acStopLocation), "piazza");

        // On the last row set location opens the picker, home fills the row, and then it goes.
        stops.getChildAt(1).findViewById(R.id.acStopLocation).requestFocus();
        activity.findViewById(R.id.llSetLocation).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.llHome).performClick();
        // Clearing the last row, which home had just filled, removes it, so the home address is
        // not kept as a stop.
        stops.getChildAt(1).findViewById(R.id.ivClearStopTextMap).performClick();
        pickSuggestion(activity.findViewById(R.id.acDestinationLocation), "airport");
        activity.findViewById(R.id.btnContinue).performClick();

        assertTrue(activity.isFinishing());
        // Only the Piazza row remains: one stop at 9.0350, 38.7500.
        assertEquals(1, activity.addressUtils.getTripStopAddressesArrayList().size());
        assertEquals(Arrays.asList(9.0350, 38.7500), activity.addressUtils.getTripStopAddressesArrayList().get(0).getLocation());
    }

    @Test
    public void recentCompletedTripsAreOfferedAndOneSetsTheDestination() {
        String userId = signIn("+251", "932000002");
        String typeId = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        // This trip runs through accept, arrive, start and end, so it becomes a completed trip to
        // Piazza.
        String done = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road 12", 9.0350, 38.7500, "Piazza, Addis Ababa", 1);
        String driver = backend.registerDriver("Hana", "Bekele", "+251", "932900002", "Vitz", "AA 1-2", 9.01, 38.76);
        backend.acceptTrip(done, driver);
        backend.arrive(done);
        backend.startTrip(done);
        backend.endTrip(done);
        // The second trip is booked to Merkato and then marked cancelled, so it must not be
        // offered.
        String cancelled = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road 12", 9.0, 38.8, "Merkato, Addis Ababa", 1);
        backend.trip(cancelled).put("is_trip_cancelled", 1);
        DestinationSelectionActivity activity = launch(new Intent(app, DestinationSelectionActivity.class));

        RecyclerView recent = activity.findViewById(R.id.recentTripRecyclerView);
        // Exactly one row appears, since the cancelled Merkato trip is left out. The completed
        // trip's "Piazza, Addis Ababa" is shown as a title line and an address line.
        assertTrue(idleUntil(() -> recent.getChildCount() == 1));
        assertEquals("Piazza\nAddis Ababa\n", visibleTexts(recent));
        // The destination field is focused before the row is tapped, and the tapped trip's address
        // lands in the destination.
        activity.findViewById(R.id.acDestinationLocation).requestFocus();
        recent.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("Piazza, Addis Ababa", activity.addressUtils.getDestinationAddress());
        assertEquals(new LatLng(9.0350, 38.7500), activity.addressUtils.getDestinationLatLng());
    }

    @Test
    public void homeIsPickedOnTheMapSavedAndAfterARestartAppliedAndDeleted() throws Exception {
        startSignedIn("+251", "932000003");
        // Registers the address returned for 9.0200, 38.7800, the second point the map is moved to
        // below.
        ShadowPlacesGeocoder.register("Kazanchis 5, Addis Ababa", "Ethiopia", "ET", 9.0200, 38.7800);
        DestinationSelectionActivity activity = launch(new Intent(app, DestinationSelectionActivity.class));
        TextView home = activity.findViewById(R.id.tvHomeAddress);
        // With no home saved, the row shows the add-home prompt.
        assertEquals(activity.getString(R.string.text_add_home), home.getText().toString());

        activity.findViewById(R.id.llHome).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView pinned = picker.findViewById(R.id.acFavAddress);
        // The picker dialog's field first fills with an address starting Bole Road 12, before any
        // drag.
        assertTrue(idleUntil(() -> pinned.getText().toString().startsWith("Bole Road 12")));
        // Two quick drags: the first stop's address comes back after the second's.
        ShadowPlacesGeocoder.slow = ShadowPlacesGeocoder.register("Arat Kilo 3, Addis Ababa", "Ethiopia", "ET", 9.0330, 38.7630);
        // The latch keeps the Arat Kilo answer back until it is counted down, so that answer
        // arrives after the later Kazanchis one.
        ShadowPlacesGeocoder.slowAnswers = new CountDownLatch(1);
        MapView map = picker.findViewById(R.id.favAddressMapView);
        for (LatLng at : new LatLng[]{new LatLng(9.0330, 38.7630), new LatLng(9.0200, 38.7800)}) {
            // Each camera move is idled so that its address request starts before the next move.
            map.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(at).zoom(17).build())));
            idle();
        }
        assertTrue(idleUntil(() -> pinned.getText().toString().startsWith("Kazanchis 5")));
        ShadowPlacesGeocoder.slowAnswers.countDown();
        // Once the held answer is released, the field must not switch to Arat Kilo within the
        // bounded wait. The screen keeps only the answer for the latest position.
        assertFalse(idleUntil(() -> pinned.getText().toString().startsWith("Arat Kilo"), 40));
        picker.findViewById(R.id.btnConfirmFavAddress).performClick();

        Backend.JsonMap user = backend.user("932000003");
        // Saving reaches the backend asynchronously, so the test waits for the user record's
        // home_address, then checks its latitude.
        assertTrue(idleUntil(() -> user.getString("home_address").equals("Kazanchis 5, Addis Ababa")));
        assertEquals(9.02, user.getDouble("home_latitude"), 1e-9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDeleteHome).getVisibility());
        String shown = home.getText().toString();
        activity.finish();

        // The home text shown before restartApp must be shown again by a new launch after it.
        restartApp();
        DestinationSelectionActivity restarted = launch(new Intent(app, DestinationSelectionActivity.class));
        assertEquals(shown, ((TextView) restarted.findViewById(R.id.tvHomeAddress)).getText().toString());
        // With the destination focused, tapping home fills the destination with the saved address
        // and point, then closes the screen.
        restarted.findViewById(R.id.acDestinationLocation).requestFocus();
        restarted.findViewById(R.id.llHome).performClick();
        assertTrue(restarted.isFinishing());
        assertEquals("Kazanchis 5, Addis Ababa", restarted.addressUtils.getDestinationAddress());
        assertEquals(new LatLng(9.0200, 38.7800), restarted.addressUtils.getDestinationLatLng());

        DestinationSelectionActivity again = launch(new Intent(app, DestinationSelectionActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvDeleteHome).getVisibility());
        // Deleting home empties home_address on the backend, brings back the add-home prompt and
        // hides the delete link.
        again.findViewById(R.id.tvDeleteHome).performClick();
        assertTrue(idleUntil(() -> user.getString("home_address").isEmpty()));
        assertEquals(again.getString(R.string.text_add_home), ((TextView) again.findViewById(R.id.tvHomeAddress)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.tvDeleteHome).getVisibility());
    }
}
