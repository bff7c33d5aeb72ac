/*
 * Tests FcmMessagingService by building RemoteMessage bundles, passing them to onMessageReceived,
 * and then reading posted notifications, local and global broadcasts, started activities and the
 * session. In one test the socket's listeners are removed, so only the push can move the trip
 * screen to arrived. Another test walks a table of message ids, each of which must send exactly
 * one broadcast and, except for 240, post one notification with its PUSH_MESSAGE text. The last
 * tests cover sending a new token only while signed in, and signing out with a cleared session
 * when the server reports an ended session.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.easy.customer.backend.Backend;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.SocketManager;
import production.easy.customer.R;

/** Push messages, delivered as Play services does, and the forced sign-out when a session has ended. */
public class FcmMessagingServiceTest extends ScreenTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the data a push carries: a sender, the optional id, and extraParam split-7, which
     * some broadcasts must pass on. A null id leaves the key out, and idling afterwards lets the
     * handling finish.
     */
    private static void push(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        if (id != null) bundle.putString("id", id);
        bundle.putString("extraParam", "split-7");
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    private static String text(Notification notification) {
        // Reads the notification's EXTRA_TEXT, the message line that is compared with the expected
        // strings.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void driverArrivedPushPostsNotificationAndTripScreenShowsArrival() {
        String userId = signIn("+251", "912160001");
        String typeId = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        // A trip accepted by a driver, so the home screen opens on the trip fragment showing the
        // driver's name.
        String tripId = backend.bookTrip(userId, typeId, 9.0108, 38.7613, "Bole Road", 9.02, 38.75, "Piassa", 1);
        backend.acceptTrip(tripId, backend.registerDriver("Dawit", "Alemu", "+251", "912169001", "Toyota Yaris", "AA 1-0001", 9.011, 38.762));
        MainDrawerActivity home = openHome();
        Fragment trip = home.getSupportFragmentManager().findFragmentByTag("tripFragment");
        assertTrue(idleUntil(() -> visibleTexts(trip.getView()).contains("Dawit")));
        TextView status = trip.getView().findViewById(R.id.tv_trip_status);
        String arrived = home.getString(R.string.text_driver_is_arrived);
        assertNotEquals(arrived, status.getText().toString());

        // The socket's trip event is missed, so the push is what tells the app that the driver arrived.
        SocketManager.getInstance().getSocket().off();
        // The backend marks the arrival while the socket has no listeners. The bounded wait then
        // confirms that the status has not changed.
        backend.arrive(tripId);
        idleUntil(() -> false, 20);
        assertNotEquals(arrived, status.getText().toString());
        push("204");

        // After the push the status reads arrived, and notification 2688 is posted on channel
        // easyUser2022, named Trip Status. Its content intent ends with SplashScreenActivity.
        assertTrue(idleUntil(() -> arrived.equals(status.getText().toString())));
        Notification notification = shadowOf(notifications()).getNotification(2688);
        assertEquals(home.getString(R.string.PUSH_MESSAGE_204), text(notification));
        assertEquals("easyUser2022", notification.getChannelId());
        assertEquals("Trip Status", notifications().getNotificationChannel("easyUser2022").getName().toString());
        Intent[] target = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SplashScreenActivity.class.getName(), target[target.length - 1].getComponent().getClassName());
    }

    /** Each id: the notification's text (none for 240) and the one broadcast it sends, local (L) or global (G). */
    @Test
    public void eachMessageIdPostsItsNotificationAndSendsItsBroadcast() {
        // Each row gives the id, the action, and L or G, with split-7 where extraParam must travel
        // along. row.substring(4) drops the three-digit id and its space, so "204
        // customer.client.PROVIDER_ARRIVED L" expects "customer.client.PROVIDER_ARRIVED L".
        String[] table = {
                "204 customer.client.PROVIDER_ARRIVED L", "203 customer.client.ACCEPTED L",
                "200 customer.client.PROVIDER_STARTED L", "213 customer.client.NO_PROVIDER_FOUND L",
                "209 customer.client.TRIP_END L", "214 customer.client.TRIP_CANCEL_BY_PROVIDER L",
                "206 customer.client.TRIP_START L", "217 customer.client.PROVIDER_CREATE_INITIAL_TRIP L",
                "218 customer.client.ACTION_TRIP_CANCEL_BY_ADMIN L", "240 customer.client.WAITING_FOR_TIP L",
                "231 customer.client.ACTION_NEW_CORPORATE_REQUEST L split-7",
                "215 customer.client.CLIENT_APPROVED G", "216 customer.client.CLIENT_DECLINE G",
                "239 customer.client.SPLIT_PAYMENT_REQUEST G split-7",
                "238 customer.client.REMOVE_SPLIT_PAYMENT_REQUEST G",
                "243 customer.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST G split-7"};
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String row : table) filter.addAction(row.split(" ")[1]);
        // One local receiver for every action records broadcasts as action, L and extra. Global
        // ones are read from the application's broadcast list after each push in the same format,
        // so both sorts land in one list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction() + " L" + (intent.hasExtra("extraParam") ? " " + intent.getStringExtra("extraParam") : ""));
            }
        }, filter);
        for (String row : table) {
            String id = row.split(" ")[0];
            // Notifications, the record and the global broadcasts are cleared before each id, so
            // each check sees only that push.
            notifications().cancelAll();
            sent.clear();
            shadowOf(app).clearBroadcastIntents();
            push(id);
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                sent.add(intent.getAction() + " G" + (intent.hasExtra("extraParam") ? " " + intent.getStringExtra("extraParam") : ""));
            }
            assertEquals(List.of(row.substring(4)), sent);
            List<Notification> posted = shadowOf(notifications()).getAllNotifications();
            // Id 240 must post nothing; every other id in the table posts exactly one
            // notification.
            assertEquals(row, id.equals("240") ? 0 : 1, posted.size());
            if (!posted.isEmpty()) {
                // The expected text is looked up by name, PUSH_MESSAGE_ plus the id, so 203 reads
                // PUSH_MESSAGE_203.
                assertEquals(app.getString(app.getResources().getIdentifier("PUSH_MESSAGE_" + id, "string", app.getPackageName())), text(posted.get(0)));
            }
        }

        // An id without a message of its own shows the id and sends nothing; a message without an id does nothing.
        notifications().cancelAll();
        sent.clear();
        shadowOf(app).clearBroadcastIntents();
        push("999");
        assertEquals("999", text(shadowOf(notifications()).getNotification(2688)));
        notifications().cancelAll();
        push(null);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(List.of(), sent);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // 220, signed out by the server: the session is cleared and the sign-in screen opens.
        signIn("+251", "912160003");
        push("220");
        assertEquals(app.getString(R.string.PUSH_MESSAGE_220), text(shadowOf(notifications()).getNotification(2688)));
        // Id 220 empties the session's user id and starts MainActivity.
        assertEquals("", session.getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenReachesTheBackendOnlyWhileSignedIn() {
        signIn("+251", "912160004");
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onNewToken("device-token-1");
        assertTrue(idleUntil(() -> "device-token-1".equals(backend.user("912160004").getString("device_token"))));

        // After clearSession the new token is kept in the session but not sent, so the backend
        // still holds device-token-1.
        session.clearSession();
        service.onNewToken("device-token-2");
        idleUntil(() -> false, 40);
        assertEquals("device-token-1", backend.user("912160004").getString("device_token"));
        assertEquals("device-token-2", session.getDeviceToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertSignedOut(int message) {
        // Opens ReferralDisplayActivity and waits until it starts another activity. That activity
        // must be MainActivity with FLAG_ACTIVITY_CLEAR_TASK, the given message must be the latest
        // toast, and the session token must be empty.
        ReferralDisplayActivity screen = Robolectric.buildActivity(ReferralDisplayActivity.class).setup().get();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals("", session.getSessionToken());
    }

    /** 451: the server knows no such session (here the account is gone); 474: the user signed in on another device. */
    @Test
    public void endedSessionSignsTheUserOut() {
        // The signed-in user is removed from the backend, so the session's token names no account.
        backend.users.remove(signIn("+251", "912160005"));
        assertSignedOut(R.string.error_code_451);

        // The second sign-in's id is passed to backend.session before the screen opens, and the
        // screen's call then meets error 474.
        backend.session(signIn("+251", "912160006"));
        assertSignedOut(R.string.error_code_474);
    }
}
