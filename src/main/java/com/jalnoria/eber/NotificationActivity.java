/*
 * Shows the current user's notification list. onCreate clears the preference's new-notification
 * flag and then calls loadNotifications. That method posts the user id, device type "android" and
 * user type 1 as JSON. A successful non-empty reply replaces the list contents and attaches a
 * fresh adapter with a vertical linear layout. An empty reply hides the RecyclerView and shows the
 * empty-state view instead. An unsuccessful reply shows an error toast from the returned code.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;
import app.feedback.TripFragment;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.responsemodels.NotificationResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    private NotificationAdapter adapter;
    /**
     * Created once in the constructor. The same instance is passed to each adapter and is refilled
     * in place on every successful load.
     */
    private ArrayList notifications;
    private RecyclerView notificationList;
    private MyTitleFontTextView emptyView;

    public NotificationActivity() {
        notifications = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_notification));
        notificationList = findViewById(R.id.rcvOrderNotification);
        emptyView = findViewById(R.id.tvNoItemHistory);
        // Clears the flag as soon as the screen opens, before the list request is sent or
        // answered.
        preferences.setNewNotification(false);
        loadNotifications();
    }

    private void loadNotifications() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("device_type", "android");
            object.put("user_type", 1);
            // The dialog is shown only after every JSON field has been put, so a JSONException
            // leaves no dialog raised.
            DialogUtils.showProgressDialog(this);
            ApiClient.getClient().create(ApiService.class)
                    .getNotificationList(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<NotificationResponse>() {
                        @Override
                        public void onFailure(Call<NotificationResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(NotificationActivity.this,0,t.getMessage());

                        }

                        @Override
                        public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    if (!response.body().getNotifications().isEmpty()) {
                                        // Clearing before addAll keeps entries from a previous
                                        // load from being duplicated.
                                        notifications.clear();
                                        notifications.addAll(response.body().getNotifications());
                                        // Builds a new adapter and layout manager for each
                                        // non-empty reply rather than notifying an existing
                                        // adapter.
                                        adapter = new NotificationAdapter(NotificationActivity.this, notifications);
                                        notificationList.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
                                        notificationList.setAdapter(adapter);
                                    } else {
                                        notificationList.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), NotificationActivity.this);
                                }
                                // Reached after either branch of the isSuccess check, but only
                                // inside the isSuccessful block.
                                DialogUtils.hideProgressDialog();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Network changes are ignored on this screen, and no listener is registered here.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {

    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }
}
