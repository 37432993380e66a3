/*
 * Runs a live text chat for the current trip on Firebase Realtime Database, where each message is
 * a child of a node named after the trip id. initFirebase must run before setupRecycler, because
 * it sets the database root and the node name that the adapter's query uses. Sending a message
 * writes it under a new push key and also posts a push notification to the driver's device token.
 * The adapter receives updates only between onResume and onPause.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.adapter.ChatAdapter;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {

    private RecyclerView messageList;
    private EditText messageEditText;
    private DatabaseReference databaseReference;
    private ChatAdapter chatAdapter;
    private Button sendButton;
    /**
     * Placeholder room name, replaced by the saved trip id in initFirebase before any query or
     * write.
     */
    private String chatRoomId = "Demo";
    /**
     * Produces UTC timestamps with milliseconds and a literal Z suffix, stored as text on each
     * message.
     */
    private SimpleDateFormat timestampFormat;


    private void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);

        // Each snapshot under the room node becomes a Message. A node with no value makes
        // toMessage throw instead of returning null.
        final SnapshotParser<Message> parser = snapshot -> toMessage(snapshot);
        final DatabaseReference messageRef = databaseReference.child(chatRoomId);
        final FirebaseRecyclerOptions<Message> options =
                new FirebaseRecyclerOptions.Builder()
                        .setQuery(messageRef, parser)
                        .build();
        chatAdapter = new ChatAdapter(this, options);
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = chatAdapter.getItemCount();
                // Worked case with 5 messages: a new one is inserted at 4 while position 3 is the
                // last fully visible, so the view scrolls to 4. If the user has scrolled up and
                // position 1 is last visible, the else branch still scrolls to 4, the last item.
                // On first load the position is NO_POSITION, so the view goes to the first
                // inserted position of the batch.
                int lastVisiblePosition =
                        layoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == RecyclerView.NO_POSITION ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    messageList.scrollToPosition(positionStart);
                } else {
                    messageList.scrollToPosition(friendlyMessageCount - 1);
                }

            }
        });
        messageList.setLayoutManager(layoutManager);
        // Without an item animator, rows are inserted and updated without the default change
        // animations.
        messageList.setItemAnimator(null);
        messageList.setAdapter(chatAdapter);
    }

    private void initFirebase() {
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        databaseReference = FirebaseDatabase.getInstance().getReference();
        chatRoomId = preferences.getTripId();
    }

    private static Message toMessage(final DataSnapshot snapshot) {
        Message message = snapshot.getValue(Message.class);
        return Objects.requireNonNull(message);
    }

    private void sendMessage() {
        if (databaseReference != null) {
            // push() creates a unique, time-ordered key on the device without a server round-trip.
            // The message is written under that key and also stores the key as its own id.
            String key = databaseReference.child(chatRoomId).push().getKey();
            if (!TextUtils.isEmpty(key)) {
                final Message message = new Message(key, messageEditText.getText().toString().trim(),
                        timestampFormat.format(new Date()), 10, false);
                databaseReference.child(chatRoomId).child(key).setValue(message);
                // The driver receives a push notification with the same trimmed text. Both the
                // write and the notification run asynchronously, and their results are not checked
                // here.
                sendPushNotification(currentTrip.getProviderDeviceToken(), messageEditText.getText().toString().trim());
                // Clearing the field fires the text watcher, which disables the send button again.
                messageEditText.setText("");
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean status) {
        if (status) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }

    /**
     * Builds {"notification":{"body":text},"data":{"id":"244"},"to":token} and posts it with the
     * server key in a "key=" Authorization header. Both callbacks are empty, so the outcome is
     * ignored.
     */
    public void sendPushNotification(String providerDeviceToken, String message) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "key=" + preferences.getServerKey());
        headers.put("Content-Type", "application/json");
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("id", "244");
            body.put("body", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject notification = new JSONObject();
        try {
            notification.put("notification", body);
            notification.put("data", data);
            notification.put("to", providerDeviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getClient().create(ApiService.class).sendNotification(headers, ApiClient.makeJSONRequestBody(notification)).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });

    }

    /**
     * Sets the message's is_read flag to true at room/messageId. initFirebase must have run first
     * so that databaseReference and chatRoomId are set.
     */
    public void markAsRead(final String messageId) {
        databaseReference.child(chatRoomId)
                .child(messageId)
                .child("is_read")
                .setValue(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                sendMessage();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupToolbar();
        // currentTrip must already hold the driver's names and device token, because the title
        // here and later notifications read them.
        setTitleText(getResources().getString(R.string.text_chat_to_driver) + " "
                + currentTrip.getProviderFirstName()
                + " " + currentTrip.getProviderLastName());
        initFirebase();
        messageList = findViewById(R.id.rcvChat);
        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // Send starts disabled and half transparent. The watcher below enables it only while the
        // trimmed text is non-empty.
        sendButton.setEnabled(false);
        sendButton.setAlpha((float) 0.5);
        messageEditText = findViewById(R.id.messageEditText);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha((float) 1);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha((float) 0.5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setupRecycler();
    }

    @Override
    public void onPause() {
        if (chatAdapter != null) {
            // Stops the Firebase listener while the screen is paused so no updates reach the list;
            // onResume starts it again.
            chatAdapter.stopListening();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            chatAdapter.startListening();
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }
}
