/*
 * Lets a user set a new password for the phone number handed over by the previous screen. onCreate
 * reads the phone and country code extras and binds the two password fields. Tapping the update
 * button runs validateInputs, and only when it returns true does updatePassword post the phone,
 * country code and password as JSON. A successful reply opens the main activity and shows the
 * server message, while a reply flagged unsuccessful shows an error toast. The progress dialog
 * raised before the request is hidden in both callbacks.
 */
package com.jalnoria.eber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends BaseActivity {
    /**
     * Set by loadIntentExtras, and stays null when the intent carries no extras, as does
     * countryPhoneCode.
     */
    private String phone;
    private String countryPhoneCode;
    private MyFontEdittextView newPasswordField;
    private MyFontEdittextView confirmPasswordField;


    /**
     * Runs in onCreate before the click listener is attached, so both values are in place by the
     * time a tap can trigger updatePassword.
     */
    private void loadIntentExtras() {
        if (getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
            countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
        }
    }

    /**
     * Shows the progress dialog first and then builds the JSON body from the three arguments. The
     * enqueued call is asynchronous, so this method returns at once and all user feedback comes
     * from the callbacks.
     */
    private void updatePassword(String countryPhoneCode, String phone, String password) {
        DialogUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", countryPhoneCode);
            object.put("password", password);
            ApiClient.getClient().create(ApiService.class)
                    .updatePassword(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError(NewPasswordActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(NewPasswordActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgressDialog();
                            // The body is only read once isSuccessful accepts the response. A
                            // rejected response shows no dialog here.
                            if (parseContent.isSuccessful(response)) {
                                // isSuccess is the server's own verdict, separate from the
                                // transport-level check above, so an accepted response can still
                                // carry an error code.
                                if (response.body().isSuccess()) {
                                    openMainActivity();
                                    DialogUtils.showMessageToast(response.body().getMessage(),NewPasswordActivity.this);
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), NewPasswordActivity.this);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("SignInActivity", e);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error message on
     * its field. The result is true only when no check set errorMessage. Both values are trimmed
     * first, so "  abcdef " counts as six characters and passes the length check. "abc12" fails
     * with five. "abcdef" against "abcdeg" passes both length checks but fails the final equality
     * test.
     */
    protected boolean validateInputs() {
        String errorMessage = null;
        String password = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorMessage = getString(R.string.msg_enter_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(errorMessage);
        } else if (password.length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(errorMessage);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            errorMessage = getString(R.string.msg_enter_password);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(errorMessage);
        } else if (confirmPassword.length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(errorMessage);
        } else if (!TextUtils.equals(password, confirmPassword)) {
            errorMessage = getString(R.string.msg_incorrect_confirm_password);
            // Unlike the other branches, a mismatch marks the confirm field without moving focus
            // to it.
            confirmPasswordField.setError(errorMessage);
        }
        return errorMessage == null;
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Shows the no-internet dialog while offline and dismisses it once the connection returns.
        if (isConnected)
            dismissInternetDialog();
        else
            showNoInternetDialog();
    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnUpdatePassword:
                if (validateInputs()){
                    // Sends the confirm field's text. After validation this equals the trimmed new
                    // password, so either field would give the same value.
                    updatePassword(countryPhoneCode, phone, confirmPasswordField.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        setupToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setTitleText("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        loadIntentExtras();
        confirmPasswordField = (MyFontEdittextView)findViewById(R.id.etConfirmPassword);
        newPasswordField = (MyFontEdittextView)findViewById(R.id.etNewPassword);
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to both setters on every resume, not only on first creation.
        setTripListener(this);
        setNetworkListener(this);

    }

    @Override
    public void onToolbarAction() {
        // Calls toggleKeyboard before going back.
        toggleKeyboard();
        onBackPressed();
    }
}
