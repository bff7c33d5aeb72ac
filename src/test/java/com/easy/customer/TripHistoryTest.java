/*
 * Tests the trip history list and the trip detail screen against the test backend. Trips are
 * booked and pushed through their driver-side steps on the backend, or edited there directly,
 * before the activity is built. The history list is checked for one row per trip, with its date
 * heading, payment line and status. The detail screen is checked for its fare, route, destination
 * marker and invoice, and rating from it for what the backend then stores.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.TripHelper;

import com.easy.customer.backend.Backend;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import production.easy.customer.R;

/**
 * A 1200dp-high screen lets the RecyclerView lay out all five history rows at once; the wait for
 * five children counts only rows that have been laid out.
 */
@Config(qualifiers = "h1200dp")
public class TripHistoryTest extends ScreenTestBase {

    /**
     * The first vehicle type of the backend's first city; every trip in these tests is booked with
     * it.
     */
    private String economy() {
        return backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
    }

    /** A trip from Bole to the given place, driven to its end by the driver. */
    private String finishedTrip(String userId, String driverId, double lat, double lng, String to) {
        // Every trip starts at the same Bole Road pickup, and the final 1 books it as cash, as
        // EndOfTripTestBase's 0 card / 1 cash reads. The calls below follow the trip's order:
        // accept, arrive, start, move, end.
        String id = backend.bookTrip(userId, economy(), 9.0108, 38.7613, "Bole Road", lat, lng, to, 1);
        backend.acceptTrip(id, driverId);
        backend.arrive(id);
        backend.startTrip(id);
        // Moves the driver to the midpoint of pickup and drop-off while the trip runs; for Piazza
        // (9.03, 38.74) that is (9.0204, 38.75065).
        backend.moveDriver(driverId, (9.0108 + lat) / 2, (38.7613 + lng) / 2);
        backend.endTrip(id);
        return id;
    }

    /** A call to the backend's API with the signed-in user's session, as the app makes it. */
    private void post(String method, JSONObject body) throws Exception {
        // Mutates the caller's body with the session of the signed-in user, so signIn must have
        // run first.
        body.put("user_id", session.getUserId()).put("token", session.getSessionToken());
        // Runs synchronously on the test thread and closes the response unread, so only the
        // backend's resulting state tells whether the call worked.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + method)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().close();
    }

    /**
     * Reaches history as a rider would, through the drawer's menu item. It asserts the drawer
     * asked for TripHistoryActivity and then builds that activity from the same intent.
     */
    private TripHistoryActivity openHistoryFromDrawer() {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(TripHistoryActivity.class.getName(), next.getComponent().getClassName());
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class, next).setup().get();
        networkAvailable();
        return history;
    }

    @Test
    public void historyListsFinishedAndCancelledTripsWithTheirStatus() throws Exception {
        String userId = signIn("+251", "931000001");
        // Checks the empty state first, before this user has any trips.
        TripHistoryActivity empty = openHistoryFromDrawer();
        idleUntil(() -> empty.findViewById(R.id.tvNoItemHistory).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(empty.getWindow().getDecorView()).contains(empty.getString(R.string.text_no_trip_history)));

        String driverId = backend.registerDriver("Hana", "Alemu", "+251", "931900001", "Toyota Yaris", "AA 1-11111", 9.012, 38.76);
        finishedTrip(userId, driverId, 9.03, 38.74, "Piazza");
        String byCard = finishedTrip(userId, driverId, 9.00, 38.79, "Airport");
        // The Airport trip becomes a card trip, and its creation time moves back one day so that
        // it falls under the Yesterday heading. The time is written with the app's own TripHelper
        // ISO UTC format so the app can parse it.
        backend.trip(byCard).with("payment_mode", 0, "user_create_time", TripHelper.getInstance().isoUtcFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)));
        String cancelled = backend.bookTrip(userId, economy(), 9.0108, 38.7613, "Bole Road", 9.02, 38.75, "Mexico Square", 1);
        // Cancelled through the app's API with the rider's session, which gives the "Cancelled by
        // you" status.
        post("cancelTrip", new JSONObject().put("trip_id", cancelled).put("cancel_reason", "Changed my plans"));
        String byDriver = backend.bookTrip(userId, economy(), 9.0108, 38.7613, "Bole Road", 9.02, 38.75, "Merkato", 1);
        // Both cancel flags are set directly, with a fixed creation time that the list shows in
        // its day-ordinal date form.
        backend.trip(byDriver).with("is_trip_cancelled", 1, "is_trip_cancelled_by_provider", 1, "user_create_time", "2024-03-05T12:00:00.000Z");
        String byAdmin = backend.bookTrip(userId, economy(), 9.0108, 38.7613, "Bole Road", 9.02, 38.75, "Kazanchis", 1);
        // The cancel flag without the provider flag is shown as cancelled by admin.
        backend.trip(byAdmin).with("is_trip_cancelled", 1, "user_create_time", "2024-03-22T12:00:00.000Z");

        TripHistoryActivity history = openHistoryFromDrawer();
        RecyclerView list = history.findViewById(R.id.rcvTripHistory);
        // Five rows: two finished trips and three cancelled ones.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 5);
        // Each check below looks for consecutive texts joined by a newline, as visibleTexts
        // returns them.
        String shown = visibleTexts(list);
        assertTrue(shown, shown.contains("Mexico Square\nCancelled by you"));
        assertTrue(shown, shown.contains("Yesterday\n") && shown.contains("Airport\nPaid by card\nFinished"));
        assertTrue(shown, shown.contains("Today\n") && shown.contains("Piazza\nPaid by cash\nFinished"));
        assertTrue(shown, shown.contains("5th March 2024\n") && shown.contains("Merkato\nCancelled by driver"));
        assertTrue(shown, shown.contains("22nd March 2024\n") && shown.contains("Kazanchis\nCancelled by admin"));
        // Queued intents are cleared first, so a null afterwards shows that the tap on the first
        // row started nothing.
        shadowOf(history).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /** The detail screen a tap on the history's only (completed) row opens, loaded. */
    private TripHistoryDetailActivity openOnlyTripFromHistory() {
        // Precondition: the signed-in rider has exactly one trip, so the first row is the one to
        // open.
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        networkAvailable();
        RecyclerView list = history.findViewById(R.id.rcvTripHistory);
        idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        TripHistoryDetailActivity detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, next).setup().get();
        networkAvailable();
        TextView cost = detail.findViewById(R.id.tvHistoryDetailCost);
        // A non-empty cost text is the sign that the trip's details have loaded.
        idleUntil(() -> cost.getText().length() > 0);
        return detail;
    }

    @Test
    public void aCompletedTripShowsItsFareRouteAndInvoice() {
        String userId = signIn("+251", "931000002");
        String driverId = backend.registerDriver("Dawit", "Bekele", "+251", "931900002", "Toyota Corolla", "AA 1-22222", 9.012, 38.76);
        String tripId = finishedTrip(userId, driverId, 9.03, 38.74, "Piazza");
        TripHistoryDetailActivity detail = openOnlyTripFromHistory();

        // Formatted with two decimals in the US locale, so a total of 123.4 becomes "123.40"
        // whatever the default locale. The cost text is matched with endsWith because other text
        // comes before the number.
        String fare = String.format(java.util.Locale.US, "%.2f", backend.trip(tripId).getDouble("total"));
        String shown = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bole Road\n") && shown.contains("Piazza\n") && shown.contains("Dawit Bekele"));
        assertTrue(shown, ((TextView) detail.findViewById(R.id.tvHistoryDetailCost)).getText().toString().endsWith(fare));
        // The private route and destination marker are read by reflection, as the map itself can't
        // be inspected.
        PolylineOptions route = ReflectionHelpers.getField(detail, "routePolyline");
        assertEquals(3, route.getPoints().size());
        Marker to = ReflectionHelpers.getField(detail, "destinationMarker");
        // The marker sits on the drop-off given to finishedTrip.
        assertEquals(new LatLng(9.03, 38.74), to.getPosition());

        // The toolbar's right button opens the invoice dialog, whose total must match the same
        // fare.
        detail.findViewById(R.id.tvToolbarRightButton).performClick();
        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.tvInvoiceTotal);
        assertTrue(total.getText().toString().endsWith(fare));
    }

    @Test
    public void ratingAPastTripFromItsDetailIsStored() {
        String userId = signIn("+251", "931000003");
        String driverId = backend.registerDriver("Meron", "Haile", "+251", "931900003", "Hyundai i10", "AA 1-33333", 9.012, 38.76);
        String tripId = finishedTrip(userId, driverId, 9.00, 38.79, "Airport");
        TripHistoryDetailActivity detail = openOnlyTripFromHistory();

        View rate = detail.findViewById(R.id.llHistoryRate);
        // Opens the feedback dialog on which the rating and comment are entered.
        rate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        ((TextView) dialog.findViewById(R.id.etDialogComment)).setText("Calm driver");
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // The rate row is hidden once the rating is submitted, so waiting on it also waits for the
        // backend.
        idleUntil(() -> rate.getVisibility() == View.GONE);
        // Full screen and back: the rated trip offers no second rating.
        detail.findViewById(R.id.ivFullScreen).performClick();
        // Toggling full screen twice lays the screen out again, and the rate row must stay hidden
        // afterwards.
        detail.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(View.GONE, rate.getVisibility());

        // The backend stores the rated flag, the rating and the review, and the driver's rate
        // reads the same 4.0.
        assertEquals(1, backend.trip(tripId).getInt("is_provider_rated"));
        assertEquals(4.0, backend.trip(tripId).getDouble("user_rating"), 0);
        assertEquals("Calm driver", backend.trip(tripId).getString("user_review"));
        assertEquals(4.0, backend.driver(driverId).getDouble("rate"), 0);
        assertEquals(detail.getString(R.string.text_succesfully_rated), ShadowToast.getTextOfLatestToast());
    }
}
