/*
 * Lets the rider share a trip's payment with other users. They search for a user by email or
 * phone, and the result is shown above the trip's current split users taken from CurrentTrip.
 * Buttons in each row send add or remove requests. After a successful add or remove, the screen
 * reloads the trip details and rebuilds the list from CurrentTrip once parseTripStatus accepts
 * them. A socket listener on the trip's channel also triggers silent reloads; it is subscribed in
 * onResume and removed in onPause. All list changes go through updateUserList, which rewrites the
 * single splitRequests list that the adapter shows.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SplitPaymentAdapter;

import utils.AppLogger;
import utils.DialogUtils;
import utils.SocketHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;

import java.util.ArrayList;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplitPaymentActivity extends BaseActivity {

    private EditText searchEditText;
    private TextView noUserText;
    private RecyclerView recyclerView;
    private SplitPaymentAdapter splitUserAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced,
     * and notifyDataSetChanged shows the new contents.
     */
    private final ArrayList<SplitPaymentRequest> splitRequests = new ArrayList<>();
    private View searchLayout;
    private MyFontTextView noteText;
    /**
     * One listener instance is kept so that off() in onPause removes exactly the object that on()
     * registered.
     */
    private final Emitter.Listener tripSocketEvent = objects -> onTripSocketEvent(objects);

    private void loadTripDetails(boolean isShowProgress) {
        // Socket-triggered reloads pass false, so background updates show no progress dialog.
        if (isShowProgress) {
            DialogUtils.showProgressDialog(SplitPaymentActivity.this);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            Call<TripResponse> responseCall = ApiClient.getClient().create(ApiService.class)
                    .getTripDetails(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<TripResponse>() {
                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    DialogUtils.hideProgressDialog();
                    AppLogger.logError(tag, t);
                    DialogUtils.showHttpErrorToast(SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    // The progress dialog is hidden on every response, even one that fails the
                    // checks below.
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        TripResponse tripResponse = response.body();
                        if (tripResponse != null) {
                            // The list is rebuilt with no search result, so any earlier search
                            // result disappears after each reload.
                            if (parseContent.parseTripStatus(tripResponse)) {
                                updateUserList(null);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * A search result goes first, followed by the trip's split users. When that count equals the
     * maximum allowed, searching is hidden; below it, searching shows with its note.
     */
    private void updateUserList(SplitPaymentRequest searchResult) {
        splitRequests.clear();
        if (searchResult != null) {
            splitRequests.add(0, searchResult);
        }
        if (CurrentTrip.getInstance().getSplitPaymentUsers() != null
                && !CurrentTrip.getInstance().getSplitPaymentUsers().isEmpty()) {
            splitRequests.addAll(CurrentTrip.getInstance().getSplitPaymentUsers());
            // Uses an exact match. Example: with a maximum of 3, three split users hide the search
            // and the note shows the limit of 3; two users keep the search visible.
            if (preferences.getMaxSplitUsers() == CurrentTrip.getInstance()
                    .getSplitPaymentUsers().size()) {
                searchLayout.setVisibility(View.GONE);
                noteText.setText(
                        String.format(getString(R.string.text_note_you_can_add_maximum_users),
                                preferences.getMaxSplitUsers()));
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                noteText.setText(getString(
                        R.string.text_note_search_user_by_email_or_phone_number_exclude_country_code));
            }
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            noteText.setText(getString(
                    R.string.text_note_search_user_by_email_or_phone_number_exclude_country_code));
        }
        // The adapter is created once, on the first call from onCreate; later calls only notify it
        // of changes to the shared list.
        if (splitUserAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(SplitPaymentActivity.this));
            splitUserAdapter = new SplitPaymentAdapter(SplitPaymentActivity.this, splitRequests, null) {

                @Override
                public void onActionClick(int position) {
                    // A negative status (a search result) sends a split request; any other removes it.
                    if (splitRequests.get(position).getStatus() < 0) {
                        sendSplitRequest(splitRequests.get(position).getUserId());
                    } else {
                        removeSplitUser(splitRequests.get(position).getUserId());
                    }
                }

                @Override
                public void onStatusClick(int position) {
                    // Only rows with status 2 react to a tap on the status, and they get the same
                    // removal as the action button.
                    if (splitRequests.get(position).getStatus() == 2) {
                        removeSplitUser(splitRequests.get(position).getUserId());
                    }
                }
            };
            recyclerView.setAdapter(splitUserAdapter);
        } else {
            splitUserAdapter.notifyDataSetChanged();
        }
        if (splitRequests.isEmpty()) {
            noUserText.setVisibility(View.VISIBLE);
        } else {
            noUserText.setVisibility(View.GONE);
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the keyboard's search action; other editor actions return false
        // and are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchUser(searchEditText.getText().toString().trim());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchUser) {
            // The search button and the keyboard search action take the same path with the trimmed
            // text.
            searchUser(searchEditText.getText().toString().trim());
        }
    }

    // Reloads the trip details when the socket reports a trip update
    private void onTripSocketUpdate(Object[] objects) {
        // The first event argument is expected to be a JSONObject; it is parsed with Gson into
        // TripDetailOnSocket.
        JSONObject objJson = (JSONObject) objects[0];
        TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(objJson.toString(),
                TripDetailOnSocket.class);
        if (tripDetail.isTripUpdated()) {
            loadTripDetails(false);
        }
    }

    private void onTripSocketEvent(Object[] objects) {
        // updateUserList touches views and dialogs, so socket events are moved onto the UI thread.
        runOnUiThread(() -> onTripSocketUpdate(objects));
    }

    private void subscribeToTripSocket() {
        SocketHelper socketHelper = SocketHelper.getInstance();
        // Connects only when needed, so an existing connection is reused.
        if (!socketHelper.isConnected()) {
            socketHelper.connect();
        }
        if (!TextUtils.isEmpty(preferences.getTripId())) {
            // The channel name is the trip id wrapped in single quotes, for example "'abc'" for
            // trip id abc. onPause must build the same string. With an empty trip id nothing is
            // subscribed.
            String channelName = String.format("'%s'", preferences.getTripId());
            socketHelper.getSocket().on(channelName, tripSocketEvent);
        }
    }

    @Override
    protected void onPause() {
        // The same quoted channel name and the same listener instance are used when unsubscribing
        // below.
        super.onPause();
        // Stops listening until the next onResume subscribes again.
        SocketHelper.getInstance().getSocket().off(String.format("'%s'", preferences.getTripId()), tripSocketEvent);
    }

    /**
     * Adds the chosen user to the current trip's payment split; a success reloads the trip details
     * with a progress dialog, so the new row comes from the server state.
     */
    private void sendSplitRequest(String userId) {
        DialogUtils.showProgressDialog(SplitPaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("split_request_user_id", userId);
            jsonObject.put("trip_id", preferences.getTripId());
            Call<IsSuccessResponse> responseCall;
            responseCall = ApiClient.getClient().create(ApiService.class)
                    .addSplitRequest(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body() != null) {
                            if (response.body().isSuccess()) {
                                loadTripDetails(true);
                            } else {
                                // A response with success false shows a toast picked by the error
                                // code; the list stays as it was.
                                DialogUtils.showErrorToast(response.body().getErrorCode(),
                                        SplitPaymentActivity.this);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    private void searchUser(String searchText) {
        // Empty or whitespace-only input (already trimmed by the callers) returns before any
        // progress dialog or request.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        DialogUtils.showProgressDialog(SplitPaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("search_user", searchText);
            Call<SearchUseForPaymentSplitResponse> responseCall;
            responseCall = ApiClient.getClient().create(ApiService.class)
                    .searchSplitUser(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<SearchUseForPaymentSplitResponse>() {
                @Override
                public void onFailure(Call<SearchUseForPaymentSplitResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<SearchUseForPaymentSplitResponse> call,
                                       Response<SearchUseForPaymentSplitResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body() != null) {
                            if (response.body().isSuccess()) {
                                // A successful search clears the box and puts the found user
                                // first. This row lives only in splitRequests until the next
                                // reload replaces the list.
                                searchEditText.setText("");
                                updateUserList(response.body().getSearchUserDetail());
                            } else {
                                DialogUtils.showErrorToast(response.body().getErrorCode(),
                                        SplitPaymentActivity.this);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Built the same way as sendSplitRequest but calls the remove endpoint; a success also reloads
     * the trip details with a progress dialog.
     */
    private void removeSplitUser(String userId) {
        DialogUtils.showProgressDialog(SplitPaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("split_request_user_id", userId);
            jsonObject.put("trip_id", preferences.getTripId());
            Call<IsSuccessResponse> responseCall;
            responseCall = ApiClient.getClient().create(ApiService.class)
                    .removeSplitRequest(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body() != null) {
                            if (response.body().isSuccess()) {
                                loadTripDetails(true);
                            } else {
                                DialogUtils.showErrorToast(response.body().getErrorCode(),
                                        SplitPaymentActivity.this);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    @Override
    public void onNetworkChanged(boolean isValid) {
        // Only the no-internet dialog changes here; the socket subscription and the list are not
        // refreshed on reconnect.
        if(isValid){
            dismissInternetDialog();
        }else {
            showNoInternetDialog();
        }
    }
    @Override
    public void onTripApproved() {
    }

    @Override
    public void onTripDeclined() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onToolbarAction() {
        // The toolbar's back action goes through onBackPressed so it gets the same animation.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_payment);
        setupToolbar();
        setTitleText(getString(R.string.text_split_payment));
        // All views must be found before updateUserList runs below, since it uses them and creates
        // the adapter.
        noUserText = findViewById(R.id.tvNoUser);
        searchEditText = findViewById(R.id.etSearchUser);
        recyclerView = findViewById(R.id.rcvUser);
        searchLayout = findViewById(R.id.llSearch);
        noteText = findViewById(R.id.tvNote);
        ((Button) findViewById(R.id.btnSearchUser)).setOnClickListener(this);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        // The first list comes from CurrentTrip with no network call.
        updateUserList(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
        // Subscribing on every resume pairs with the removal in onPause, so the listener is
        // attached only while the screen is in the foreground.
        subscribeToTripSocket();
    }
}
