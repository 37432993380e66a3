/*
 * Collects a country code and phone number, sends them to the server, and routes the user
 * according to the reply. onCreate wires the views, takes a country from the intent extras and
 * adds a watcher that clears the field whenever it starts with zero. onClick either opens the
 * country picker or, once a country is set and the number passes validation, calls
 * checkPhoneRegistered. That method enqueues a Retrofit call and, on success, opens
 * EnterPasswordActivity for the message "102". With an empty message it opens OtpVerifyActivity or
 * RegisterActivity, depending on isUserSms. The country field is shared by the intent, the picker
 * and the request.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Activity class is used to start login process
 */
public class LoginActivity extends BaseActivity {


    /**
     * countryCodeText shows the selected country's phone code and also opens the picker when
     * tapped.
     */
    private MyFontTextView titleText, countryCodeText;
    private FloatingActionButton getOtpButton;
    private MyFontEdittextView phoneEditText;
    /**
     * Kept in a field so the anonymous onSelect can dismiss the same dialog. Each opening of the
     * picker replaces it.
     */
    private CountryCodeDialog countryCodeDialog;
    /**
     * Starts from the intent extras and is replaced by every picker selection. While it is null,
     * the Get OTP button opens the picker instead of submitting.
     */
    private Country country;


    /**
     * Both slide helpers start the target with the same right-to-left slide. This one opens
     * EnterPasswordActivity.
     */
    private void startSlideActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Used only to open RegisterActivity, with the same slide as startSlideActivity.
     */
    private void startRegisterSlideActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //shared element enter transition
        setupSharedElementTransition();
        // The transition setup above requests a window feature, which Android allows only before
        // setContentView, so these two calls cannot change order.
        setContentView(R.layout.activity_login);
        phoneEditText = findViewById(R.id.etContactNumber);
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Read before the country label is set below, which shows the intent country's code.
        readCountryFromIntent();
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                R.color.color_white, null));
        toolbar.setElevation(0);
        setTitleText("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        countryCodeText = (MyFontTextView) findViewById(R.id.tvCountryCode);
        titleText = (MyFontTextView) findViewById(R.id.ivGetMovingWith);
        // The heading joins two strings with a space, and the second one is the app name.
        titleText.setText(String.format("%s %s", getString(R.string.text_get_moving_with), getString(R.string.app_name)));
        countryCodeText.setOnClickListener(this);
        // The label keeps its layout text when no country arrived or its code is empty.
        if (country != null && !country.getCountryPhoneCode().isEmpty()) {
            countryCodeText.setText(country.getCountryPhoneCode());
        }
        getOtpButton = findViewById(R.id.btnGetOtp);
        getOtpButton.setOnClickListener(this);

        // Long-press is turned off on the number field, which removes the text selection actions
        // it would otherwise open.
        phoneEditText.setLongClickable(false);
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A value starting with 0 is wiped entirely. For example, a field changed to
                // "0712" is cleared whole. The setText call re-enters this watcher with empty
                // text, which does not start with 0, so it stops after one round.
                if (phoneEditText.getText().toString().startsWith("0")) {
                    phoneEditText.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void readCountryFromIntent() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for trip and network callbacks each time it returns to the
        // foreground.
        setTripListener(this);
        setNetworkListener(this);
    }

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
        toggleKeyboard();
        onBackPressed();
    }

    /**
     * Trip approval and decline callbacks have empty bodies, so this screen ignores them.
     */
    @Override
    public void onTripApproved() {

    }

    @Override
    public void onTripDeclined() {

    }

    /**
     * Used for the OTP screen, while password and registration screens slide in.
     */
    protected void startActivityWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * this method use for {@link LoginActivity} validations
     *
     * @return true when the entered phone number is valid
     */
    protected boolean validatePhoneInput() {
        // Empty or whitespace-only input fails first. Otherwise the untrimmed text goes to
        // DialogUtils.isInvalidPhoneNumber with the maximum and minimum lengths from preferences.
        // Either failure sets an inline error and focuses the field, and the method returns true
        // only when no error message was set.
        String errorMsg = null;

        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_number);
            phoneEditText.setError(errorMsg);
            phoneEditText.requestFocus();
        } else if (DialogUtils.isInvalidPhoneNumber(phoneEditText.getText().toString(),
                preferences.getMaxPhoneNumberLength(), preferences.getMinPhoneNumberLength())) {
            errorMsg = getString(R.string.msg_enter_valid_number);
            phoneEditText.requestFocus();
            phoneEditText.setError(errorMsg);

        }
        return TextUtils.isEmpty(errorMsg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the code label always reopens the picker, even when a country is already
        // chosen.
        if (id == R.id.tvCountryCode) {
            showCountryCodePicker();
        } else if (id == R.id.btnGetOtp) {
            toggleKeyboard();
            // A missing country or an invalid number both stop here without any request.
            if (country == null) {
                showCountryCodePicker();
            } else if (validatePhoneInput()) {
                // country is non-null here, since checkPhoneRegistered reads its phone code: without
                // one from the intent the user is asked to pick one first.
                checkPhoneRegistered(country, phoneEditText
                        .getText().toString().trim());
            }
        }
    }

    private void showCountryCodePicker() {

        // Each opening builds a new dialog over the country list held by the CurrentTrip
        // singleton.
        countryCodeDialog = null;
        countryCodeDialog = new CountryCodeDialog(this, CurrentTrip.getInstance()
                .getCountries()) {
            @Override
            public void onSelect(int position, ArrayList<Country> countryCodeList) {
                // A null entry leaves the label unchanged, but
                // country becomes null.
                country = countryCodeList.get(position);
                if (country != null && !country.getCountryPhoneCode().isEmpty()) {
                    countryCodeText.setText(country.getCountryPhoneCode());
                }
                // The dialog closes after every selection, including a null entry.
                countryCodeDialog.dismiss();
            }

        };
        countryCodeDialog.show();
    }

    private void setupSharedElementTransition() {
        // Enables content transitions on the window and installs the inflated
        // slide_and_changebounds transition for shared elements entering this screen.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(transition);
    }

    /**
     * This method is used to verify phone number.
     *
     * @param country   this is the selected country.
     * @param phoneText this is phone number of user.
     */
    private void checkPhoneRegistered(final Country country, final String phoneText) {
        // The progress dialog shown here is hidden again in both onResponse and onFailure.
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneText);
            // onClick calls this only with a non-null country, so reading its code here is
            // guarded.
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());

            Call<VerificationResponse> verificationResponseCall =
                    ApiClient.getClient().create(ApiService.class).verifyUserPhone(ApiClient.makeJSONRequestBody(jsonObject));
            verificationResponseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call,
                                       @NonNull Response<VerificationResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // A successful reply is split on whether its message is empty.
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                // Only the message "102" leads anywhere. Any other non-empty
                                // message on a successful reply leaves the user on this screen
                                // with nothing shown by this callback.
                                if (response.body().getMessage().equalsIgnoreCase("102")) {
                                    Intent intent = new
                                            Intent(LoginActivity.this, EnterPasswordActivity.class);
                                    intent.putExtra("country", country);
                                    // The phone extra is read from the field again at response
                                    // time, rather than taken from phoneText.
                                    intent.putExtra("phone",
                                            phoneEditText.getText().toString().trim());
                                    startSlideActivity(intent);
                                }
                            } else {
                                // With no message, isUserSms chooses between two routes. The OTP
                                // screen is opened flagged is_register and unverified. Otherwise
                                // registration opens directly with is_verified true and login_by
                                // "manual".
                                if (response.body().isUserSms()) {
                                    Intent intent = new
                                            Intent(LoginActivity.this, OtpVerifyActivity.class);
                                    intent.putExtra("country", country);
                                    intent.putExtra("phone",
                                            phoneEditText.getText().toString().trim());
                                    intent.putExtra("is_register", true);
                                    intent.putExtra("isOpenForResult", false);
                                    intent.putExtra("is_verified", false);
                                    startActivityWithFade(intent);
                                } else {
                                    Intent intent = new
                                            Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("phone",
                                            phoneEditText.getText().toString().trim());
                                    intent.putExtra("is_verified", true);
                                    intent.putExtra("login_by",
                                            "manual");
                                    intent.putExtra("country", country);
                                    startRegisterSlideActivity(intent);
                                }
                            }

                        } else {
                            DialogUtils.showErrorToast(response.body()
                                    .getErrorCode(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VerificationResponse> call,
                                      @NonNull Throwable t) {
                    AppLogger.logError(LoginActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    // A status of 0 is passed because onFailure has no HTTP response, and the
                    // throwable's message is shown instead.
                    DialogUtils.showHttpErrorToast(LoginActivity.this, 0,
                            t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(LoginActivity.class.getSimpleName(), e);
        }
    }


}
