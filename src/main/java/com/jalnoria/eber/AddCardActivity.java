/*
 * Lets the user save a card as a payment method through the Stripe SetupIntent flow, then register
 * it with the backend. The done icon calls onSaveClick, which runs validateInput and then
 * confirmSetupIntent. confirmSetupIntent fetches a client secret from the getCards endpoint and
 * hands the card and stored profile details to stripe.confirmSetupIntent. Stripe returns its
 * outcome through onActivityResult. On Succeeded, addCard posts the payment method id to the
 * server and the activity finishes with RESULT_OK. The stripe field comes from BaseActivity and is
 * set only when a Stripe key is stored, so every Stripe call first checks it for null.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import utils.ApiConfig;
import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCardActivity extends BaseActivity {

    /**
     * Stripe card entry widget, checked by validateAllFields in validateInput and read through
     * getPaymentMethodCard in confirmSetupIntent.
     */
    private CardMultilineWidget cardWidget;
    /**
     * Only checked for being non-empty; the billing name sent to Stripe is built from the stored
     * first and last name, not from this field.
     */
    private EditText cardHolderName;


    /**
     * Last step of the flow, run only after Stripe reports the setup intent as Succeeded. It sends
     * the payment method id along with the session token and user id. The progress dialog it opens
     * is hidden in both the failure and the response callback.
     */
    private void addCard(String paymentMethodId) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("payment_method", paymentMethodId);
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("user_id", preferences.getUserId());

            ApiClient.getClient(ApiConfig.BASE_URL).create(ApiService.class)
                    .addPaymentMethod(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                              Throwable t) {
                            AppLogger.logError(AddCardActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(AddCardActivity.this,
                                    0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgressDialog();
                            // When isSuccessful returns false, this method only hides the progress
                            // dialog; it shows no message of its own.
                            if (parseContent.isSuccessful(response)) {
                                if (response.body().isSuccess()) {

                                    // RESULT_OK followed by finish tells the starting activity
                                    // that a card was saved.
                                    setResult(RESULT_OK);
                                    finish();

                                } else {
                                    DialogUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            AddCardActivity.this
                                    );
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            // A put failure skips the request entirely.
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Bound to the toolbar done icon in onCreate. Input is validated before Stripe is checked, so
     * invalid input never reaches the error dialog. When no Stripe key was stored, stripe is null
     * and the user sees an error dialog instead.
     */
    private void onSaveClick(View view) {
        if (validateInput()) {
            if (stripe != null) {
                confirmSetupIntent();
            } else {
                new MessageDialog(this, getString(R.string.msg_error_stripe)) {
                    @Override
                    public void onConfirm() {
                        dismiss();
                    }
                }.show();
            }
        }
    }

    /**
     * Requests getCards with an empty JSON body and reads only getClientSecret from the reply. On
     * the success path the progress dialog stays open through the Stripe confirmation and is
     * hidden later by the onSetupResult callbacks or by addCard. Failed or unsuccessful replies
     * hide it here.
     */
    private void confirmSetupIntent() {
        DialogUtils.showProgressDialog(this);
        ApiClient.getClient(ApiConfig.BASE_URL).create(ApiService.class)
                .getCards(ApiClient.makeJSONRequestBody(new JSONObject())).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                DialogUtils.hideProgressDialog();
                AppLogger.logError(AddCardActivity.class.getSimpleName(),t);
                DialogUtils.showHttpErrorToast(AddCardActivity.this,
                        0, t.getMessage());
            }

            @Override
            public void onResponse(Call<CardsResponse> call,
                                   Response<CardsResponse> response) {

                if (parseContent.isSuccessful(response)) {
                    if (response.body().isSuccess()) {

                        if(cardWidget!=null) {
                            // Billing details come from stored preferences. The phone is the
                            // country code joined directly to the number, so "+91" and
                            // "9876543210" become "+919876543210".
                            PaymentMethod.BillingDetails billingDetails =
                                    new PaymentMethod.BillingDetails.Builder()
                                            .setName(preferences.getFirstName() + " " + preferences.getLastName())
                                            .setEmail(preferences.getEmail())
                                            .setPhone(preferences.getCountryPhoneCode() + preferences.getPhoneNumber())
                                            .build();
                            // getPaymentMethodCard returns null when the card fields are
                            // incomplete, and requireNonNull would then throw. validateInput has
                            // already required validateAllFields to pass before this point.
                            PaymentMethodCreateParams params =
                                    PaymentMethodCreateParams.create(Objects.requireNonNull(cardWidget.getPaymentMethodCard()), billingDetails);
                            // Stripe may open an authentication screen here; the final result
                            // comes back through onActivityResult.
                            stripe.confirmSetupIntent(AddCardActivity.this, ConfirmSetupIntentParams
                                    .create(params, response.body().getClientSecret()));
                        }
                    } else {
                        DialogUtils.hideProgressDialog();
                    }
                } else {
                    DialogUtils.hideProgressDialog();
                }

            }


        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNetworkChanged(boolean loading) {
        // true dismisses the no-internet dialog, false shows it.
        if (loading) {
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


    /**
     * The first failing check wins, so the name is checked before the card. Only the empty-name
     * case moves focus. Returns true only when both checks pass; otherwise it shows the message as
     * a toast.
     */
    protected boolean validateInput() {
        String errorMessage = null;
        if (cardHolderName.getText().toString().isEmpty()) {
            errorMessage = getString(R.string.msg_please_enter_valid_name);
            cardHolderName.requestFocus();
        } else if (!cardWidget.validateAllFields()) {
            errorMessage = getString(R.string.msg_card_invalid);
        }

        if (errorMessage != null) {
            DialogUtils.showToast(errorMessage,this);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Hands every activity result to Stripe, which matches the request code itself; skipped
        // entirely when stripe was never initialised.
        if (stripe != null) {
            stripe.onSetupResult(requestCode, data,
                    new ApiResultCallback<SetupIntentResult>() {
                        @Override
                        public void onSuccess(SetupIntentResult setupIntentResult) {
                            SetupIntent setupIntent = setupIntentResult.getIntent();
                            StripeIntent.Status status = setupIntent.getStatus();
                            // Only Succeeded moves on to addCard. Canceled, Processing and
                            // RequiresPaymentMethod each hide the dialog and show their own toast.
                            // Any other status matches no branch and does nothing.
                            if (status == StripeIntent.Status.Succeeded) {
                                addCard(setupIntent.getPaymentMethodId());
                            } else if (status == StripeIntent.Status.Canceled) {

                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_cancel),
                                        AddCardActivity.this);
                            } else if (status == StripeIntent.Status.Processing) {

                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_processing),
                                        AddCardActivity.this);
                            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {

                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_auth),
                                        AddCardActivity.this);
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                            // Stripe reported an exception; the dialog is closed and the exception
                            // message is shown as a toast.
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showToast(e.getMessage(), AddCardActivity.this);
                        }
                    });
        }
    }

    /**
     * Builds the form, sets onSaveClick on the toolbar icon, and initialises Stripe only when a
     * key is stored. Without a key, saving shows the error dialog from onSaveClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_cards));
        cardHolderName = findViewById(R.id.etCardHolderName);
        cardHolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3) {

            }

            // Any text that begins with a space is wiped completely, not trimmed: typing " John"
            // leaves an empty field. The setText("") call fires this watcher again with empty
            // text, which does not start with a space, so the recursion stops after one round.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A name may not start with a space.
                String cardHolderText = cardHolderName.getText().toString();
                if (cardHolderText.startsWith(" ")) {
                    cardHolderName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardWidget = findViewById(R.id.stripeCard);
        setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp),
                this::onSaveClick);
        if (!TextUtils.isEmpty(preferences.getStripeKey())) {
            initStripe();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Trip and network listeners are registered on every resume so that this activity receives
        // those callbacks while it is in the foreground.
        setTripListener(this);
        setNetworkListener(this);
    }


    @Override
    public void onToolbarAction() {
        onBackPressed();
    }
}
