/*
 * onCreate links a RecyclerView to an adapter that holds the same walletHistories list as this
 * activity, then requests the history once with the user id and session token. A successful reply,
 * read as a RedeemPointHistoryResponse, replaces the list's contents and switches between the list
 * and the empty view. Failed requests are logged and shown as a toast. Replies with a false
 * success flag change nothing on screen.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WalletHistoryAdapter;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.models.responsemodels.RedeemPointHistoryResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's wallet transactions, newest first, or an empty-state view when there are none.
 */
public class WalletHistoryActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so it is only ever cleared and refilled.
     */
    private final ArrayList<WalletHistory> walletHistories = new ArrayList<>();
    private WalletHistoryAdapter adapter;
    private RecyclerView historyList;
    private MyTitleFontTextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_wallet_history));
        emptyView = findViewById(R.id.tvNoItemHistory);
        historyList = findViewById(R.id.rcvWalletHistory);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before loadWalletHistory because the response callback notifies
        // it.
        adapter = new WalletHistoryAdapter(this, walletHistories);
        historyList.setAdapter(adapter);
        loadWalletHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    private void loadWalletHistory() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getSessionToken());
            // The progress dialog is shown only after the JSON is built, so a JSONException never
            // leaves it open. Both callbacks hide it.
            DialogUtils.showProgressDialog(this);
            ApiClient.getClient().create(ApiService.class)
                    .getWalletHistory(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<RedeemPointHistoryResponse>() {
                        @Override
                        public void onResponse(Call<RedeemPointHistoryResponse> call, Response<RedeemPointHistoryResponse> response) {
                            DialogUtils.hideProgressDialog();
                            // The && stops before the body is read when isSuccessful fails. A
                            // false isSuccess shows no error, unlike trip history, and the screen
                            // keeps its earlier state.
                            if (parseContent.isSuccessful(response) && response.body().isSuccess()) {
                                // Clearing before addAll keeps a reply from being appended to
                                // earlier rows.
                                walletHistories.clear();
                                walletHistories.addAll(response.body().getWalletHistory());
                                adapter.notifyDataSetChanged();
                                // The empty view and the list are always set as opposites, decided
                                // by the list after the refill.
                                emptyView.setVisibility(walletHistories.isEmpty() ? View.VISIBLE : View.GONE);
                                historyList.setVisibility(walletHistories.isEmpty() ? View.GONE : View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<RedeemPointHistoryResponse> call, Throwable t) {
                            AppLogger.logError(WalletHistoryActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            // Zero stands in for the HTTP status, which a transport failure lacks.
                            DialogUtils.showHttpErrorToast(WalletHistoryActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(WalletHistoryActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs after super has started finishing.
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
}
