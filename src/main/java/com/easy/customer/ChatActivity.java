package com.easy.customer;

import com.bumptech.glide.Glide;
import app.util.StatusBarUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.adapter.ChatAdapter;
import com.easy.customer.models.datamodels.Message;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import production.easy.customer.R;

public class ChatActivity extends BaseActivity {
    private ChatAdapter chatAdapter;
    private RecyclerView chatRecyclerView;
    private ImageView sendButton;
    private EditText messageEditText;
    private CircularImageView driverImageView;
    private TextView driverNameTextView;
    private ActionBar actionBar;

    private DatabaseReference chatDatabaseReference;
    private SimpleDateFormat timestampFormat;
    private String chatId = "Demo";


    /**
     * Fixes the timestamp format and loads the chat id. It must run before setupRecyclerView and
     * sendMessage, which both read chatDatabaseReference and chatId.
     */
    private void initFirebase() {
        // The pattern ends in a literal 'Z', so the zone below has to be UTC or the suffix would
        // mislabel local time. Locale.US keeps the digits ASCII on every device locale.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Get a reference to the Firebase Realtime Database
        chatDatabaseReference = FirebaseDatabase.getInstance().getReference();
        // Replaces the "Demo" default, so messages are read and written under the session's trip
        // id.
        chatId = userSession.getTripId();
    }

    private void setupRecyclerView() {
        // LayoutManager for the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, so a short conversation sits above the input like a
        // chat.
        layoutManager.setStackFromEnd(true);
        SnapshotParser<Message> parser = ChatActivity::toMessage;
        DatabaseReference databaseReference = chatDatabaseReference.child(chatId);
        FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>().setQuery(databaseReference, parser).build();

        // Adapter for RecyclerView.
        chatAdapter = new ChatAdapter(ChatActivity.this, options);
        // Keeps the newest message in view as items arrive. A last fully visible position of -1
        // means nothing has been laid out yet.
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int messageCount = chatAdapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                boolean loading = lastVisiblePosition == RecyclerView.NO_POSITION;
                // Example: 10 messages, positionStart 9 and last fully visible 8 means the user
                // was at the bottom, so the list scrolls to 9. Otherwise it scrolls to index
                // messageCount - 1.
                boolean atBottom = positionStart >= (messageCount - 1)
                        && lastVisiblePosition == (positionStart - 1);
                if (loading || atBottom) {
                    chatRecyclerView.scrollToPosition(positionStart);
                } else {
                    chatRecyclerView.scrollToPosition(messageCount - 1);
                }
            }
        });
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);
    }

    // Section: Click Listeners

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Listens for click events on various UI components. Specifically, it handles clicks
     * on the send button to initiate message sending.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            sendMessage();
        }
    }


    // Section: Message Handling

    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    /**
     * Sends a new message to the chat. Creates a Message object with the content from the
     * messageEditText and the current timestamp. Updates the Firebase database and clears
     * the messageEditText.
     */
    private void sendMessage() {
        // If the reference was never set, nothing is sent and the typed text stays in the field.
        if (chatDatabaseReference != null) {
            String messageId = chatDatabaseReference.child(chatId).push().getKey(); // Key of a newly pushed child
            String messageText = messageEditText.getText().toString().trim();

            // The field is cleared only after a write with a non-empty key. The send button is
            // enabled only for non-blank text, so messageText is not blank here.
            if (!TextUtils.isEmpty(messageId)) {
                Message message = new Message(
                        messageId,
                        messageText,
                        timestampFormat.format(new Date()),
                        10,
                        false
                );
                chatDatabaseReference.child(chatId).child(messageId).setValue(message);
                messageEditText.setText("");
            }
        }
    }

    // Section: Lifecycle Methods

    /**
     * Called when the activity is first created. Initializes the Firebase database,
     * sets up the RecyclerView and its adapter, and configures click listeners.
     *
     * @param savedInstanceState If the activity is being re-created after a previous
     *                           instance was shut down, this Bundle contains the data
     *                           it most recently supplied. Otherwise, it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Must come before setupRecyclerView, which builds its query from chatDatabaseReference
        // and chatId.
        initFirebase();

        chatRecyclerView = findViewById(R.id.rcvChat);
        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // Starts in the same disabled, half-transparent state the watcher uses for empty input.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);

        messageEditText = findViewById(R.id.messageEditText);
        driverImageView = findViewById(R.id.driverImageView);
        driverNameTextView = findViewById(R.id.driverNameTextView);
        driverNameTextView.setText(currentTrip.getProviderFirstName() + " " + currentTrip.getProviderLastName());

        Glide.with(this)
                .load(currentTrip.getProviderProfileImage()).override(200, 200).placeholder(R.drawable.ic_demo_profile_two).error(R.drawable.ic_demo_profile_two)
                .dontAnimate()
                .into(driverImageView);

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, matching the trim in sendMessage.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1.0f);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
        findViewById(R.id.lyt_back).setOnClickListener(this::onBackButtonClick);
        setupRecyclerView();
        setupActionBar();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        hideKeyboard();
    }


    /**
     * Called when the activity is resumed. Starts listening for changes in the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listening runs only while the activity is in the foreground and is stopped in onPause
        // before super.
        if (chatAdapter != null) {
            chatAdapter.startListening();
        }
    }

    /**
     * Called when the activity is paused. Stops listening for database changes.
     */
    @Override
    public void onPause() {
        if (chatAdapter != null) {
            chatAdapter.stopListening();
        }
        super.onPause();
    }


    // Section: Action Bar Configuration

    public void setupActionBar() {
        // Initialize the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(null);

        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#426482"));
    }

    /**
     * Uses chatDatabaseReference and chatId, so it needs initFirebase to have run first.
     */
    public void markAsRead(String messageId) {
        chatDatabaseReference.child(chatId).child(messageId).child("is_read").setValue(true);
    }

    @Override
    public void onStatusDeclined() {
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to this activity's finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private static Message toMessage(DataSnapshot dataSnapshot) {
        Message message = dataSnapshot.getValue(Message.class);
        // Throws NullPointerException when the snapshot gives no Message, so an unusable entry
        // fails here instead of in the adapter.
        return Objects.requireNonNull(message);
    }

}
