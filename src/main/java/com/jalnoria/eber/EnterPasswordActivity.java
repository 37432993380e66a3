/*
 * Password step of a phone-based sign-in: the phone number and country come from the launching
 * intent, the typed password is checked locally and then posted to the login API. On an accepted
 * response the trip singleton is reset, the user data is saved, the next screen opens and a
 * Firebase token is generated. A second path, offered only when OTP login is enabled in
 * preferences, sends a verification code to the same phone and moves to OtpVerifyActivity instead.
 * Both network paths fetch a reCAPTCHA token first when that preference is on, and show a progress
 * dialog that their callbacks hide again. The phone and country fields are filled by
 * readIntentExtras in onCreate, and every request and forwarded intent reads them.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import utils.AppLogger;
import utils.DialogUtils;
import utils.InputValidators;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPasswordActivity extends BaseActivity {
    private static final String TAG = EnterPasswordActivity.class.getSimpleName();

    private MyFontEdittextView passwordEditText;
    private MyFontTextView otpLoginText;
    private TextInputLayout passwordLayout;
    /**
     * Set from the launching intent in onCreate; forwarded to the forgot-password and OTP screens
     * and put into both request bodies.
     */
    private String phone;
    private Country country;

    /**
     * Sends OTP verification code to the given phone number.
     *
     * @param country  selected country
     * @param phoneNumber entered phone number
     * @param captchaToken optional captcha token
     */
    private void sendVerificationRequest(final Country country, final String phoneNumber, final String captchaToken) {
        // The dialog stays up until the request finishes; onResponse and onFailure each hide it
        // again.
        DialogUtils.showProgressDialog(this);
        JSONObject objectVerify = new JSONObject();
        try {
            // The captcha_token key is added only when reCAPTCHA is enabled, so the null token
            // that requestOtpWithCaptcha passes in the disabled case never enters the body.
            if (preferences.isRecaptchaEnabled()) {
                objectVerify.put("captcha_token", captchaToken);
            }
            objectVerify.put("phone", phoneNumber);
            objectVerify.put("country_phone_code", country.getCountryPhoneCode());
            objectVerify.put("type", 2);
            objectVerify.put("device_type", "android");
            ApiClient.getClient().create(ApiService.class).sendVerificationCode(ApiClient.makeJSONRequestBody(objectVerify)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call, @NonNull Response<VerificationResponse> response) {
                    DialogUtils.hideProgressDialog();
                    // isSuccessful covers the HTTP layer; the body's own success flag then decides
                    // between opening the OTP screen and toasting the server's error code.
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            openOtpVerify();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), EnterPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VerificationResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.hideProgressDialog();
                    // Network failures report status 0 together with the exception message.
                    DialogUtils.showHttpErrorToast(EnterPasswordActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Requests OTP and optionally fetches a captcha token before sending the phone number.
     *
     * @param country  selected country
     * @param phoneNumber entered phone number
     */
    private void requestOtpWithCaptcha(final Country country, final String phoneNumber) {
        // With reCAPTCHA on, the request waits for the asynchronous token callback; otherwise it
        // is sent at once with a null token.
        if (preferences.isRecaptchaEnabled()) {
            fetchRecaptchaToken(token -> sendVerificationWithCaptcha(country, phoneNumber, token));
        } else {
            sendVerificationRequest(country, phoneNumber, null);
        }
    }



    @Override
    public void onNetworkChanged(boolean isLoading) {
        // True means connectivity is back, so the offline dialog is dismissed; false shows it.
        if (isLoading) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Trip approval and decline events have no effect on this screen.
     */
    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }

    /**
     * Starts the given screen with a fade transition.
     */
    protected void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        // The transition override comes after startActivity so it applies to this launch.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens ForgotPasswordActivity and transfers current phone and country.
     */
    private void openForgotPassword() {
        Intent intentForgotPassword = new Intent(this, ForgotPasswordActivity.class);
        // Phone and country are handed on so the reset flow starts with the same number.
        intentForgotPassword.putExtra("phone", phone);
        intentForgotPassword.putExtra("country", country);
        startActivity(intentForgotPassword);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the OTP verification screen for login.
     */
    private void openOtpVerify() {
        Intent intentOtpVerify = new Intent(this, OtpVerifyActivity.class);
        intentOtpVerify.putExtra("country", country);
        intentOtpVerify.putExtra("phone", phone);
        // The three boolean extras mark this launch as coming from the password screen, not
        // started for a result and not part of the forgot-password flow.
        intentOtpVerify.putExtra("isOpenForResult", false);
        intentOtpVerify.putExtra("is_from_password", true);
        intentOtpVerify.putExtra("isFromForgetPassword", false);
        startActivityWithTransition(intentOtpVerify);
    }

    /**
     * Starts OTP verification with captcha token when required.
     */
    private void sendVerificationWithCaptcha(final Country country, final String phoneNumber, final String captchaToken) {
        // Target of the captcha callback in requestOtpWithCaptcha; it forwards the token
        // unchanged.
        sendVerificationRequest(country, phoneNumber, captchaToken);
    }

    /**
     * Completes login after optional captcha token generation.
     */
    private void loginAfterCaptcha(final String captchaToken) {
        login(captchaToken);
    }

    /**
     * Reads country and phone number passed in the intent.
     */
    private void readIntentExtras() {
        // getExtras is null when the activity starts without extras; phone and country then stay
        // null.
        if (getIntent().getExtras() != null) {
            try {
                country = getIntent().getExtras().getParcelable("country");
                phone = getIntent().getExtras().getString("phone");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Calls login API with entered phone and password.
     */
    private void login(String captchaToken) {
        DialogUtils.showProgressDialog(this);
        JSONObject loginObject = new JSONObject();
        try {
            if (preferences.isRecaptchaEnabled()) {
                loginObject.put("captcha_token", captchaToken);
            }
            // The phone number, not an email address, is sent under the email key.
            loginObject.put("email", phone);
            // The password is sent as typed, while onClick validates the trimmed text; for example
            // " abc123 " is checked as "abc123" but sent with its spaces.
            loginObject.put("password", passwordEditText.getText().toString());
            loginObject.put("device_type", "android");
            loginObject.put("device_token", preferences.getDeviceToken());
            loginObject.put("login_by", "manual");
            loginObject.put("country_phone_code", country.getCountryPhoneCode());
            loginObject.put("app_version", getAppVersion());
            loginObject.put("country_phone_code", country.getCountryPhoneCode());
            ApiClient.getClient().create(ApiService.class).login(ApiClient.makeJSONRequestBody(loginObject)).enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserDataResponse> call, @NonNull Response<UserDataResponse> response) {
                    if (parseContent.isSuccessful(response)) {
                        // The trip singleton is cleared before the new user's data is saved, so
                        // trip state from before this login is not kept.
                        CurrentTrip.getInstance().clear();
                        // saveUserData returns whether the user was stored; only then do
                        // navigation and Firebase token generation happen, otherwise the user
                        // stays on this screen.
                        if (parseContent.saveUserData(response.body(), true, true)) {
                            openNextScreen();
                            EnterPasswordActivity.this.generateFirebaseToken();
                        }
                    }
                    // Hidden after navigation and on every HTTP outcome, including a failed save.
                    DialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(EnterPasswordActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(EnterPasswordActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Starts login with optional captcha support.
     */
    private void attemptLogin() {
        // Same captcha pattern as requestOtpWithCaptcha: wait for the token when enabled,
        // otherwise log in at once with null.
        if (preferences.isRecaptchaEnabled()) {
            fetchRecaptchaToken(token -> loginAfterCaptcha(token));
        } else {
            login(null);
        }
    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        if (view == R.id.btnLogin) {
            // Validation runs on the trimmed text; on failure the error is set on the field, focus
            // moves there and the visibility toggle tint mode becomes CLEAR until the TextWatcher
            // below restores MULTIPLY on the next edit.
            Validator passwordValidator = InputValidators.validatePassword(this, passwordEditText.getText().toString().trim());
            if (!passwordValidator.isValid()) {
                passwordEditText.setError(passwordValidator.getErrorMsg());
                passwordEditText.requestFocus();
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
            } else {
                attemptLogin();
            }
        } else if (view == R.id.tvForgotPassword) {
            openForgotPassword();
        } else if (view == R.id.tvLoginWithOTP) {
            // OTP login uses the phone and country from the intent, not anything typed on this
            // screen.
            requestOtpWithCaptcha(country, phone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setTitleText("");
        // Tints the back arrow black so it shows against the white toolbar background set above.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        passwordEditText = findViewById(R.id.etPassword);
        passwordLayout = findViewById(R.id.tilPassword);
        otpLoginText = findViewById(R.id.tvLoginWithOTP);
        // Read here so phone and country are set before any click handler can use them.
        readIntentExtras();

        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);

        // The OTP link gets a click listener only when OTP login is enabled; when hidden it is
        // left unwired.
        if(preferences.isOtpLoginEnabled()) {
            otpLoginText.setOnClickListener(this);
            otpLoginText.setVisibility(View.VISIBLE);
        } else {
            otpLoginText.setVisibility(View.GONE);
        }

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restores the toggle tint that a failed validation cleared.
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so this screen receives trip and network callbacks while it is
        // in front.
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onToolbarAction() {
        // The keyboard is toggled before going back.
        toggleKeyboard();
        onBackPressed();
    }
}
