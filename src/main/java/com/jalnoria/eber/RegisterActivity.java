/*
 * Runs the sign-up screen for both manual and social sign-in. onCreate reads the launching intent,
 * which decides whether the phone or the name and email come prefilled, starts an async country
 * fetch and keeps the register button disabled until the terms box is checked. A register tap runs
 * validateInputs, then either posts the form through registerWithCaptcha or first sends an OTP
 * request, whose OtpVerifyActivity result (request 5677) triggers the same posting. Back and
 * toolbar navigation only leave after a confirmation dialog, tracked by exitConfirmed.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import utils.AppLogger;
import utils.DialogUtils;
import utils.InputValidators;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    private MyFontEdittextView etFirstName, etLastName, etPassword, etEmail, etContactNumber;
    private MyFontTextView tvCountryCode, tvTerms;
    private FloatingActionButton btnRegister;
    private ArrayList<Country> countryList;
    private CountryCodeDialog countryDialog;

    /**
     * Comes from the "is_verified" extra in manual mode only; when true and phone verification is
     * required, submitRegistration skips the OTP round trip.
     */
    private boolean isVerified = false;
    /**
     * Set only by the discard dialog's Yes button, so the first back press always shows the dialog
     * and the re-entrant onBackPressed call actually exits.
     */
    private boolean exitConfirmed;
    /**
     * Stays "manual" unless the intent carries a "login_by" extra; any other value is treated as
     * social sign-in by setManualLoginMode, validatePhoneNumber and registerUser.
     */
    private String loginBy = "manual";
    private String intentEmail = "";
    private String intentPhone;
    private String intentCountryPhoneCode;
    private String intentFirstName;
    private String intentLastName;
    private String socialUniqueId;
    /**
     * Shared between validateInputs and validatePhoneNumber: the helper reports failure only by
     * setting this field, and validateInputs returns true only when it is still null or empty
     * afterwards.
     */
    private String errorMessage = null;
    /**
     * Sent as the "country" form field; set from the intent extra and overwritten whenever
     * setSelectedCountry picks a country.
     */
    private String countryName;
    private boolean isPhoneVerificationRequired;
    private Country selectedCountry;
    private TextInputLayout tilPassword;
    private CheckBox cbTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupToolbar();
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        setTitleText("");
        // The Retrofit callback is posted to the main thread, so it runs only after onCreate
        // returns. By then readIntentExtras has set selectedCountry, if the intent carries one, which
        // the callback matches against.
        loadCountries();

        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        toolbar.setElevation(0);
        // Read once here, so a change to the stored flag while this screen is open has no effect
        // until it is recreated.
        isPhoneVerificationRequired = preferences.isPhoneVerificationRequired();
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etRegisterEmailId);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        etContactNumber = findViewById(R.id.etContactNumber);
        // Digits-only input, together with the disabled long press below, keeps pasted text and
        // non-digits out of the number field.
        etContactNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etPassword = findViewById(R.id.etRegisterPassword);
        tvTerms = findViewById(R.id.tvTerms);
        btnRegister = findViewById(R.id.btnRegister);
        tilPassword = findViewById(R.id.tilPassword);
        btnRegister.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);

        readIntentExtras();
        String htmlString = getResources().getString(R.string.text_trems_and_condition_main,
                preferences.getTermsAndConditionsUrl(), preferences.getPrivacyPolicyUrl());
        tvTerms.setText(DialogUtils.fromHtml(htmlString));
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // readIntentExtras must run first, because it sets loginBy and the intent values this
        // method copies into the fields. A missing "login_by" extra keeps loginBy "manual".
        setManualLoginMode(TextUtils.equals(loginBy, "manual"));
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Restores the visibility toggle that validatePhoneNumber clears with CLEAR mode
                // on a password error, so it reappears as soon as the user edits the password.
                tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
        etContactNumber.setLongClickable(false);
        etContactNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etContactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the whole field, not just the leading digit: typing "0" as the first
                // digit empties it, and so would setting text such as "0123". Calling setText here
                // fires this watcher again, but the empty text no longer starts with "0", so it
                // stops.
                if (etContactNumber.getText().toString().startsWith("0")) {
                    etContactNumber.setText("");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        cbTerms = findViewById(R.id.cbTerms);
        // The button is disabled before the listener is attached and is re-enabled only through
        // onTermsToggled when the box becomes checked.
        disableRegisterButton(); // Initially disable register button
        cbTerms.setOnCheckedChangeListener(this::onTermsToggled);
    }

    @Override
    public void onNetworkChanged(boolean isProgress) {
        // true means connectivity is back, so the no-internet dialog is dismissed; false shows it.
        if (isProgress) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume so the base class routes trip and network callbacks to
        // this screen.
        super.setTripListener(this);
        super.setNetworkListener(this);
    }

    @Override
    public void onToolbarAction() {
        // Closes the keyboard first, then goes through the same confirm-before-exit path as the
        // hardware back button.
        toggleKeyboard();
        onBackPressed();
    }

    public void loadCountries() {
        Call<CountryDetailResponse> countryDetailResponseCall = ApiClient.getClient()
                .create(ApiService.class)
                .getCountries();
        countryDetailResponseCall.enqueue(new Callback<CountryDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<CountryDetailResponse> call,
                                   @NonNull Response<CountryDetailResponse> response) {
                // The list is used only when the call succeeded, the body reports success and at
                // least one country came back; otherwise nothing is set and countryList keeps its
                // previous value.
                if (parseContent.isSuccessful(response)
                        && response.body().getSuccess()
                        && response.body().getCountries() != null
                        && !response.body().getCountries().isEmpty()
                ) {
                    countryList = response.body().getCountries();
                    if (countryList != null && !countryList.isEmpty()) {
                        int countrySize = countryList.size();
                        for (int i = 0; i < countrySize; i++) {
                            // Matches by case-insensitive prefix of the intent's country name.
                            // Example: list ["Canada","India"] with selected "india" gives
                            // "INDIA".startsWith("INDIA") at i = 1, so India is chosen and the
                            // method returns at once, skipping the CurrentTrip store and the
                            // length-copy loop below.
                            if (selectedCountry != null && countryList.get(i).getCountryName().toUpperCase().startsWith(selectedCountry.getCountryName().toUpperCase())) {
                                setSelectedCountry(countryList.get(i));
                                return;
                            }
                            // Reached only when no earlier entry matched, so the first country
                            // becomes the fallback; with a single-entry list and no match, i = 0
                            // is the last index and that entry is used.
                            if (i == countrySize - 1) {
                                setSelectedCountry(countryList.get(0));
                            }
                        }
                    }
                    // Runs only when no country matched above, because a match returns from
                    // onResponse before this point.
                    CurrentTrip.getInstance().setCountries(response.body().getCountries());

                    Log.e("TAG_CODE", "getCountry_Details=====>>>>" + CurrentTrip.getInstance().getCountries().size());
                    for (Country country1 : countryList) {
                        for (Country country2 : response.body().getCountries()) {
                            // Entries are paired by phone code, copying the maximum and minimum
                            // phone-number lengths across.
                            if (TextUtils.equals(country2.getCountryPhoneCode(), country1.getCountryPhoneCode())) {
                                country1.setPhoneNumberLength(country2.getPhoneNumberLength());
                                country1.setPhoneNumberMinLength(country2.getPhoneNumberMinLength());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CountryDetailResponse> call, @NonNull Throwable t) {
                AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                DialogUtils.showHttpErrorToast(RegisterActivity.this,
                        0, t.getMessage());
            }
        });
    }

    protected boolean validateInputs() {
        errorMessage = null;
        // The email is validated up front, but its result is consulted only when the email branch
        // below is taken.
        Validator emailValidator = InputValidators.validateEmail(this, etEmail.getText().toString().trim());

        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            etFirstName.requestFocus();
            etFirstName.setError(errorMessage);
        } else if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_lname);
            etLastName.requestFocus();
            etLastName.setError(errorMessage);
        } else if (!TextUtils.isEmpty(etEmail.getText().toString().trim())
                || preferences.isEmailRequired()) {
            if (!emailValidator.isValid()) {
                errorMessage = emailValidator.getErrorMsg();
                etEmail.requestFocus();
                etEmail.setError(errorMessage);
                // Returns early with false so the phone and password checks do not run after an
                // email error.
                return TextUtils.isEmpty(errorMessage);
            }
            validatePhoneNumber();
        } else {
            validatePhoneNumber();
        }
        return TextUtils.isEmpty(errorMessage);
    }

    /*Validated Phone Number and Password*/
    private void validatePhoneNumber() {
        Validator passwordValidator = InputValidators.validatePassword(this, etPassword.getText().toString().trim());
        // The password is checked only while its field is visible, which setManualLoginMode allows
        // only in manual mode; social sign-up skips this check.
        if (etPassword.getVisibility() == View.VISIBLE && !passwordValidator.isValid()) {
            errorMessage = passwordValidator.getErrorMsg();
            etPassword.requestFocus();
            etPassword.setError(errorMessage);
            // Hides the visibility toggle so the field's error indicator is not covered; the
            // password TextWatcher sets MULTIPLY again on the next edit.
            tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
            return;
        } else if (TextUtils.isEmpty(etContactNumber.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            etContactNumber.setError(errorMessage);
            etContactNumber.requestFocus();
            return;
        } else if (DialogUtils.isInvalidPhoneNumber(etContactNumber.getText().toString(),
                preferences.getMaxPhoneNumberLength(), preferences.getMinPhoneNumberLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            etContactNumber.requestFocus();
            etContactNumber.setError(errorMessage);
            return;
        }
    }

    private void sendPhoneVerification(String countryCode, String phoneNumber) {
        // The progress dialog is hidden in both Retrofit callbacks.
        DialogUtils.showProgressDialog(this);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("phone", phoneNumber);
            requestJson.put("country_phone_code", countryCode);
            Call<VerificationResponse> responseCall = ApiClient.getClient().create(ApiService.class)
                    .verifyPhoneNumber(ApiClient.makeJSONRequestBody(requestJson));
            responseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call,
                                       @NonNull Response<VerificationResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // A successful response whose message equals "102" is reported with
                            // the already-registered toast instead of opening the OTP screen.
                            if (TextUtils.equals("102",
                                    response.body().getMessage())) {
                                DialogUtils.showToast(getResources().getString(
                                        R.string.error_user_already_register),
                                        RegisterActivity.this);
                            } else {
                                Intent intent = new Intent(RegisterActivity.this,
                                        OtpVerifyActivity.class);
                                // Passes the current country, phone and intent email so the OTP
                                // screen can verify this number and report back for request code
                                // 5677.
                                intent.putExtra("country", selectedCountry);
                                intent.putExtra("phone", etContactNumber.getText()
                                        .toString().trim());
                                intent.putExtra("isOpenForResult", true);
                                intent.putExtra("email", intentEmail);
                                intent.putExtra("is_register", true);
                                intent.putExtra("isFromForgetPassword", false);

                                // The result comes back in onActivityResult; only RESULT_OK
                                // continues to registration.
                                startActivityForResult(intent, 5677);
                            }
                        } else {
                            // A body with success false is reported by its error code; a response
                            // that fails parseContent.isSuccessful shows nothing here.
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    RegisterActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppLogger.logError(RegisterActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(RegisterActivity.this,
                            0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("SignInActivity", e);
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvCountryCode) {
            showCountryPicker();
        } else if (viewId == R.id.btnRegister) {
            submitRegistration();
        }
    }

    @Override
    public void onTripApproved() {
    }

    @Override
    public void onTripDeclined() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5677:
                if (resultCode == RESULT_OK) {
                    // Registration runs on a successful OTP result, using the loginBy value read
                    // from the intent.
                    registerWithCaptcha(loginBy);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
            // Runs only after the discard dialog set exitConfirmed; it starts MainActivity with
            // CLEAR_TOP and NEW_TASK and finishes every activity in this task.
            openMainActivityWithSlide();
        } else {
            showDiscardDialog();
        }

    }

    private void setSelectedCountry(Country country) {
        selectedCountry = country;
        // The code view shows the phone code while countryName keeps the name that registerUser
        // sends.
        tvCountryCode.setText(country.getCountryPhoneCode());
        countryName = country.getCountryName();
    }

    private void setManualLoginMode(boolean isManualLogin) {
        if (isManualLogin) {
            // In manual mode the number and country come from the previous screen, so both are
            // locked and only the password is shown for entry.
            tvCountryCode.setEnabled(false);
            etContactNumber.setEnabled(false);
            tvCountryCode.setText(intentCountryPhoneCode);
            etContactNumber.setText(intentPhone);
            etPassword.setVisibility(View.VISIBLE);
            tilPassword.setVisibility(View.VISIBLE);
        } else {
            // In social mode the phone fields are editable and the password is hidden, since
            // registerUser sends an empty password for non-manual sign-in.
            tvCountryCode.setEnabled(true);
            etContactNumber.setEnabled(true);
            etPassword.setVisibility(View.GONE);
            tilPassword.setVisibility(View.GONE);
            etFirstName.setText(intentFirstName);
            etLastName.setText(intentLastName);
            etEmail.setText(intentEmail);
            etEmail.setText(intentEmail);
        }
    }

    /**
     * The parameter shadows the field; callers pass the field value, so both are the same at call
     * time.
     */
    private void registerWithCaptcha(final String loginBy) {
        if (preferences.isRecaptchaEnabled()) {
            // With reCAPTCHA on, posting waits for the token callback; otherwise registerUser runs
            // at once with a null token, which it does not send in that case.
            fetchRecaptchaToken(token -> registerWithCaptchaToken(loginBy, token));
        } else {
            registerUser(loginBy, null);
        }
    }

    private void registerUser(final String loginBy, final String captchaToken) {
        DialogUtils.showProgressDialog(this);
        HashMap<String, RequestBody> map = new HashMap<>();
        try {
            // Checked again here so the token field is added only in the same case where
            // registerWithCaptcha fetched a token.
            if (preferences.isRecaptchaEnabled()) {
                map.put("captcha_token", ApiClient.makeTextRequestBody(captchaToken));
            }
            map.put("email", ApiClient.makeTextRequestBody(etEmail.getText().toString()));
            map.put("first_name", ApiClient.makeTextRequestBody(etFirstName.getText().toString()));
            map.put("last_name", ApiClient.makeTextRequestBody(etLastName.getText().toString()));
            // Put as empty first; in the social branch below the later put with the same key
            // replaces it, since HashMap keeps one value per key.
            map.put("social_unique_id", ApiClient.makeTextRequestBody(""));
            map.put("device_type", ApiClient.makeTextRequestBody("android"));
            map.put("device_token", ApiClient.makeTextRequestBody(preferences.getDeviceToken()));
            // Case-insensitive here, while setManualLoginMode and readIntentExtras compare exactly
            // with TextUtils.equals.
            if (loginBy.equalsIgnoreCase("manual")) {
                map.put("password", ApiClient.makeTextRequestBody(etPassword.getText().toString()));
            } else {
                map.put("password", ApiClient.makeTextRequestBody(""));
                map.put("social_unique_id", ApiClient.makeTextRequestBody(socialUniqueId));
            }
            map.put("phone", ApiClient.makeTextRequestBody(etContactNumber.getText().toString()));
            map.put("country_phone_code",
                    ApiClient.makeTextRequestBody(tvCountryCode.getText().toString()));
            map.put("device_timezone", ApiClient.makeTextRequestBody(DialogUtils.getTimeZone()));
            map.put("country", ApiClient.makeTextRequestBody(countryName));
            map.put("login_by", ApiClient.makeTextRequestBody(loginBy));
            map.put("app_version", ApiClient.makeTextRequestBody(getAppVersion()));
            Call<UserDataResponse> registerCall = ApiClient.getClient()
                    .create(ApiService.class).register(null, map);

            registerCall.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserDataResponse> call,
                                       @NonNull Response<UserDataResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        // Trip state is cleared before the new user data is saved, and the next
                        // screen opens only when saveUserData returns true.
                        CurrentTrip.getInstance().clear();
                        if (parseContent.saveUserData((response.body()), true, true)) {
                            openNextScreen();
                            generateFirebaseToken();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserDataResponse> call,
                                      @NonNull Throwable t) {
                    AppLogger.logError(RegisterActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(RegisterActivity.this,
                            0, t.getMessage());
                }
            });
        } catch (Exception e) {
            AppLogger.logError(RegisterActivity.class.getSimpleName(), e);
            DialogUtils.hideProgressDialog();
        }
    }

    private void showCountryPicker() {
        // A fresh dialog is built each time with the current countryList, which stays null until
        // loadCountries has succeeded at least once.
        countryDialog = null;
        countryDialog = new CountryCodeDialog(RegisterActivity.this, countryList) {
            @Override
            public void onSelect(int position, ArrayList<Country> countryArrayList) {
                // Selecting a country updates the shown code and countryName; the dialog is
                // dismissed through the field since this anonymous subclass is what it holds.
                setSelectedCountry(countryArrayList.get(position));
                countryDialog.dismiss();
            }
        };
        countryDialog.show();

    }

    private void showDiscardDialog() {
        new TwoButtonDialog(this,
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.msg_not_save),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                exitConfirmed = true;
                // Calls back into onBackPressed with exitConfirmed now true, so that call takes
                // the leaving branch.
                onBackPressed();
            }
        }.show();
    }

    private void openMainActivityWithSlide() {
        Intent homeIntent = new Intent(RegisterActivity.this, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /*Register Button Processing*/
    private void submitRegistration() {
        if (validateInputs()) {
            // The OTP step runs only when verification is required and the intent did not mark the
            // phone as verified; every other valid case registers directly.
            if (isPhoneVerificationRequired) {
                if (isVerified) {
                    registerWithCaptcha(loginBy);
                } else {
                    // Sends the shown phone code and the raw number text, which the contact
                    // watcher has kept free of a leading zero.
                    sendPhoneVerification(tvCountryCode.getText().toString(),
                            etContactNumber.getText().toString());
                }
            } else {
                registerWithCaptcha(loginBy);
            }
        }
    }

    private void disableRegisterButton() {
        btnRegister.setEnabled(false);
        btnRegister.setAlpha(0.5f); // makes it look disabled
    }

    private void enableRegisterButton() {
        btnRegister.setEnabled(true);
        btnRegister.setAlpha(1f);
    }

    private void onTermsToggled(@NonNull CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
    }

    private void registerWithCaptchaToken(String loginBy, String token) {
        registerUser(loginBy, token);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // The current loginBy is the default, so a missing "login_by" extra leaves manual
            // mode.
            loginBy = getIntent().getExtras().getString("login_by", loginBy);
            if (TextUtils.equals(loginBy, "manual")) {
                // Both branches read the "country" parcelable and use its name immediately, so the
                // caller must supply that extra in either mode.
                selectedCountry = getIntent().getExtras().getParcelable("country");
                isVerified = getIntent().getExtras().getBoolean("is_verified");
                intentPhone = getIntent().getExtras().getString("phone");
                countryName = selectedCountry.getCountryName();
                intentCountryPhoneCode = selectedCountry.getCountryPhoneCode();
            } else {
                // Social mode reads the profile fields and the unique id that registerUser sends;
                // isVerified is not read here, so it stays false.
                intentEmail = getIntent().getExtras().getString("email");
                intentFirstName = getIntent().getExtras().getString("first_name");
                intentLastName = getIntent().getExtras().getString("last_name");
                socialUniqueId = getIntent().getExtras().getString("social_unique_id");
                selectedCountry = getIntent().getExtras().getParcelable("country");
                countryName = selectedCountry.getCountryName();
                intentCountryPhoneCode = selectedCountry.getCountryPhoneCode();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
