/*
 * Lists the user's favourite drivers and lets them remove one or add more. One ArrayList is shared
 * with the adapter, so every change is made to that list and followed by notifyDataSetChanged, and
 * an empty-state text replaces the RecyclerView whenever the list has no entries. The list loads
 * in onCreate and again when the add screen, started with request code 31, returns RESULT_OK.
 * Removal posts the driver's id to the backend and drops the row only after the server confirms.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;

import app.adapter.FavouriteDriverAdapter;
import app.feedback.FeedbackFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteDriverActivity extends BaseActivity {

    private RecyclerView favouriteList;
    private FavouriteDriverAdapter adapter;
    private TextView emptyView;
    /**
     * Shared by reference with the adapter and final, so loads clear and refill it in place rather
     * than replacing it.
     */
    private final ArrayList<FavouriteDriver> favouriteDrivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_favourite_driver));
        emptyView = findViewById(R.id.tvNoFavourite);
        Button addDriver = findViewById(R.id.btnAddDriver);
        addDriver.setOnClickListener(this);
        setupRecyclerView();
        loadFavouriteDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 matches the request code used in onClick; a cancelled add leaves the current list as
        // it is.
        if (requestCode == 31 && resultCode == RESULT_OK) {
            loadFavouriteDrivers();
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition slides the opposite way to the one used when the add screen opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Configures the favourite driver RecyclerView and delete action callback.
     */
    private void setupRecyclerView() {
        favouriteList = findViewById(R.id.rcvFavouriteDriver);
        favouriteList.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous adapter subclass routes each row's remove action to removeFavouriteDriver
        // with that row's position.
        adapter = new FavouriteDriverAdapter(favouriteDrivers) {
            @Override
            public void onRemoveClick(int position) {
                removeFavouriteDriver(position);
            }
        };
        favouriteList.setAdapter(adapter);
    }

    /**
     * Calls the backend to load all saved favourite drivers for the user.
     */
    private void loadFavouriteDrivers() {
        DialogUtils.showProgressDialog(this);
        // The request carries only the user id and session token.
        final JSONObject objectFirebaseToken = new JSONObject();
        try {
            objectFirebaseToken.put("user_id", preferences.getUserId());
            objectFirebaseToken.put("token", preferences.getSessionToken());

            ApiClient.getClient().create(ApiService.class).getFavouriteDrivers(ApiClient.makeJSONRequestBody(objectFirebaseToken)).enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onResponse(@NonNull Call<FavouriteDriverResponse> call, @NonNull Response<FavouriteDriverResponse> response) {
                    DialogUtils.hideProgressDialog();
                    // Two checks: HTTP-level success through ParseContent, then the body's success
                    // flag; a false flag toasts the server's error code and leaves the list
                    // unchanged.
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Cleared and refilled in place so the adapter keeps the same list; a
                            // reload replaces rather than appends, e.g. 3 rows followed by a
                            // reload returning 4 gives 4, not 7.
                            favouriteDrivers.clear();
                            favouriteDrivers.addAll(response.body().getProviderList());
                            adapter.notifyDataSetChanged();
                            // An empty result swaps the RecyclerView for the empty-state text, and
                            // a non-empty one swaps them back.
                            if (favouriteDrivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                favouriteList.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                favouriteList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FavouriteDriverResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(FavouriteDriverActivity.this, 0, t.getMessage());
                }
            });

        } catch (JSONException e) {
            AppLogger.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onNetworkChanged(boolean isLoading) {
        if (isLoading) {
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
     * Deletes a favouriteDriver from the backend and updates list.
     */

    public void removeFavouriteDriver(final int position) {
        DialogUtils.showProgressDialog(this);
        final JSONObject objectFirebaseToken = new JSONObject();
        try {
            objectFirebaseToken.put("user_id", preferences.getUserId());
            objectFirebaseToken.put("token", preferences.getSessionToken());
            objectFirebaseToken.put("provider_id", favouriteDrivers.get(position).getId());

            ApiClient.getClient().create(ApiService.class).removeFavouriteDriver(ApiClient.makeJSONRequestBody(objectFirebaseToken)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // The row leaves the local list only after the server confirms, so a
                            // failed call keeps it visible.
                            favouriteDrivers.remove(position);
                            adapter.notifyDataSetChanged();
                            if (favouriteDrivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                favouriteList.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                favouriteList.setVisibility(View.VISIBLE);
                            }
                            // The server's success message is shown after the list and empty state
                            // are updated.
                            DialogUtils.showMessageToast(response.body().getMessage(),FavouriteDriverActivity.this);
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(FavouriteDriverActivity.this, 0, t.getMessage());
                }
            });

        } catch (JSONException e) {
            AppLogger.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddDriver) {
            // Started for a result so onActivityResult can reload the list when the add screen
            // returns RESULT_OK.
            startActivityForResult(new Intent(this, AddFavouriteDriverActivity.class),
                    31);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
