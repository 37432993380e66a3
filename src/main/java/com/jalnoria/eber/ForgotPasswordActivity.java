/*
 * Lets a user ask for a password reset by email or by phone, using the country and phone number
 * passed in through the launching intent. onCreate reads those extras and a preference that
 * decides whether the email choice is offered, and onClick then sends the Done press to
 * submitEmail or submitPhone. Each submit path can first fetch a captcha token, then builds a JSON
 * body and enqueues a Retrofit call behind a progress dialog that both callbacks hide. A
 * successful email request shows the server message and opens the main screen. A successful phone
 * request starts OtpVerifyActivity, flagged as coming from the forgot-password flow.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import utils.AppLogger;
import utils.DialogUtils;
import utils.InputValidators;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
    private MyFontEdittextView phoneEditText;
    private MyFontEdittextView emailEditText;
    private RadioButton phoneRadio;
    private RadioButton emailRadio;
    private LinearLayout passwordLayout;
    private LinearLayout emailLayout;
    /**
     * country and phone are set only by readIntentExtras and stay null when the intent has no
     * extras. onCreate shows both in the phone field, and the phone path sends these values rather
     * than the field's text.
     */
    private Country country;
    private String phone;
    /**
     * Read once in onCreate. When false, the radio listeners are never attached and the phone
     * option is forced on.
     */
    private boolean emailOptionEnabled;

    // ============== lifecycle ==============

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The toolbar gets a white background, no shadow and an empty title, and its navigation
        // icon is tinted black with SRC_ATOP so the back arrow shows on the white bar.
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                R.color.color_white, null));
        toolbar.setElevation(0);
        setTitleText("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);

        // This has to run before the phone field is filled below, because that step reads country
        // and phone.
        readIntentExtras();
        emailOptionEnabled = preferences.isEmailOptionEnabled();

        phoneEditText =  findViewById(R.id.etContactNumber);
        phoneRadio =  findViewById(R.id.rbContactNo);
        passwordLayout =  findViewById(R.id.llPassword);
        emailLayout =  findViewById(R.id.llEmail);
        emailRadio =  findViewById(R.id.rbEmail);
        emailEditText =  findViewById(R.id.etUserEmail);

        // When email option is enabled, set up radio listeners; otherwise select the phone option and hide the email layout.
        if (emailOptionEnabled) {
            emailLayout.setVisibility(View.VISIBLE);
            // The two listeners keep the radios mutually exclusive. onEmailCheckedChanged explains
            // why their calls into each other stop after one round.
            emailRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onEmailCheckedChanged(buttonView,
                    isChecked));
            phoneRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onPhoneCheckedChanged(buttonView,
                    isChecked));
        } else {
            phoneRadio.setChecked(true);
            emailRadio.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            // passwordLayout is made visible only in this branch. With email enabled, its
            // visibility stays as the layout defines it.
            passwordLayout.setVisibility(View.VISIBLE);
        }

        // Shows the code and number separated by a space. For example, code "+44" and phone "7700"
        // display as "+44 7700".
        phoneEditText.setText(String.format("%s %s", country.getCountryPhoneCode(), phone));

        // The activity itself is the click listener, and onClick filters on the Done button id.
        findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for trip and network callbacks each time it returns to the
        // foreground.
        setTripListener(this);
        setNetworkListener(this);
    }

    // ============== base activity ==============

    @Override
    public void onNetworkChanged(boolean flag) {
        // A true flag dismisses the no-internet dialog and a false flag shows it.
        if (flag) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    /**
     * Trip approval and decline callbacks have empty bodies, so this screen ignores them.
     */
    @Override
    public void onTripApproved() {}
    @Override
    public void onTripDeclined() {}

    /**
     * Starts the target with a fade instead of the default transition. It is used to open the OTP
     * screen.
     */
    protected void startActivityWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ============== validation ==============

    protected boolean validateInput() {
        // Returns true only when the email radio is checked and the trimmed email passes
        // InputValidators. An invalid email gets an inline error and focus. When email is not
        // selected, an error string is assigned but never shown, so the method returns false, and
        // onClick relies on that false result to reach the phone path.
        String errorCurrentEmail = null;
        // The email is validated even when phone is selected, but the result is checked only in
        // the email branch.
        Validator emailValidator = InputValidators.validateEmail(this,
                emailEditText.getText().toString().trim());
        if (emailRadio.isChecked()) {
            if (!emailValidator.isValid()) {
                errorCurrentEmail = getString(R.string.msg_enter_valid_email);
                emailEditText.requestFocus();
                emailEditText.setError(errorCurrentEmail);
            }
        } else {
            errorCurrentEmail = getString(R.string.msg_select_email_or_phone);
        }
        return (errorCurrentEmail == null);
    }

    // ============== click / done ==============

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            // A true result means email is selected with a valid address, so the trimmed email is
            // sent.
            if (validateInput()) {
                if (emailRadio.isChecked()) {
                    submitEmail(emailEditText.getText().toString().trim());
                } else {
                    submitPhone(country, phone);
                }
            } else {
                // A false result with the phone radio checked sends the phone reset. An invalid
                // email with email selected sends nothing and leaves the inline error in place.
                if (phoneRadio.isChecked()) {
                    submitPhone(country, phone);
                }
            }
        }
    }

    // ============== email reset ==============

    /** Step 1 for email: fetches a captcha token first when captcha is enabled, then calls onEmailCaptchaVerified. */
    private void submitEmail(String mobileNo) {
        // Here mobileNo holds the trimmed email text passed in from onClick.
        if (preferences.isRecaptchaEnabled()) {
            fetchRecaptchaToken(token -> onEmailCaptchaVerified(mobileNo, token));
        } else {
            requestEmailReset(mobileNo, null);
        }
    }

    /**
     * Target of the captcha callback, which forwards the token unchanged.
     */
    private void onEmailCaptchaVerified(String mobileNo, String token) {
        requestEmailReset(mobileNo, token);
    }

    private void requestEmailReset(String mobileNo, String captchaToken) {
        // The progress dialog shown here is hidden again in both onResponse and onFailure.
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // The preference is read again here, so captcha_token is added only while captcha is
            // enabled. When it is disabled, the null token from submitEmail is never added.
            if (preferences.isRecaptchaEnabled()) {
                jsonObject.put("captcha_token", captchaToken);
            }
            jsonObject.put("email", mobileNo);
            // type 1 and device_type "android" are fixed values sent with every email reset.
            jsonObject.put("type", 1);
            jsonObject.put("device_type", "android");
            // The JSON is wrapped as the request body. enqueue runs the call asynchronously, and
            // Retrofit delivers the callbacks later on the main thread.
            Call<IsSuccessResponse> responseCall =
                    ApiClient.getClient().create(ApiService.class).forgotPassword(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call,
                                       @NonNull Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    // Only a response that parseContent accepts is handled further. Otherwise this
                    // callback does nothing past hiding the dialog.
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.showMessageToast(response.body().getMessage(),
                                    ForgotPasswordActivity.this);
                            // After a successful request the user leaves this form for the main
                            // screen.
                            openMainActivity();
                        } else {
                            DialogUtils.showErrorToast(response.body()
                                    .getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call,
                                      @NonNull Throwable t) {
                    AppLogger.logError(ForgotPasswordActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    // A status of 0 is passed because onFailure has no HTTP response, and the
                    // throwable's message is shown instead.
                    DialogUtils.showHttpErrorToast(ForgotPasswordActivity.this, 0,
                            t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }

    // ============== phone reset ==============

    /** Step 1 for phone: fetches a captcha token first when captcha is enabled, then calls onPhoneCaptchaVerified. */
    private void submitPhone(Country country, String phone) {
        // country and phone here are the intent values, not the text in the phone field.
        if (preferences.isRecaptchaEnabled()) {
            fetchRecaptchaToken(token -> onPhoneCaptchaVerified(country, phone, token));
        } else {
            requestPhoneReset(country, phone, null);
        }
    }

    /**
     * Target of the captcha callback, which forwards the token unchanged.
     */
    private void onPhoneCaptchaVerified(Country country, String phone, String token) {
        requestPhoneReset(country, phone, token);
    }

    private void requestPhoneReset(Country country, String phone, String captchaToken) {
        // The progress dialog shown here is hidden again in both onResponse and onFailure.
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            if (preferences.isRecaptchaEnabled()) {
                jsonObject.put("captcha_token", captchaToken);
            }
            // The number and its country code are sent as separate fields.
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            if (preferences.isRecaptchaEnabled()) {
                jsonObject.put("captcha_token", captchaToken);
            }
            jsonObject.put("device_type", "android");
            Call<VerificationResponse> responseCall =
                    ApiClient.getClient().create(ApiService.class).sendForgotPasswordOtp(ApiClient.makeJSONRequestBody(jsonObject));

            responseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call,
                                       @NonNull Response<VerificationResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // OtpVerifyActivity receives the activity's country field, which is
                            // the same object onClick passed in as the parameter. It also gets
                            // flags marking a forgot-password flow that is neither verified nor
                            // opened for a result. This activity is not finished here, so going
                            // back returns to it.
                            Intent intent = new Intent(ForgotPasswordActivity.this,
                                    OtpVerifyActivity.class);
                            intent.putExtra("country", ForgotPasswordActivity.this.country);
                            intent.putExtra("phone", phone);
                            intent.putExtra("isOpenForResult", false);
                            intent.putExtra("is_verified", false);
                            intent.putExtra("isFromForgetPassword", true);
                            startActivityWithFade(intent);
                        } else {
                            DialogUtils.showErrorToast(response.body()
                                    .getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VerificationResponse> call,
                                      @NonNull Throwable t) {
                    AppLogger.logError(OtpVerifyActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    // A status of 0 is passed because there is no HTTP response, and the
                    // throwable's message is shown instead.
                    DialogUtils.showHttpErrorToast(ForgotPasswordActivity.this, 0,
                            t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("SignInActivity", e);
        }
    }

    // ============== private methods ==============

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // The keys "country" and "phone" must match the extras the launching intent puts. A
            // missing key leaves the field null.
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }

    private void onEmailCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking email unchecks phone. The nested call into onPhoneCheckedChanged then sets
        // email to the value it already has, and CompoundButton fires its listener only on a real
        // change, so the pair settles after one round.
        phoneRadio.setChecked(!isChecked);
    }

    private void onPhoneCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirror of onEmailCheckedChanged: checking phone unchecks email, and unchecking phone
        // checks email.
        emailRadio.setChecked(!isChecked);
    }
}
