/*
 * Shows the referral code kept in preferences, fetches the user's referral credit from the server
 * and lets the user share the code through the system chooser. onCreate fills in the code at once
 * and starts loadReferralCredit, whose callback writes the credit and the trip's currency code
 * into their text view. The share button builds a plain-text message from the app name, a fixed
 * phrase and the same stored code.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralDisplayActivity extends BaseActivity {

    private MyFontButton btnShareReferralCode;
    private MyFontTextView tvUserReferralCode;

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
        // Leaves with the slide-in-left, slide-out-right transition pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the share button is routed here; other ids fall through without action.
        switch (v.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_referral));

        tvUserReferralCode = findViewById(R.id.tvUserReferralCode);
        btnShareReferralCode = findViewById(R.id.btnShareReferralCode);
        btnShareReferralCode.setOnClickListener(this);
        // The code comes from local preferences, so it shows even when the credit request fails.
        tvUserReferralCode.setText(preferences.getReferralCode());
        loadReferralCredit();

    }


    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    /**
     * this method is used to load and show the user's total referral credit
     */
    private void loadReferralCredit() {

        // Sends only the token and user id; no progress dialog is shown, so the screen stays
        // usable while the credit loads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("user_id", preferences.getUserId());

            ApiClient.getClient()
                    .create(ApiService.class)
                    .getReferralCredit(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call,
                                               Response response) {

                            // A reply that fails parseContent's check is dropped without a
                            // message, leaving the credit view as laid out.
                            if (parseContent.isSuccessful(response)) {
                                IsSuccessResponse isSuccessResponse =
                                        (IsSuccessResponse) response.body();
                                if (isSuccessResponse.isSuccess()) {
                                    // The credit view is looked up inside the callback rather than
                                    // kept in a field; a credit of 25 with code EUR shows "25
                                    // EUR".
                                    TextView tvUserReferralCradit = findViewById(R.id.tvUserReferralCradit);
                                    tvUserReferralCradit.setText(String.format("%s %s", ((IsSuccessResponse) response.body()).getTotalReferralCredit(), CurrentTrip.getInstance().getCurrencyCode()));
                                } else {
                                    DialogUtils.showErrorToast(isSuccessResponse.getErrorCode(), ReferralDisplayActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(ReferralDisplayActivity.class.getSimpleName(), t);
                            // A network failure logs the error and shows a toast, and the credit
                            // view keeps its layout text.
                            DialogUtils.showHttpErrorToast(ReferralDisplayActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(ReferralDisplayActivity.class.getSimpleName(), e);
        }
    }


    /**
     * this method is used to share referral code
     */
    private void shareReferralCode() {
        // The message joins the app name, a fixed phrase and the stored code with single spaces;
        // the chooser title comes from a string resource.
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        String shareMessage = getResources().getString(R.string.app_name)
                + " " + getResources().getString(R.string.msg_my_referral_code_is)
                + " " + preferences.getReferralCode();
        intentShare.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intentShare,
                getResources().getString(R.string.text_referral_share_with_)));
    }
}
