/*
 * Exercises the rider's chat during an accepted trip, with messages kept in Firebase Realtime
 * Database under a child named by the trip id. onTrip builds the trip through the backend and
 * opens home, while driverWrites and direct setValue calls play the driver's side. stored reads
 * the node back once, and the home screen's badge is checked as messages arrive and the chat
 * opens. In these tests, type 10 marks the rider's messages and 11 the driver's.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.backend.Backend;
import com.easy.customer.models.datamodels.Message;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import production.easy.customer.R;

/** During a trip the rider chats with the driver; the trip screen's badge shows the driver's unread messages. */
public class ChatActivityTest extends ScreenTestBase {

    /**
     * The home screen is kept so the badge can be checked after the chat screen is stopped.
     */
    private MainDrawerActivity home;
    /**
     * This node holds the trip's messages; it is set by onTrip, so each test calls that first.
     */
    private DatabaseReference chat;

    /** A rider whose driver has accepted, started as the app starts: splash, then home showing the trip screen. */
    private void onTrip(String phone) {
        String rider = signIn("+251", phone);
        String driver = backend.registerDriver("Abebe", "Kebede", "+251", "8" + phone, "Toyota Vitz", "AA " + phone, 9.0120, 38.7600);
        String type = backend.cities.get(0).<Backend.JsonMap>getList("types").get(0).getString("_id");
        String tripId = backend.bookTrip(rider, type, 9.0108, 38.7613, "Bole", 9.0300, 38.7500, "Piassa", 1);
        // Accepting before home opens means the app starts straight on the trip screen with a
        // driver.
        backend.acceptTrip(tripId, driver);
        home = openHome();
        // The trip screen has the trip's details (the driver) once it shows the driver's name.
        assertTrue(idleUntil(() -> home.findViewById(R.id.tvDriverName) != null
                && ((TextView) home.findViewById(R.id.tvDriverName)).getText().length() > 0));
        // The app stored the trip id in the session from the trip it loaded; the chat node's name
        // below depends on it.
        assertEquals(tripId, session.getTripId());
        chat = FirebaseDatabase.getInstance().getReference().child(tripId);
    }

    /** The driver's app (another machine) writes a message as this app does. */
    private String driverWrites(String text) {
        // push() generates keys that sort in creation order, so messages read back in write order.
        String key = chat.push().getKey();
        // Type 11 with is_read false makes this an unread message from the driver.
        chat.child(key).setValue(new Message(key, text, "2024-05-01T10:00:00.000Z", 11, false));
        idle();
        return key;
    }

    private List<Message> stored() {
        List<Message> messages = new ArrayList<>();
        // This is a one-shot read: the listener removes itself after the first snapshot, so later
        // writes do not append to the returned list.
        chat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) messages.add(child.getValue(Message.class));
                chat.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The snapshot is delivered during idle; before that the list is empty.
        idle();
        return messages;
    }

    private ActivityController<ChatActivity> openChat() {
        home.findViewById(R.id.btnChat).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is built from the intent the trip screen started, so it sees the trip the home
        // screen passed.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return screen;
    }

    private void send(ChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.messageEditText)).setText(text);
        // checkedPerformClick fails if the button cannot be clicked, so a disabled send button
        // breaks the test rather than being ignored.
        shadowOf((View) screen.findViewById(R.id.btnSend)).checkedPerformClick();
        idle();
    }

    private boolean badgeShown() {
        return home.findViewById(R.id.ivHaveMessage).getVisibility() == View.VISIBLE;
    }

    @Test
    public void riderSendsTwoMessagesSeesTheDriversReplyAndTheBadgeClears() {
        onTrip("930220001");
        assertFalse(badgeShown());
        ActivityController<ChatActivity> chatScreen = openChat();
        ChatActivity screen = chatScreen.get();
        assertEquals("Abebe Kebede", ((TextView) screen.findViewById(R.id.driverNameTextView)).getText().toString());
        send(screen, "I am at the gate");
        send(screen, "Blue shirt");
        assertEquals("", ((EditText) screen.findViewById(R.id.messageEditText)).getText().toString());
        // Sent messages appear in send order, each followed by its other row texts.
        assertTrue(visibleTexts(screen.findViewById(R.id.rcvChat)).matches("(?s)I am at the gate\n.*Blue shirt\n.*"));

        ((EditText) screen.findViewById(R.id.messageEditText)).setText("   ");
        // Text of only spaces leaves the send button disabled.
        assertFalse(screen.findViewById(R.id.btnSend).isEnabled());
        // There are still two messages: nothing blank reached the database.
        assertEquals(2, stored().size());
        Message first = stored().get(0);
        assertEquals(10, first.getType());
        assertFalse(first.isIs_read());
        // The time is stored as a UTC timestamp with milliseconds.
        assertTrue(first.getTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals(chat.child(first.getId()).getKey(), first.getId());

        // The rider goes back to the trip screen; the driver answers.
        chatScreen.pause().stop();
        driverWrites("Coming in 2 minutes");
        assertTrue(badgeShown());
        screen = openChat().get();
        assertTrue(visibleTexts(screen.findViewById(R.id.rcvChat)).matches("(?s).*Blue shirt\n.*Coming in 2 minutes\n.*"));
        idle();
        // The badge clears only after the reopened chat has marked the message read and that
        // change has reached home.
        assertFalse(badgeShown());
    }

    private int tick(ChatActivity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.rcvChat);
        // Reads which drawable resource the row's read icon was created from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.tvRead)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onlyTheDriversUnreadMessagesRaiseTheBadgeAndOpeningTheChatReadsThemOnly() {
        onTrip("930220002");
        String mine = chat.push().getKey();
        chat.child(mine).setValue(new Message(mine, "Where are you?", "2024-05-01T09:59:00.000Z", 10, false));
        String seen = chat.push().getKey();
        chat.child(seen).setValue(new Message(seen, "Read before", "2024-05-01T09:59:30.000Z", 11, true));
        idle();
        // The rider's own unread message and an already read driver message do not raise the
        // badge.
        assertFalse(badgeShown());
        driverWrites("Near the bank");
        assertTrue(badgeShown());

        ChatActivity screen = openChat().get();
        assertFalse(badgeShown());
        List<Message> messages = stored();
        // Opening the chat leaves the rider's own message unread.
        assertFalse(messages.get(0).isIs_read());
        // Only the driver's unread message, third in key order, is marked read.
        assertTrue(messages.get(2).isIs_read());
        RecyclerView list = screen.findViewById(R.id.rcvChat);
        // A received row hides the sent layout.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.llSent).getVisibility());
        // Row 0 is the rider's unread message, shown with a single tick.
        assertEquals(R.drawable.ic_done, tick(screen, 0));

        // The driver's app reads the rider's message: the sent row shows the double tick.
        chat.child(mine).child("is_read").setValue(true);
        idle();
        // The row updates when is_read changes remotely.
        assertEquals(R.drawable.ic_done_all, tick(screen, 0));
    }
}
