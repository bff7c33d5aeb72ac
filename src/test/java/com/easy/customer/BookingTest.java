/*
 * Drives the bookings screens end to end against the backend the tests run against. A scheduled
 * trip is created by posting straight to createTrip, then reached from the drawer. It is then
 * listed, cancelled with a reason, shown on the detail map, or cancelled while the server is
 * unreachable. Sign-in, the backend, the session and the waiting helpers come from ScreenTestBase.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import production.easy.customer.R;

public class BookingTest extends ScreenTestBase {

    /** 5 March 2030, 10:00 UTC: 1:00 PM in Addis Ababa. */
    private static final long START = 1898935200000L;

    /** Books a ride from Bole to Piazza for START, as the app's createTrip call does for a scheduled trip; returns its id. */
    private String scheduleTrip() throws Exception {
        // The service type is the first type of the backend's first city; the coordinates and
        // addresses here are what the list and detail assertions check later.
        JSONObject body = new JSONObject().put("user_id", session.getUserId()).put("token", session.getSessionToken())
                .put("service_type_id", backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id"))
                .put("latitude", 9.0108).put("longitude", 38.7613).put("source_address", "Bole Road")
                .put("d_latitude", 9.03).put("d_longitude", 38.74).put("destination_address", "Piazza")
                .put("payment_mode", 1).put("is_schedule_trip", true).put("start_time", START);
        // The call runs synchronously on the test thread, so the trip exists before any screen
        // loads its list.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "createTrip")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().body().string();
        // The backend's reply carries the new trip's id, which is used to read the stored trip
        // back.
        return new JSONObject(reply).getString("trip_id");
    }

    /** The bookings screen as the drawer opens it, with its list loaded. */
    private BookingActivity openBookingsFromDrawer() {
        // Choosing the bookings menu item only records a started intent; the screen is then built
        // from that intent, so it gets whatever extras the drawer added.
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookings, 0);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), next.getComponent().getClassName());
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class, next).setup().get();
        RecyclerView list = bookings.findViewById(R.id.rcvBooking);
        // Rows appear only after the list request returns, so the test idles until one is bound;
        // the result is not asserted here.
        idleUntil(() -> list.getChildCount() > 0);
        return bookings;
    }

    @Test
    public void aScheduledTripIsListedAndCancelledWithAReason() throws Exception {
        signIn("+251", "936000001");
        BookingActivity none = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // Without trips there are no rows to wait for, so the adapter being set marks the end of
        // the load.
        idleUntil(() -> ((RecyclerView) none.findViewById(R.id.rcvBooking)).getAdapter() != null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoItemBooking).getVisibility());

        String tripId = scheduleTrip();
        BookingActivity bookings = openBookingsFromDrawer();
        RecyclerView list = bookings.findViewById(R.id.rcvBooking);
        // One row shows the start time with an ordinal day and in local time (three hours ahead of
        // the UTC instant in START), then the pickup address.
        assertEquals("5th March 2030\n1:00 PM\nBole Road\n", visibleTexts(list));

        list.getChildAt(0).findViewById(R.id.btnTripCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnIamSure).performClick();
        // Confirming with no reason picked is refused with a toast.
        assertEquals(bookings.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rbReasonTwo).performClick();
        dialog.findViewById(R.id.btnIamSure).performClick();
        // Once the cancel succeeds, the only row goes away and the list is hidden.
        idleUntil(() -> list.getVisibility() == View.GONE);

        // The backend stores the cancel flag, and the reason as the text of the chosen radio
        // button's string.
        assertEquals(1, backend.trip(tripId).getInt("is_trip_cancelled"));
        assertEquals(bookings.getString(R.string.text_cancel_reason_2), backend.trip(tripId).getString("cancel_reason"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bookings.findViewById(R.id.tvNoItemBooking).getVisibility());
    }

    @Test
    public void theSpinnerClosesWhenTheServerCannotBeReached() throws Exception {
        signIn("+251", "936000003");
        scheduleTrip();
        BookingActivity bookings = openBookingsFromDrawer();
        // The list has already loaded, so only the cancel and the reload below meet the failing
        // server.
        serverUnreachable();
        // The progress spinner animates for ever, so frames are drawn only as time passes (waitFor).
        ShadowChoreographer.setPaused(true);
        ((RecyclerView) bookings.findViewById(R.id.rcvBooking)).getChildAt(0).findViewById(R.id.btnTripCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbReasonOne).performClick();
        dialog.findViewById(R.id.btnIamSure).performClick();
        // The spinner shown for the cancel call must be dismissed when the call fails.
        assertTrue(waitFor(() -> !spinnerShowing()));

        // A fresh bookings screen shows the spinner while loading its list, and likewise drops it
        // when that load fails.
        Robolectric.buildActivity(BookingActivity.class).setup();
        assertTrue(spinnerShowing());
        assertTrue(waitFor(() -> !spinnerShowing()));
    }

    @Test
    public void aScheduledTripOpensOnTheMap() throws Exception {
        signIn("+251", "936000002");
        scheduleTrip();
        BookingActivity bookings = openBookingsFromDrawer();
        ((RecyclerView) bookings.findViewById(R.id.rcvBooking)).getChildAt(0).findViewById(R.id.llTripDetail).performClick();
        Intent next = shadowOf(bookings).getNextStartedActivity();
        assertEquals(BookingDetailActivity.class.getName(), next.getComponent().getClassName());

        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, next).setup().get();
        // The markers are private fields set after the trip details load, so the test reads them
        // by reflection and waits for the destination one.
        idleUntil(() -> ReflectionHelpers.getField(detail, "destinationMarker") != null);
        String shown = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bole Road\n") && shown.contains("Piazza\n"));
        // The markers sit at exactly the pickup and drop-off coordinates sent to createTrip.
        assertEquals(new LatLng(9.0108, 38.7613), ((Marker) ReflectionHelpers.getField(detail, "sourceMarker")).getPosition());
        assertEquals(new LatLng(9.03, 38.74), ((Marker) ReflectionHelpers.getField(detail, "destinationMarker")).getPosition());
    }
}
