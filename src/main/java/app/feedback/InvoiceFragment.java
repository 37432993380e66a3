/*
 * Shows the invoice of the user's finished trip and drives its payment until the trip is settled.
 * fetchInvoice loads the trip and fills the views through showTripDetails. For a card trip it then
 * either shows a blocking processing overlay (status 0) or starts retryPayment (status 2).
 * retryPayment asks the payment server which route to take: a web payment screen, PayPal checkout
 * or Stripe confirmation, whose outcomes come back through the launcher callbacks,
 * onActivityResult and submitPaymentResult. A failed payment usually ends in the shared failure
 * dialog, whose buttons lead back into retryPayment, the add-card screen or requestCashPayment,
 * while socket trip updates re-run fetchInvoice and the done button confirms the invoice.
 */
package app.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.ApiConfig;
import utils.DialogUtils;
import utils.PayPalCheckout;
import utils.SocketHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.components.CustomCircularProgressView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PaymentFailedDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapter.BaseSelectionCallback;
import app.adapter.InvoiceAdapter;

/**
 * Registered with the host activity as its trip-update listener from onCreate until onDestroy,
 * which is how socket pushes reach onTripUpdated.
 */
public class InvoiceFragment extends BaseFragment implements
        MainDrawerActivity.TripUpdateListener {

    /**
     * All three launchers are created in field initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment is created, and a later call
     * throws. This one returns from the add-card screen opened by the failure dialog.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult
            (new ActivityResultContracts.StartActivityForResult(),
                    this::onPaymentResult);
    /**
     * Returns from the web payment screen loaded with the HTML form from retryPayment; only a
     * non-OK result is acted on.
     */
    private final ActivityResultLauncher<Intent> payuLauncher = registerForActivityResult
            (new ActivityResultContracts.StartActivityForResult(),
                    this::onPayuResult);
    /**
     * Returns from the same web payment screen when it was opened with an authorization URL
     * instead of an HTML form.
     */
    private final ActivityResultLauncher<Intent> authorizationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAuthorizationResult);
    private ImageView paymentImageView;
    private NumberFormat currencyFormat;
    private TextView paymentWithView, invoiceNumberView, distanceView,
            tripTimeView, totalView, totalTextView, payInfoView;
    private RecyclerView invoiceRecycler;
    /**
     * Full-height, non-cancelable overlay shown while a card trip has payment status 0; it stays
     * up until a later fetchInvoice lands in another branch and dismisses it.
     */
    private Dialog processDialog;
    private MyFontTextViewMedium tripTypeView;
    private MyFontTextView minFareView;
    /**
     * Set whenever a failure dialog is built and cleared only by dismissFailureDialog, so a dialog
     * closed any other way leaves a stale reference, which showPaymentFailedDialog replaces
     * because it checks isShowing.
     */
    private PaymentFailedDialog failureDialog;

    /**
     * Fragment-owned progress dialog used by fetchInvoice, kept apart from the shared one behind
     * DialogUtils.showProgressDialog that the payment calls use.
     */
    private Dialog progressDialog;
    private CustomCircularProgressView progressView;

    /**
     * Dismisses and forgets the dialog only when it is showing and the activity is not finishing;
     * in every other case the field keeps its old value.
     */
    private void dismissFailureDialog() {
        if (failureDialog != null && failureDialog.isShowing() && !activity.isFinishing()) {
            failureDialog.dismiss();
            failureDialog = null;
        }
    }

    /**
     * Asks the payment server to charge the trip and follows whichever route its answer selects.
     * isForRetry is false when fetchInvoice sees status 2 and true when the user taps pay again in
     * the failure dialog. Most branches hide the shared progress dialog themselves; the status-1
     * branch leaves it to fetchInvoice and the Stripe branch to onActivityResult and
     * submitPaymentResult.
     */
    private void retryPayment(final boolean isForRetry) {
        DialogUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 10 is sent by every payment request in this class (retry, cash, result and
            // required details), so it should be kept the same across them.
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            jsonObject.put("is_trip", true);
            jsonObject.put("is_for_retry", isForRetry);

            // Posts to PAYMENT_BASE_URL rather than the default base URL that fetchInvoice uses.
            ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class).payTrip(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (activity.parseContent.isSuccessful(response)) {
                                assert response.body() != null;
                                // The else-if chain is checked in order and the first match wins:
                                // error, HTML form, message 109, authorization URL, gateway 14,
                                // payment status 1, then Stripe. A body carrying both an HTML form
                                // and an authorization URL therefore opens only the form.
                                if (response.body().isSuccess()) {

                                    if (!TextUtils.isEmpty(response.body().getError())) {
                                        // the error is shown after this block
                                        DialogUtils.hideProgressDialog();
                                    } else if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                        DialogUtils.hideProgressDialog();
                                        Intent startPay = new Intent(activity, PayStackPaymentActivity
                                                .class);
                                        // The payment screen learns its mode from the extra key:
                                        // payu_html here, authorization_url in the branch below.
                                        startPay.putExtra("payu_html", response.body()
                                                .getHtmlForm());
                                        payuLauncher.launch(startPay);
                                    } else if (response.body().getMessage() != null && response.body().getMessage().equals("109")) {
                                        // Closes any open failure dialog before the toast, since
                                        // this answer ends the retry without another failure
                                        // prompt.
                                        dismissFailureDialog();
                                        DialogUtils.showMessageToast(response.body().getMessage(), activity);
                                        DialogUtils.hideProgressDialog();
                                    } else if (!TextUtils.isEmpty(response.body().getAuthorizationUrl())) {
                                        DialogUtils.hideProgressDialog();
                                        Intent startPay = new Intent(activity, PayStackPaymentActivity
                                                .class);
                                        startPay.putExtra("authorization_url", response.body()
                                                .getAuthorizationUrl());
                                        authorizationLauncher.launch(startPay);
                                    } else if (response.body().getPaymentGatewayType() == 14) {
                                        // 14: PayPal gateway
                                        DialogUtils.hideProgressDialog();
                                        // Picks the checkout currency. The trip's code is compared
                                        // case-sensitively with every CurrencyCode constant name,
                                        // and only on a match is valueOf called; anything else,
                                        // including null, falls back to USD. The loop exists so
                                        // valueOf never sees a name that would make it throw
                                        // IllegalArgumentException.
                                        CurrencyCode currencyCodeInPayPal = null;
                                        boolean isMatch = false;
                                        final CurrencyCode[] currencyCodes = CurrencyCode.values();
                                        for (CurrencyCode currencyCodeTemp : currencyCodes) {
                                            if (currencyCodeTemp.name().equals(CurrentTrip.getInstance().getCurrencyCode())) {
                                                isMatch = true;
                                                break;
                                            }
                                        }
                                        if (isMatch) {
                                            currencyCodeInPayPal = CurrencyCode.valueOf(CurrentTrip.getInstance().getCurrencyCode());

                                        } else {
                                            currencyCodeInPayPal = CurrencyCode.USD;
                                        }
                                        PayPalCheckout paypalCheckout = PayPalCheckout.create(activity.getApplication(), activity, currencyCodeInPayPal);
                                        paypalCheckout.initialize();
                                        // Approval reports the PayPal order and payer ids to the
                                        // server through submitPaymentResult with gateway type 14;
                                        // cancel shows the failure dialog without the add-card
                                        // button.
                                        paypalCheckout.setApprovalListener(new PayPalCheckout.PayPalApprovalListener() {
                                            @Override
                                            public void onApprove(ApprovalData approvalData) {
                                                System.out.println("ApprovalData: " + approvalData
                                                        .toString() + "\n");
                                                submitPaymentResult(approvalData.getOrderId(), approvalData
                                                        .getPayerId(), response.body()
                                                        .getPaymentGatewayType());
                                            }

                                            @Override
                                            public void onCancel() {
                                                showPaymentFailedDialog(false);
                                            }
                                        });
                                        // The amount is the total that fetchInvoice stored on
                                        // currentTrip, rendered by String.valueOf, so a total of
                                        // 12.5 is sent as "12.5".
                                        paypalCheckout.startCheckout(String.valueOf(activity.currentTrip.getTotal()));
                                    } else if (response.body().getPaymentStatus() == 1) {
                                        // Status 1 reloads the invoice instead of paying;
                                        // fetchInvoice hides the shared progress dialog and
                                        // evaluates the trip's status again.
                                        fetchInvoice();
                                    } else {
                                        // Stripe confirmation needs a configured Stripe instance
                                        // plus both a payment method id and a client secret.
                                        // Without all three the user only gets a toast and no
                                        // failure dialog.
                                        if (BaseActivity.stripe != null && !TextUtils.isEmpty(response.body().getPaymentMethod()) && !TextUtils.isEmpty(response.body().getClientSecret())) {
                                            ConfirmPaymentIntentParams confirmParams =
                                                    ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                                            response.body().getPaymentMethod(),
                                                            response.body().getClientSecret()
                                                    );
                                            // Passing the fragment makes the result of Stripe's
                                            // flow come back to this fragment's onActivityResult,
                                            // so the shared progress dialog stays up meanwhile.
                                            BaseActivity.stripe.confirmPayment(InvoiceFragment.this, confirmParams);
                                        } else {
                                            DialogUtils.hideProgressDialog();
                                            DialogUtils.showToast(getString(R.string.msg_stripe_not_added), requireContext());
                                        }
                                    }
                                } else {
                                    // isSuccess false: a required-param list means the gateway
                                    // wants extra details and opens VerifyPaymentDialog; otherwise
                                    // the failure dialog offers adding a card.
                                    DialogUtils.hideProgressDialog();
                                    if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                        showPaymentFailedDialog(true);
                                    } else {
                                        showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                    }
                                }
                                // Runs for both success and failure bodies, which is why the first
                                // branch above only hides the progress dialog.
                                if (!TextUtils.isEmpty(response.body().getError())) {
                                    DialogUtils.showToast(response.body().getError(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            // Code 0 is passed because a failed call has no HTTP status; the
                            // throwable's message is shown instead.
                            DialogUtils.showHttpErrorToast(getActivity(), 0,
                                    t.getMessage());
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }

    }

    /**
     * Loads the trip invoice and routes on its payment state. It hides the shared DialogUtils
     * progress dialog first, because callers such as retryPayment's status-1 branch arrive with it
     * still showing, and then shows the fragment's own progress dialog.
     */
    private void fetchInvoice() {
        DialogUtils.hideProgressDialog();
        showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            jsonObject.put("user_id", activity.preferences.getUserId());

            ApiClient.getClient().create(ApiService.class).getInvoice(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<InvoiceResponse>() {
                        @Override
                        public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                            dismissProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                assert response.body() != null;
                                if (response.body().isSuccess()) {
                                    Trip trip = response.body().getTrip();
                                    // Payment mode and total are copied into currentTrip before
                                    // routing, since retryPayment's PayPal branch reads the total
                                    // from there.
                                    activity.currentTrip.setPaymentMode(trip.getPaymentMode());
                                    activity.currentTrip.setTotal(trip.getTotal());
                                    showTripDetails(trip, response.body().getTripService());
                                    // payment mode 0: card
                                    if (trip.getPaymentStatus() == 0 && trip.getPaymentMode() == 0) {
                                        // Status 0 on a card trip shows the blocking overlay; it
                                        // stays until a later fetch, for example one started by
                                        // onTripUpdated, ends in another branch.
                                        showPaymentProcessDialog(activity);
                                    } else if (trip.getPaymentStatus() == 2 && trip.getPaymentMode() == 0) {
                                        // Status 2 on a card trip removes the overlay and starts a
                                        // first, non-retry charge through retryPayment(false).
                                        dismissProcessDialog();
                                        retryPayment(false);
                                    } else {
                                        // Any other status, or any cash trip, only removes the
                                        // overlay.
                                        dismissProcessDialog();
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                            AppLogger.logError(InvoiceFragment.class.getSimpleName(), t);
                            // The fragment's own progress dialog is dismissed here, not the shared
                            // one.
                            dismissProgressDialog();
                            DialogUtils.showHttpErrorToast(getActivity(), 0, t
                                    .getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("InvoiceFragment", e);
        }
    }

    /**
     * The field still points at the dismissed dialog; showPaymentProcessDialog builds a new one
     * because it checks isShowing.
     */
    private void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    /**
     * The result code is not read; coming back from the add-card screen always reopens the failure
     * dialog with the add-card option, so the user can pay again with the new card.
     */
    private void onPaymentResult(ActivityResult result) {
        showPaymentFailedDialog(true);
    }

    /**
     * A cancelled web payment reopens the failure dialog in its no-add-card form with the PayU
     * message; an OK result does nothing here.
     */
    private void onPayuResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            showPaymentFailedDialog(false);
            DialogUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    /**
     * Same handling as onPayuResult, except the reopened dialog offers adding a card.
     */
    private void onAuthorizationResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            showPaymentFailedDialog(true);
            DialogUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    /**
     * Toolbar done button handler, wired in onViewCreated through setToolbarIcon.
     */
    private void onDoneClick(View view) {
        notifyPaymentReceived();
    }

    /**
     * Only one failure dialog is shown at a time; a call while one is showing does nothing.
     * showAddCardButton controls the add-card button (null hides it) and picks between the two
     * failure messages.
     */
    private void showPaymentFailedDialog(boolean showAddCardButton) {
        if (failureDialog == null || !failureDialog.isShowing()) {
            String additionalButton;
            // Mode 0 labels the other-payment button as wallet and any other value as cash; both
            // labels run requestCashPayment.
            if (activity.preferences.getAlternatePaymentMode() == 0) {
                additionalButton = activity.getString(R.string.text_pay_by_wallet);
            } else {
                additionalButton = activity.getResources().getString(R.string.text_pay_by_cash);
            }
            failureDialog = new PaymentFailedDialog(activity, activity.getResources().getString(R.string.text_payment_failed),
                    activity.getResources().getString(showAddCardButton ? R.string.msg_payment_failed : R.string.msg_payment_failed_for_payu),
                    activity.getResources().getString(R.string.text_pay_agin), showAddCardButton ? activity.getResources().getString(R.string.text_add_new_card) : null, additionalButton) {
                @Override
                public void onClickAddCard() {
                    // Each button dismisses this dialog before starting its flow, so a later
                    // failure can show a fresh one instead of being blocked by the isShowing
                    // check.
                    dismissFailureDialog();
                    Intent paymentIntent = new Intent(activity, PaymentActivity.class);
                    paymentIntent.putExtra("is_from_invoice", true);
                    paymentLauncher.launch(paymentIntent);
                }

                @Override
                public void onClickOtherPayment() {
                    dismissFailureDialog();
                    requestCashPayment();
                }

                @Override
                public void onClickPayAgain() {
                    dismissFailureDialog();
                    retryPayment(true);
                }
            };
            // The new dialog is kept in failureDialog even when the activity is finishing and it
            // is not shown.
            if (!activity.isFinishing()) {
                failureDialog.show();
            }
        }
    }

    /**
     * Shows a form for the fields named in paramList; on submit the dialog closes and the entered
     * values go to submitRequiredParams, which may open this dialog again if the server asks for
     * more.
     */
    private void showRequiredParamDialog(String paramList, String reference) {
        new VerifyPaymentDialog(requireContext(), paramList, reference) {
            @Override
            public void onSubmit(HashMap submittedData) {
                dismiss();
                submitRequiredParams(submittedData);
            }
        }.show();
    }

    /**
     * Asks the server to settle the trip through the alternate payment offered by the failure
     * dialog. A success body shows the server's message and a failure body its error code.
     */
    private void requestCashPayment() {
        DialogUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());

            ApiClient.getClient().create(ApiService.class).payByOtherPayment(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgressDialog();
                            if (activity.parseContent.isSuccessful(response)) {
                                assert response.body() != null;
                                if (response.body().isSuccess()) {
                                    DialogUtils.showMessageToast(response.body().getMessage(), activity);
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            DialogUtils.showHttpErrorToast(getActivity(), 0,
                                    t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }

    }

    /**
     * Reports a finished charge to the server. For PayPal (14) it adds the order id as
     * payment_intent_id, the payer id as card_id and the fixed text "paypal" as last_four. For
     * Stripe, onActivityResult passes nulls and 0, so only type, trip, user and token are sent.
     */
    private void submitPaymentResult(String payIntentId, String payerId, int paymentType) {
        DialogUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            // 14: PayPal gateway
            if (paymentType == 14) {
                jsonObject.put("payment_gateway_type", paymentType);
                jsonObject.put("payment_intent_id", payIntentId);
                jsonObject.put("card_id", payerId);
                jsonObject.put("last_four", "paypal");
            }

            // Uses the default base URL, unlike retryPayment, which posts to PAYMENT_BASE_URL.
            ApiClient.getClient().create(ApiService.class).sendPaymentResult(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (activity.parseContent.isSuccessful(response)) {
                                DialogUtils.hideProgressDialog();
                                assert response.body() != null;
                                // A success body is silent here; only a failure shows its error
                                // code.
                                if (!response.body().isSuccess()) {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            DialogUtils.showHttpErrorToast(getActivity(), 0,
                                    t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }

    }

    /**
     * Adds the fixed request fields to the map filled by VerifyPaymentDialog, overwriting any
     * entry with the same key, and sends the map itself rather than a JSON body. Gateway type 11
     * is always sent from here.
     */
    private void submitRequiredParams(HashMap submittedData) {
        DialogUtils.showProgressDialog(activity);
        submittedData.put("user_id", activity.preferences.getUserId());
        submittedData.put("token", activity.preferences.getSessionToken());
        submittedData.put("type", 10);
        submittedData.put("payment_gateway_type", 11);
        submittedData.put("trip_id", activity.preferences.getTripId());

        ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class).sendRequiredDetails(submittedData).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                DialogUtils.hideProgressDialog();
                if (ParseContent.getInstance().isSuccessful(response)) {
                    assert response.body() != null;
                    // A success body is not acted on; only failures are handled.
                    if (!response.body().isSuccess()) {
                        // Without a new required-param list the best available message is shown
                        // (error, then errorMessage, then errorCode) and the failure dialog
                        // follows; with one, the verify dialog opens again for another round.
                        if (TextUtils.isEmpty(response.body().getRequiredParam())) {

                            if (!TextUtils.isEmpty(response.body().getError())) {
                                DialogUtils.showToast(response.body().getError(), activity);
                            } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                DialogUtils.showToast(response.body().getErrorMessage(), activity);
                            } else {
                                DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                            showPaymentFailedDialog(true);
                        } else {
                            showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                DialogUtils.hideProgressDialog();
                DialogUtils.showHttpErrorToast(getActivity(), 0,
                        t.getMessage());
            }
        });

    }

    /**
     * Fills the invoice views from trip and cityTypeDetail and stores provider, time, distance,
     * unit and tip on the current trip. It relies on onCreateView having bound the views and
     * onViewCreated having set currencyFormat.
     */
    @SuppressLint("SetTextI18n")
    private void showTripDetails(Trip trip, CityType cityTypeDetail) {

        final String distanceUnit = DialogUtils.getDistanceUnit(activity,
                trip.getUnit());
        activity.currentTrip.setProviderFirstName(trip
                .getProviderFirstName());
        activity.currentTrip.setProviderLastName(trip.getProviderLastName());
        activity.currentTrip.setFavouriteProvider(trip
                .isFavouriteProvider());
        // The min-fare label appears only when min fare was used on a trip of type 0; otherwise
        // its visibility is left as it was.
        if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
            minFareView.setVisibility(View.VISIBLE);
            minFareView.setText(String.format("%s %s %s", activity
                            .getResources()
                            .getString(R.string.start_min_fare),
                    currencyFormat.format(cityTypeDetail
                            .getMinFare()), activity
                            .getResources()
                            .getString(R.string.text_applied)));
        }
        // payment mode 1: cash
        if (trip.getPaymentMode() == 1) {
            paymentImageView
                    .setImageDrawable(AppCompatResources.getDrawable(activity,
                            R.drawable.cash));
            paymentWithView.setText(activity.getResources().getString(
                    R.string.text_payment_with_cash));
        } else {
            paymentImageView
                    .setImageDrawable(AppCompatResources.getDrawable(activity,
                            R.drawable.card));
            paymentWithView.setText(activity
                    .getResources()
                    .getString(R.string.text_payment_with_card));
        }
        invoiceNumberView.setText(trip.getInvoiceNumber());
        distanceView.setText(String.format("%s %s", ParseContent.getInstance().decimalFormat.format(trip
                .getTotalDistance()), distanceUnit));
        tripTimeView.setText(String.format("%s %s", ParseContent.getInstance().decimalFormat.format(trip.getTotalTime()),
                activity.getResources().getString(R.string.text_unit_mins)));
        totalView.setText(currencyFormat.format(trip.getTotal()));
        // For cash, the shown share divides the total among the user plus every split payer: a
        // total of 30 with 2 split users gives 30 / 3 = 10. With no split list the divisor stays 1
        // and the full total is shown.
        if (trip.getPaymentMode() == 1) {
            int totalNumberTripSplitUser = 1;
            if (trip.getSplitPaymentUsers() != null) {
                totalNumberTripSplitUser += trip.getSplitPaymentUsers().size();

            }
            double total = trip.getTotal() / totalNumberTripSplitUser;
            payInfoView
                    .setText(String.format(getString(R.string.text_you_have_to_pay_this_cash),
                            currencyFormat
                                    .format(total)));
            payInfoView.setVisibility(View.VISIBLE);
        }
        // The totals start hidden in onViewCreated and are revealed only once invoice data has
        // arrived.
        totalView.setVisibility(View.VISIBLE);
        totalTextView.setVisibility(View.VISIBLE);
        // These go to the CurrentTrip singleton, while the provider and payment fields above go to
        // activity.currentTrip.
        CurrentTrip.getInstance().setTime(trip.getTotalTime());
        CurrentTrip.getInstance().setDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        CurrentTrip.getInstance().setTip(trip.isIsTip());
        // Trip types 13, 11 and 12 get the city, airport and zone labels. Any other type shows the
        // fixed-price label when the fare was fixed and hides the view otherwise.
        switch (trip.getTripType()) {
            case 13:
                tripTypeView.setVisibility(View.VISIBLE);
                tripTypeView.setText(activity.getResources().getString(R.string.text_city_trip));
                break;
            case 11:
                tripTypeView.setVisibility(View.VISIBLE);
                tripTypeView.setText(activity.getResources().getString(R.string.text_airport_trip));
                break;
            case 12:
                tripTypeView.setVisibility(View.VISIBLE);
                tripTypeView.setText(activity.getResources().getString(R.string.text_zone_trip));
                break;
            default:
                if (trip.isFixedFare()) {
                    tripTypeView.setVisibility(View.VISIBLE);
                    tripTypeView.setText(activity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tripTypeView.setVisibility(View.GONE);
                }
        }
        // A new adapter is built on every call, so each refresh replaces the whole item list.
        if (invoiceRecycler != null) {
            invoiceRecycler.setAdapter(new InvoiceAdapter(
                    activity.parseContent
                            .getInvoiceItems(activity,
                                    trip,
                                    cityTypeDetail,
                                    currencyFormat)));
        }
    }

    /**
     * Only one overlay at a time: an already showing one is kept. The new dialog is full height
     * with a transparent background and cannot be cancelled by back or outside taps, so the
     * invoice stays blocked until it is dismissed.
     */
    private void showPaymentProcessDialog(Context context) {
        if (processDialog != null && processDialog.isShowing()) {
            return;
        }
        processDialog = new Dialog(context);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.setContentView(R.layout.payment_process);
        processDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        processDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = processDialog.getWindow()
                .getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        processDialog.getWindow().setAttributes(layoutParams);
        processDialog.show();
    }

    /**
     * Confirms the invoice with the server. The activity is told only if the fragment is still
     * attached when the answer arrives, since the callback can run after the user has left.
     */
    private void notifyPaymentReceived() {
        DialogUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            jsonObject.put("trip_id", activity.preferences.getTripId());

            ApiClient.getClient().create(ApiService.class).confirmInvoice(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                assert response.body() != null;
                                if (response.body().isSuccess()) {
                                    if (isAdded()) {
                                        activity.onInvoiceConfirmed();
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError(InvoiceFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(getActivity(), 0, t
                                    .getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("InvoiceFragment", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and clearing in onDestroy keeps the activity from calling onTripUpdated
        // on a destroyed fragment.
        activity.setTripUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        activity.setTripUpdateListener(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // The request starts before the views are bound. Retrofit delivers enqueue callbacks on
        // the main thread, so the response is handled only after onCreateView and onViewCreated
        // have set the views and currencyFormat.
        fetchInvoice();
        View view = layoutInflater.inflate(R.layout.fragment_invoice,
                viewGroup, false);
        paymentImageView = view.findViewById(R.id.ivPaymentImage);
        paymentWithView = view.findViewById(R.id.tvPaymentWith);
        invoiceNumberView = view.findViewById(R.id.tvInvoiceNumber);
        tripTypeView = view.findViewById(R.id.tvInvoiceTripType);
        minFareView = view.findViewById(R.id.tvInvoiceMinFareApplied);
        distanceView = view.findViewById(R.id.tvInvoiceDistance);
        tripTimeView = view.findViewById(R.id.tvInvoiceTripTime);
        totalView = view.findViewById(R.id.tvInvoiceTotal);
        totalTextView = view.findViewById(R.id.tvTotalText);
        payInfoView = view.findViewById(R.id.tvInvoicePayInfo);
        invoiceRecycler = view.findViewById(R.id.rcvInvoice);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The currency format follows the trip's currency code; showTripDetails uses it for every
        // amount.
        currencyFormat = activity.appHelper
                .getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
        // The totals stay hidden until showTripDetails reveals them, so no empty total shows
        // before the invoice loads.
        totalTextView.setVisibility(View.GONE);
        totalView.setVisibility(View.GONE);
        payInfoView.setVisibility(View.GONE);
        activity.setToolbarBackground(false, R.color.color_white, 0);
        activity.refreshToolbar();
        activity.setTitleText(activity.getResources().getString(
                R.string.text_invoice));
        activity.setToolbarIcon(
                AppCompatResources.getDrawable(activity,
                        R.drawable.ic_done_black_24dp),
                this::onDoneClick);
        activity.actionButton.setBackground(ResourcesCompat
                .getDrawable(activity.getResources(),
                        R.drawable.selector_round_rect_shape_blue, null));
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so the list does not take part in a parent's nested
        // scrolling.
        invoiceRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the shared socket each time the fragment starts; its trip updates reach this
        // fragment through the activity's trip-update listener.
        SocketHelper.getInstance().connect();
    }

    /**
     * No click is routed here; the done action goes through onDoneClick.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Dismisses only when both the dialog and its progress view were created by
     * showProgressDialog; exceptions from dismissing are logged, not thrown. The fields are not
     * cleared.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * context must be an AppCompatActivity, or the cast throws ClassCastException. Nothing happens
     * when the activity is finishing or a progress dialog is already showing.
     */
    public void showProgressDialog(Context context) {
        if (((AppCompatActivity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressView = progressDialog
                .findViewById(R.id.ivProgressBarTwo);
        // An empty selection listener is attached before the animation starts.
        progressView.addListener(new BaseSelectionCallback() {
            @Override
            public void onStartSelection() {

            }

            @Override
            public void onSelectionChanged(float selectionProgress) {

            }

            @Override
            public void onSelectionEnded(float selectedProgress) {

            }

            @Override
            public void onSelectionToggled(boolean selected) {

            }
        });
        progressView.startAnimation();
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow()
                .getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        progressDialog.getWindow().setAttributes(layoutParams);
        // Dim amount 0 keeps the screen behind undarkened, so only the spinner appears over the
        // invoice.
        progressDialog.getWindow().setDimAmount(0.0f);
        progressDialog.show();
    }

    @Override
    public void onTripUpdated(TripDetailOnSocket tripDetail) {
        // Only updates flagged as changing the trip, and arriving while the fragment is visible,
        // reload the invoice; others are dropped.
        if (tripDetail.isTripUpdated() && isVisible()) {
            fetchInvoice();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the result of the Stripe flow started by confirmPayment in retryPayment;
        // stripe.onPaymentResult checks whether the request code belongs to it.
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    handleResult(result);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    // Error path: hides the shared progress dialog left up since retryPayment,
                    // shows Stripe's message and offers adding a card.
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showToast(e.getMessage(), activity);
                    showPaymentFailedDialog(true);
                }

                protected void handleResult(final PaymentIntentResult result) {
                    // A succeeded intent is reported with null ids and type 0, so
                    // submitPaymentResult sends only type, trip, user and token. Any other status
                    // hides the progress dialog and offers adding a card.
                    if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        submitPaymentResult(null, null, 0);
                    } else {
                        DialogUtils.hideProgressDialog();
                        showPaymentFailedDialog(true);
                    }
                }
            });
        }
    }
}
