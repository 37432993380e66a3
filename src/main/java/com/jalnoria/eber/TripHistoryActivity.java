/*
 * onCreate links a RecyclerView to an adapter that holds the same trips list and header-position
 * set as this activity, then starts one request for the history. When a successful reply arrives,
 * showTrips rebuilds both collections in place and notifies the adapter. TripHistoryResponse is
 * the Gson shape of that reply. The adapter must exist before the request is sent, because the
 * callback notifies it.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TripHistoryAdapter;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's past rides, newest first, under a date header for each day. Completed rides open
 * their details.
 */
public class TripHistoryActivity extends BaseActivity {

    /**
     * Holds each day's first trip twice: once at a header position, once as its row.
     */
    private final ArrayList<TripHistory> trips = new ArrayList<>();
    /**
     * Indices in trips that are header rows. The TreeSet keeps them sorted and free of duplicates.
     */
    private final TreeSet<Integer> dateSeparatorPositions = new TreeSet<>();
    private TripHistoryAdapter adapter;
    private RecyclerView tripList;
    private MyTitleFontTextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_trip_history));
        emptyView = findViewById(R.id.tvNoItemHistory);
        tripList = findViewById(R.id.rcvTripHistory);
        tripList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps these same two collections, which is why showTrips clears and refills
        // them instead of creating new ones.
        adapter = new TripHistoryAdapter(this, trips, dateSeparatorPositions);
        tripList.setAdapter(adapter);
        // The history is requested only here, so returning to this screen does not refresh it.
        loadTripHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    private void loadTripHistory() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getSessionToken());
            // The progress dialog is shown only after both put calls succeed, so a JSONException
            // never leaves it open. Each callback path hides it.
            DialogUtils.showProgressDialog(this);
            ApiClient.getClient().create(ApiService.class)
                    .getTripHistory(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<TripHistoryResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                            DialogUtils.hideProgressDialog();
                            // When isSuccessful is false, nothing is shown and the list keeps its
                            // earlier contents.
                            if (parseContent.isSuccessful(response)) {
                                // An HTTP-successful reply can still carry success false, with the
                                // reason in error_code.
                                if (response.body().success) {
                                    showTrips(response.body().trips);
                                } else {
                                    DialogUtils.showErrorToast(response.body().errorCode, TripHistoryActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                            AppLogger.logError(TripHistoryActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            // Zero is passed as the code because a transport failure has no HTTP
                            // status.
                            DialogUtils.showHttpErrorToast(TripHistoryActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(TripHistoryActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Headers go wherever the formatted date differs from the previous trip's date. For example,
     * trips t1 and t2 on day A and t3 on day B give trips [t1, t1, t2, t3, t3] with headers at {0,
     * 3}. Grouping compares only neighbours, so a day that reappears later gets a second header.
     */
    private void showTrips(List<TripHistory> history) {
        trips.clear();
        dateSeparatorPositions.clear();
        String lastDate = null;
        for (TripHistory trip : history) {
            // Stays "" when parsing fails or yields null. Consecutive trips like that then share
            // one header.
            String date = "";
            try {
                // Two trips share a header exactly when dateFormat renders their creation times to
                // the same text.
                Date created = parseContent.webFormat.parse(trip.getUserCreateTime());
                if (created != null) {
                    date = parseContent.dateFormat.format(created);
                }
            } catch (ParseException e) {
                AppLogger.logError(TripHistoryActivity.class.getSimpleName(), e);
            }
            // lastDate starts as null, so the first trip always opens a header, even when its date
            // is "".
            if (!date.equals(lastDate)) {
                dateSeparatorPositions.add(trips.size());
                trips.add(trip);
                lastDate = date;
            }
            trips.add(trip);
        }
        adapter.notifyDataSetChanged();
        // An empty reply leaves trips empty, which shows the empty view and hides the list.
        emptyView.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
        tripList.setVisibility(trips.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the activity has started finishing.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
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
     * Gson fills these package-private fields from the named JSON keys, and the callback reads
     * them directly.
     */
    public static class TripHistoryResponse {
        @SerializedName("success")
        boolean success;
        @SerializedName("error_code")
        int errorCode;
        @SerializedName("trips")
        List<TripHistory> trips;
    }
}
