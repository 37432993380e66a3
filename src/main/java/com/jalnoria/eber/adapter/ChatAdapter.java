/*
 * FirebaseRecyclerAdapter turns each snapshot of the query in the options into a Message and calls
 * onBindViewHolder with it. Each bind places and colours the row by message type, formats the web
 * timestamp as a time, and reports unread incoming messages back to the ChatActivity. That
 * activity serves both as the inflater context and as the receiver of read receipts.
 */
package com.jalnoria.eber.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;

import com.cheelax.user.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.parse.ParseContent;

import java.text.ParseException;
import java.util.Date;

/**
 * Chat messages of the trip's room: the user's own (type 10) on the right, the driver's (type 11)
 * on the left. A driver message is marked read once it is shown.
 */
public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.MessageViewHolder> {
    /**
     * Used to inflate rows and to receive markAsRead calls.
     */
    private final ChatActivity activity;

    public ChatAdapter(ChatActivity activity, FirebaseRecyclerOptions<Message> options) {
        super(options);
        this.activity = activity;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_chat, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageViewHolder holder, int position, @NonNull Message model) {
        // Only type 10 counts as the user's own. Every other type, not just 11, goes on the left
        // and can be marked read.
        boolean isMine = model.getType() == 10;
        ((LinearLayout) holder.itemView).setGravity(isMine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(isMine ? R.color.color_chat_sent : R.color.color_chat_received);
        holder.messageView.setText(model.getMessage());
        // Holders are recycled, so the time is cleared first. A failed or null parse then shows no
        // time instead of an earlier row's time.
        holder.timeView.setText("");
        try {
            Date date = ParseContent.getInstance().webFormat.parse(model.getTime());
            if (date != null) {
                holder.timeView.setText(ParseContent.getInstance().timeFormat.format(date));
            }
        } catch (ParseException e) {
            AppLogger.logError(ChatAdapter.class.getSimpleName(), e);
        }
        // This runs on every bind while is_read is still false, so the same message can be
        // reported more than once until the stored flag changes.
        if (!isMine && !model.isIs_read()) {
            activity.markAsRead(model.getId());
        }
    }

    protected static class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bubble;
        TextView messageView;
        TextView timeView;

        MessageViewHolder(View view) {
            super(view);
            bubble = view.findViewById(R.id.llMessage);
            messageView = view.findViewById(R.id.tvMessage);
            timeView = view.findViewById(R.id.tvMessageTime);
        }
    }
}
