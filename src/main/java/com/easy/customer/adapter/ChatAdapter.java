/*
 * Binds Firebase chat messages into rows that each hold a sent and a received sub-layout; the
 * message's type decides which one is shown. Each message's time string is parsed as UTC and shown
 * in the device's default time zone. Received messages that are still unread are reported to the
 * owning ChatActivity through markAsRead as they are bound.
 */
package com.easy.customer.adapter;

import app.api.TripHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.ChatActivity;
import com.easy.customer.models.datamodels.Message;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import production.easy.customer.R;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.MessageViewHolder> {

    /**
     * Used only to report received messages as read.
     */
    private final ChatActivity chatActivity;
    /**
     * The quoted 'Z' is matched as literal text and sets no zone. The constructor therefore sets
     * UTC on this format.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * No zone is set here, so the default applies: a 10:30 UTC time shows as 12:00 on a device at
     * UTC+1:30.
     */
    private final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.getDefault());
    private final TripHelper tripHelper = TripHelper.getInstance();
    public ChatAdapter(ChatActivity context, FirebaseRecyclerOptions<Message> options) {
        super(options);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.chatActivity = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row inflates the same layout, whatever viewType is. Direction is chosen later in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_whatsapp_telegram_you, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(MessageViewHolder holder, int i, Message message) {


        // Type 10 uses the sent sub-layout with a read tick, and every other type uses the
        // received one. Both visibilities are set on each bind because recycled holders can switch
        // direction.
        if (message.getType() == 10) {

            holder.sentLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);

            holder.sentMessageText.setText(message.getMessage());
            try {
                // If parsing fails or returns null, the time view is not set. A ParseException is
                // only printed.
                Date date = timeFormat.parse(message.getTime());
                if (date != null) {
                    holder.sentTimeText.setText(displayTimeFormat.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            boolean isSeen = message.isIs_read();
            // A double tick means is_read is true; a single tick means it is false.
            holder.readStatusIcon.setImageResource(isSeen ? R.drawable.ic_done_all : R.drawable.ic_done);

        } else {
            holder.sentLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);

            holder.receiveMessageText.setText(message.getMessage());
            try {
                // Received times are parsed with TripHelper's shared isoUtcFormat, not this
                // adapter's timeFormat.
                Date date = tripHelper.isoUtcFormat.parse(message.getTime());
                if (date != null) {
                    holder.receiveTimeText.setText(displayTimeFormat.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every bind of an unread received message calls markAsRead again. This repeats until
            // the Firebase data reports the message as read.
            if(!message.isIs_read()){
                chatActivity.markAsRead(message.getId());


            }

        }


    }


    /**
     * Looks up both sub-layouts once per inflated view, so a bind only sets text, images and
     * visibility.
     */
    protected static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView receiveMessageText, sentMessageText, receiveTimeText, sentTimeText;
        ImageView readStatusIcon;
        LinearLayout sentLayout, receiveLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            receiveMessageText = itemView.findViewById(R.id.tvReceiveMessage);
            sentMessageText = itemView.findViewById(R.id.tvSentMessage);
            readStatusIcon = itemView.findViewById(R.id.tvRead);
            receiveTimeText = itemView.findViewById(R.id.tvReceiveTime);
            sentTimeText = itemView.findViewById(R.id.tvSentTime);
            receiveLayout = itemView.findViewById(R.id.llReceive);
            sentLayout = itemView.findViewById(R.id.llSent);
        }
    }




}
