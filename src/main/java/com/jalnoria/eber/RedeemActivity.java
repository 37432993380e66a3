/*
 * Shows the user's redeem-point balance and history, and lets them withdraw points. onCreate wires
 * the views, builds the history list and starts loadRedeemHistory. Its callback stores the
 * balance, the point value and the minimum in fields, then calls refreshPointsUi. One button
 * serves two steps: the first press opens the entry panel through setSubmitMode(true), and the
 * second checks the entry against those fields and calls withdrawRedeemPoints, which posts the
 * amount, takes the new balance and reloads the history. A text watcher checks the entry live with
 * the same rules and previews its money value.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.ApiConfig;
import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.responsemodels.RedeemPointHistoryResponse;
import com.jalnoria.eber.models.responsemodels.WithdrawRedeemPointResponse;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ApiClient;

import app.adapter.RedeemHistoryAdapter;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemActivity extends BaseActivity {
    private MyFontTextView textRedeem, textRedeemPoint, textWalletWarning, submitRedeem;
    private LinearLayout llSubmitRedeem;
    private MyFontEdittextView etAddRedeem;
    private RecyclerView rcvRedeemPointData;
    private RedeemHistoryAdapter redeemHistoryAdapter;
    /**
     * The adapter holds this same list object, so the history callback refills it in place with
     * clear and addAll rather than replacing it.
     */
    private ArrayList redeemPointItems;
    /**
     * Balance from the last server reply, set by either request's callback and compared against
     * each entered amount; it starts at 0.
     */
    private int totalRedeemPoint = 0;
    /**
     * Server-supplied string, parsed with Integer.parseInt on every keystroke to get the money
     * value of one point; it stays null until the first successful history load.
     */
    private String userRedeemPointValue;
    /**
     * Smallest amount a withdrawal may hold, checked both while typing and on submit; until the
     * history loads it is 0, so any positive entry passes this check.
     */
    private int userMinimumPointRequireForWithdrawal;
    private MyTitleFontTextView tvNoItem;

    @Override
    public void onNetworkChanged(boolean isLoading) {
        // A true value dismisses the no-internet dialog and false shows it.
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

    @Override
    public void onBackPressed() {
        // While the entry panel is open, back only closes it and returns to the balance view;
        // otherwise the screen finishes with a slide transition.
        if (llSubmitRedeem.getVisibility() == View.VISIBLE) {
            setSubmitMode(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // tvSubmitRedeem is also the button whose label setSubmitMode switches between redeem and
        // submit, so one id drives both steps.
        switch (v.getId()) {
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            case R.id.tvSubmitRedeem:
                submitRedeemRequest();
                break;
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_redeem));
        setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);
        textRedeem = findViewById(R.id.tvRedeem);
        textRedeemPoint = findViewById(R.id.tvRedeemPoint);

        submitRedeem = findViewById(R.id.tvSubmitRedeem);
        submitRedeem.setOnClickListener(this);
        llSubmitRedeem = findViewById(R.id.llSubmitRedeem);
        etAddRedeem = findViewById(R.id.etWalletAmount);
        textWalletWarning = findViewById(R.id.tvRedeemWarning);
        rcvRedeemPointData = findViewById(R.id.rcvRedeemPointData);
        tvNoItem = findViewById(R.id.tvNoItem);
        // The list and adapter must exist before loadRedeemHistory, because its callback clears
        // and fills redeemPointItems and notifies the adapter.
        setupRecyclerView();
        loadRedeemHistory();
        etAddRedeem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text hides the warning; any other text is parsed and checked in the
                    // same order as submitRedeemRequest, balance first, then minimum.
                    if (etAddRedeem.getText().toString().length() >= 1) {
                        Long enterPoint = Long.parseLong(etAddRedeem.getText().toString());
                        // If the history has not loaded, userRedeemPointValue is null and this
                        // throws, so the empty catch below leaves the warning as it was; non-digit
                        // text fails the same way one line earlier.
                        int convertValue = Integer.parseInt(userRedeemPointValue);

                        textWalletWarning.setVisibility(View.VISIBLE);

                        if (totalRedeemPoint < enterPoint) {
                            textWalletWarning.setText(getString(R.string.text_insufficient_redeem_points));
                            textWalletWarning.setTextColor(getResources().getColor(R.color.color_app_red));
                        } else if (enterPoint < userMinimumPointRequireForWithdrawal) {
                            textWalletWarning.setText(getResources().getString(R.string.text_please_enter_at_least_points_for_redeem, userMinimumPointRequireForWithdrawal));
                            textWalletWarning.setTextColor(getResources().getColor(R.color.color_app_red));
                        } else {
                            // Long times int is done in long arithmetic; with a balance of 500, a
                            // minimum of 100 and a point value of 2, entering 150 previews 300,
                            // while 600 shows the insufficient message and 50 the minimum message.
                            Long redeemValue = enterPoint * convertValue;

                            // The preview joins the typed digits, a fixed phrase, the money value
                            // and the currency code taken from currentTrip.
                            textWalletWarning.setText(etAddRedeem.getText().toString() + getString(R.string.points_are_equal_to) + redeemValue + " " + currentTrip.getCurrencyCode());
                            textWalletWarning.setTextColor(getResources().getColor(R.color.color_app_wallet_added));
                        }
                    } else {
                        textWalletWarning.setText("--");
                        textWalletWarning.setVisibility(View.GONE);
                        textWalletWarning.setTextColor(getResources().getColor(R.color.color_app_red));
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the trip and network listener each time it returns to the
        // front.
        setTripListener(this);
        setNetworkListener(this);
    }

    private void openWalletHistory() {
        Intent intent = new Intent(this, WalletHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupRecyclerView() {
        redeemPointItems = new ArrayList<>();
        rcvRedeemPointData.setLayoutManager(new LinearLayoutManager(this));
        redeemHistoryAdapter = new RedeemHistoryAdapter(this, redeemPointItems);
        rcvRedeemPointData.setAdapter(redeemHistoryAdapter);
        // The touch listener ignores both taps and long presses, so history rows do nothing when
        // touched.
        rcvRedeemPointData.addOnItemTouchListener(new RecyclerTouchListener(this,
                rcvRedeemPointData,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //do nothing
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        //do nothing
                    }
                }));

    }

    /**
     * Runs after each history reply and after a successful withdrawal. It redraws the balance from
     * totalRedeemPoint and the empty-list label from redeemPointItems.
     */
    private void refreshPointsUi() {
        String points = getResources().getString(R.string.text_points, totalRedeemPoint);
        textRedeem.setText(points);
        textRedeemPoint.setText(String.valueOf(totalRedeemPoint));
        // A balance of zero or less hides the button, so neither entry step can start without
        // points.
        if(totalRedeemPoint<=0){
            submitRedeem.setVisibility(View.GONE);
        }else{
            submitRedeem.setVisibility(View.VISIBLE);
        }
        if (redeemPointItems.size() > 0) {
            tvNoItem.setVisibility(View.GONE);
        } else {
            tvNoItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True opens the entry panel with an empty, focused field and shows the bare number. False
     * hides the panel and its warning and restores the formatted balance line. The field is
     * cleared only when opening, so its text survives closing.
     */
    private void setSubmitMode(boolean isSubmit) {
        if (isSubmit) {
            llSubmitRedeem.setVisibility(View.VISIBLE);
            etAddRedeem.getText().clear();
            etAddRedeem.requestFocus();
            textRedeem.setVisibility(View.GONE);
            submitRedeem.setText(R.string.text_submit);
            textRedeemPoint.setVisibility(View.VISIBLE);
        } else {
            textWalletWarning.setVisibility(View.GONE);
            textRedeemPoint.setVisibility(View.GONE);
            llSubmitRedeem.setVisibility(View.GONE);
            textRedeem.setVisibility(View.VISIBLE);
            submitRedeem.setText(R.string.text_redeem);
        }
    }

    /**
     * With the panel closed, a press only opens it; with it open, the press checks the entry and,
     * if it passes, closes the panel and sends the withdrawal.
     */
    private void submitRedeemRequest() {
        if (llSubmitRedeem.getVisibility() == View.VISIBLE) {
            toggleKeyboard();
            // Only "" and "0" are caught here; text such as "00" parses to 0 and is then stopped
            // by the minimum check only if that minimum is above 0.
            if (TextUtils.isEmpty(etAddRedeem.getText().toString())
                    || TextUtils.equals(etAddRedeem.getText().toString(), "0")) {
                textWalletWarning.setText(
                        getString(R.string.text_please_enter_valid_redeem_point));
                textWalletWarning.setVisibility(View.VISIBLE);

            } else {
                try {
                    // Letters, or a number too large for a long, throw here and reach the catch,
                    // which shows the same invalid-entry message.
                    Long enterRedeemAmount = Long.parseLong(etAddRedeem.getText().toString());
                    if (totalRedeemPoint < enterRedeemAmount) {
                        textWalletWarning.setText(
                                getString(R.string.text_insufficient_redeem_points));
                        textWalletWarning.setVisibility(View.VISIBLE);

                    } else if (enterRedeemAmount < userMinimumPointRequireForWithdrawal) {
                        textWalletWarning.setText(getResources().getString(R.string.text_please_enter_at_least_points_for_redeem, userMinimumPointRequireForWithdrawal));
                        textWalletWarning.setVisibility(View.VISIBLE);
                    } else {
                        // Closing the panel does not clear the field, so the amount is still there
                        // when withdrawRedeemPoints reads it again.
                        setSubmitMode(false);
                        withdrawRedeemPoints();
                    }
                } catch (Exception e) {
                    textWalletWarning.setText(
                            getString(R.string.text_please_enter_valid_redeem_point));
                    textWalletWarning.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setSubmitMode(true);
        }
    }

    /**
     * Requests the history through the client built for ApiConfig.BASE_URL and shows a progress
     * dialog that both callbacks hide.
     */
    private void loadRedeemHistory() {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            // The type value 10 is sent unchanged in both requests on this screen.
            jsonObject.put("type", 10);

            ApiClient.getClient(ApiConfig.BASE_URL)
                    .create(ApiService.class)
                    .getRedeemHistory(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(RedeemActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call,
                                               Response response) {
                            DialogUtils.hideProgressDialog();
                            // When the reply parses but isSuccess is false, the fields keep their
                            // earlier values and refreshPointsUi still redraws them; a reply that
                            // fails parseContent's check skips the redraw.
                            if (parseContent.isSuccessful(response)) {
                                RedeemPointHistoryResponse redeemPointHistoryResponse =
                                        (RedeemPointHistoryResponse) response.body();

                                if (redeemPointHistoryResponse.isSuccess()) {
                                    redeemPointItems.clear();
                                    redeemPointItems.addAll(((RedeemPointHistoryResponse) response.body()).getWalletHistory());
                                    totalRedeemPoint=((RedeemPointHistoryResponse) response.body()).getTotalRedeemPoint();
                                    userRedeemPointValue=((RedeemPointHistoryResponse) response.body()).getUserRedeemPointValue();
                                    userMinimumPointRequireForWithdrawal=((RedeemPointHistoryResponse) response.body()).getUserMinimumPointRequireForWithdrawal();
                                    redeemHistoryAdapter.notifyDataSetChanged();

                                }
                                refreshPointsUi();
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the entered amount as a long. The field must hold text that submitRedeemRequest has
     * already parsed, since only a JSONException is caught here.
     */
    private void withdrawRedeemPoints() {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("redeem_point", Long.parseLong(etAddRedeem.getText().toString()));
            jsonObject.put("type", 10);

            ApiClient.getClient()
                    .create(ApiService.class)
                    .withdrawRedeemPoints(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(RedeemActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call,
                                               Response response) {
                            DialogUtils.hideProgressDialog();
                            if (parseContent.isSuccessful(response)) {
                                WithdrawRedeemPointResponse withdrawRedeemPointResponse =
                                        (WithdrawRedeemPointResponse) response.body();

                                if (withdrawRedeemPointResponse.isSuccess()) {
                                    // The new balance is shown at once by refreshPointsUi, before
                                    // the history reload started on the next line completes and
                                    // redraws it again.
                                    totalRedeemPoint = ((WithdrawRedeemPointResponse) response.body()).getTotalRedeemPoint();
                                    loadRedeemHistory();
                                    refreshPointsUi();
                                } else {
                                    // A refused withdrawal keeps the old balance and shows the
                                    // toast for the server's error code.
                                    DialogUtils.showErrorToast(withdrawRedeemPointResponse.getErrorCode(), RedeemActivity.this);
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
