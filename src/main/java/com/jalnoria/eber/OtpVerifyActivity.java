/*
 * Reads the mode flags, the phone and its country from the extras and shows the number. Verify
 * sends the trimmed code to loginWithOtp when is_from_password is set, and to verifyOtp otherwise.
 * Resend picks its endpoint from the same flags. Every request body starts from makeRequest with
 * phone, country code, a type and device type; type 2 goes with the login path and type 1 with the
 * others. After a successful verifyOtp, onOtpVerified either returns a result, opens
 * NewPasswordActivity or opens RegisterActivity.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the OTP the previous screen had sent to "phone". The mode comes from the extras: for a
 * result (RegisterActivity), forgot password (on to NewPasswordActivity), login (is_from_password,
 * the OTP logs in) or register (on to RegisterActivity, verified).
 */
public class OtpVerifyActivity extends BaseActivity {
    private static final String TAG = OtpVerifyActivity.class.getSimpleName();

    private MyFontEdittextView otpEditText;
    private Country country;
    private String phone;
    /**
     * Each flag stays false when the extra is absent; with all four false the screen uses sendOtp
     * and verifyOtp and then opens RegisterActivity.
     */
    private boolean isRegister, isOpenForResult, isFromPassword, isFromForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setTitleText(getString(R.string.enter_otp));
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        if (getIntent().getExtras() != null) {
            // Every caller has to pass a country, because it is dereferenced below and in every
            // request body.
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
            isRegister = getIntent().getExtras().getBoolean("is_register");
            isOpenForResult = getIntent().getExtras().getBoolean("isOpenForResult");
            isFromPassword = getIntent().getExtras().getBoolean("is_from_password");
            isFromForgetPassword = getIntent().getExtras().getBoolean("isFromForgetPassword");
        }
        otpEditText = findViewById(R.id.etOtp);
        MyFontTextView phoneText = findViewById(R.id.tvOtpPhone);
        // Example: code +44 and phone 7700900000 show as "+44 7700900000".
        phoneText.setText(String.format("%s %s", country.getCountryPhoneCode(), phone));
        findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
        findViewById(R.id.tvResendOtp).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVerifyOtp) {
            // Trimmed first, so a code of only spaces counts as empty.
            String otp = otpEditText.getText().toString().trim();
            if (TextUtils.isEmpty(otp)) {
                otpEditText.setError(getString(R.string.please_enter_otp));
                otpEditText.requestFocus();
            } else if (isFromPassword) {
                loginWithOtp(otp);
            } else {
                verifyOtp(otp);
            }
        } else if (v.getId() == R.id.tvResendOtp) {
            resendOtp();
        }
    }

    /**
     * Each call builds a new object, so callers can add their own fields without affecting other
     * requests.
     */
    private JSONObject makeRequest(int type) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("country_phone_code", country.getCountryPhoneCode());
        jsonObject.put("type", type);
        jsonObject.put("device_type", "android");
        return jsonObject;
    }

    /**
     * Each mode asks again with the call that sent its first code.
     */
    private void resendOtp() {
        DialogUtils.showProgressDialog(this);
        try {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<VerificationResponse> call;
            // The order matters: the login flag wins over forgot password, and both register and
            // for-result modes fall through to sendOtp.
            if (isFromPassword) {
                call = apiService.sendVerificationCode(ApiClient.makeJSONRequestBody(makeRequest(2)));
            } else if (isFromForgetPassword) {
                call = apiService.sendForgotPasswordOtp(ApiClient.makeJSONRequestBody(makeRequest(1)));
            } else {
                call = apiService.sendOtp(ApiClient.makeJSONRequestBody(makeRequest(1)));
            }
            call.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call, @NonNull Response<VerificationResponse> response) {
                    // Hidden before the body is examined, so the dialog closes on error answers as
                    // well.
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // A successful resend shows the server's own message; a refusal is
                            // shown through its error code.
                            DialogUtils.showMessageToast(response.body().getMessage(), OtpVerifyActivity.this);
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), OtpVerifyActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VerificationResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(OtpVerifyActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    private void verifyOtp(String otp) {
        DialogUtils.showProgressDialog(this);
        try {
            JSONObject jsonObject = makeRequest(1);
            // Sent as a JSON boolean from the is_register extra.
            jsonObject.put("is_register", isRegister);
            jsonObject.put("otp_sms", otp);
            ApiClient.getClient().create(ApiService.class).verifyOtp(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        // Only a success moves on; otherwise the typed code stays in the field for
                        // another try.
                        if (response.body().isSuccess()) {
                            onOtpVerified();
                        } else {
                            // Any refusal from the server is reported as a wrong OTP, whatever its
                            // reason.
                            DialogUtils.showToast(getString(R.string.msg_otp_wrong), OtpVerifyActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(OtpVerifyActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    private void onOtpVerified() {
        if (isOpenForResult) {
            // The caller gets RESULT_OK with no data intent, and the return skips the navigation
            // below.
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent intent;
        if (isFromForgetPassword) {
            // Forgot password passes the phone code as a string, not the Country object.
            intent = new Intent(this, NewPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("country_phone_code", country.getCountryPhoneCode());
        } else {
            // Every mode other than for-result and forgot password, plain register included, opens
            // RegisterActivity with the verified phone and its country.
            intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("country", country);
            intent.putExtra("is_verified", true);
            intent.putExtra("login_by", "manual");
        }
        startActivity(intent);
        // Finishing removes this screen, so back on the next one does not return to code entry.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The same verifyOtp call with type 2 signs the user in and answers with the user's data,
     * saved as after a password login.
     */
    private void loginWithOtp(String otp) {
        DialogUtils.showProgressDialog(this);
        try {
            JSONObject jsonObject = makeRequest(2);
            jsonObject.put("otp_sms", otp);
            // Adds the device token from preferences and the app version to the type 2 body for
            // the login.
            jsonObject.put("device_token", preferences.getDeviceToken());
            jsonObject.put("login_by", "manual");
            jsonObject.put("app_version", getAppVersion());
            ApiClient.getClient().create(ApiService.class).loginWithOtp(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserDataResponse> call, @NonNull Response<UserDataResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        // A refused login shows the wrong-OTP toast and stops before any saved
                        // state changes.
                        if (!response.body().isSuccess()) {
                            DialogUtils.showToast(getString(R.string.msg_otp_wrong), OtpVerifyActivity.this);
                            return;
                        }
                        // The shared CurrentTrip is cleared before the new user's data is saved,
                        // so no trip state carries over from a previous session.
                        CurrentTrip.getInstance().clear();
                        // The next screen opens only when saveUserData returns true; otherwise the
                        // user stays here with no further message from this code.
                        if (parseContent.saveUserData(response.body(), true, true)) {
                            openNextScreen();
                            // The Firebase token is requested after navigation has started.
                            generateFirebaseToken();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(OtpVerifyActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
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

    @Override
    public void onToolbarAction() {
        // Toolbar back first toggles the soft keyboard, then uses the same back handling as the
        // system key.
        toggleKeyboard();
        onBackPressed();
    }
}
