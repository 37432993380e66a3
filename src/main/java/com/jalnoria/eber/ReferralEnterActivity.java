/*
 * Asks a user to enter or skip a referral code and posts the choice to the server. onCreate moves
 * the session token out of preferences into accessToken, and onSaveInstanceState keeps it across
 * recreation. Both buttons end in submitReferral, with is_skip 0 once validateReferralCode passes,
 * or 1 on skip. Only a successful reply writes the token back, stores the referral status and
 * calls openNextScreen; a rejected reply shows the invalid-code view instead.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralEnterActivity extends BaseActivity {
    private LinearLayout llInvalidReferral;
    private MyFontButton btnReferralSkip, btnReferralSubmit;
    private MyFontEdittextView etReferralCode;
    /**
     * Holds the session token while preferences are emptied of it; submitReferral sends it as
     * "token".
     */
    private String accessToken;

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

    @Override
    public void onBackPressed() {
        // Back does not leave this screen; it shows the exit dialog instead.
        showExitDialog(this);
    }

    /**
     * Left empty; onCreate sets up no toolbar for this screen.
     */
    @Override
    public void onToolbarAction() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReferralSubmit:
                // Submit sends only when the field is non-empty, while skip sends without checking
                // the field.
                if (validateReferralCode()) {
                    submitReferral(0);
                }
                break;
            case R.id.btnReferralSkip:
                submitReferral(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_enter);

        llInvalidReferral = findViewById(R.id.llInvalidReferral);
        etReferralCode = findViewById(R.id.etReferralCode);
        btnReferralSkip = findViewById(R.id.btnReferralSkip);
        btnReferralSubmit = findViewById(R.id.btnReferralSubmit);
        btnReferralSkip.setOnClickListener(this);
        btnReferralSubmit.setOnClickListener(this);
        // Starts with the invalid-code view hidden; a rejected submit is the only path that shows
        // it.
        showInvalidReferral(false);
        // The token moves from preferences into this field and preferences hold null from here on.
        // Only a successful submit puts it back. A recreated screen takes it from its saved state.
        accessToken = savedInstanceState == null ? preferences.getSessionToken()
                : savedInstanceState.getString("accessToken");
        preferences.setSessionToken(null);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one onCreate reads back, or a recreated screen would get a null
        // token.
        outState.putString("accessToken", accessToken);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    /**
     * this method is used to show view if enter referral code is invalid
     *
     * @param isShow if true show view.
     */
    private void showInvalidReferral(boolean isShow) {
        if (isShow) {
            llInvalidReferral.setVisibility(View.VISIBLE);
        } else {
            llInvalidReferral.setVisibility(View.GONE);
        }
    }



    /**
     * @param isSkip for check skip button click or not.
     */
    private void submitReferral(int isSkip) {
        // Both callbacks hide this progress dialog.
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", accessToken);
            // On skip, the code already stored in preferences is sent instead of the field's text,
            // together with is_skip 1.
            if (isSkip == 1) {
                jsonObject.put("referral_code",
                        preferences.getReferralCode());
            } else {
                jsonObject.put("referral_code",
                        etReferralCode.getText().toString());
            }
            jsonObject.put("is_skip", isSkip);

            ApiClient.getClient().create(ApiService.class)
                    .submitReferralCode(ApiClient
                            .makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call,
                                              Throwable t) {
                            AppLogger.logError(ReferralEnterActivity.class
                                    .getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(ReferralEnterActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call,
                                               Response response) {
                            DialogUtils.hideProgressDialog();
                            // A reply that fails parseContent's check shows nothing further, and
                            // preferences still hold no token.
                            if (parseContent.isSuccessful(response)) {
                                IsSuccessResponse responseMsg = (IsSuccessResponse) response
                                        .body();
                                if (responseMsg
                                        .isSuccess()) {
                                    // The token is written back before openNextScreen, so later
                                    // screens find it in preferences again.
                                    preferences.setSessionToken(accessToken);
                                    preferences.setReferralStatus(((IsSuccessResponse) response.body()).getIsReferral());
                                    DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), ReferralEnterActivity.this);
                                    openNextScreen();
                                } else {
                                    // The token stays in accessToken, so the user can correct the
                                    // code and submit again.
                                    showInvalidReferral(true);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("ReferralEnterActivity", e);
        }
    }
/**
 * Checks only that the field is non-empty, focusing it and setting an error when it is not.
 * Whether a non-empty code is accepted is decided by the server reply.
 */
protected boolean validateReferralCode() {
        boolean isValid = true;

        if (TextUtils.isEmpty(etReferralCode.getText().toString())) {
            isValid = false;
            etReferralCode.requestFocus();
            etReferralCode.setError(getString(R.string.error_referral));
        }
        return isValid;
    }
}
