/*
 * Pays a trip's outstanding charge from the host activity. submitSplitPayment posts the trip to
 * the server and reads the reply to pick a next step: a PayStack web screen, PayPal checkout,
 * Stripe intent confirmation, a verification prompt, or a failure dialog. The failure dialog leads
 * back into submitSplitPayment with retry set, into sendPaymentConfirmation for the cash or wallet
 * option, or to the add-card screen. PayPal approval continues in submitPaypalPayment, and
 * verification input continues in sendPaymentRequest. Callers learn only of success, through
 * PaymentCallback. The dialog field keeps at most one failure dialog on screen at a time.
 */
package app.payment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import utils.ApiConfig;
import utils.AppLogger;
import utils.DialogUtils;
import utils.PayPalCheckout;

import com.cheelax.user.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.components.PaymentFailedDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.feedback.FeedbackFragment;

public class TripPaymentHandler {

    public static final String TAG = TripPaymentHandler.class.getSimpleName();

    private final AppCompatActivity activity;
    /**
     * tripId and userId go into every request body, and accessToken goes into all of them except
     * sendPaymentConfirmation.
     */
    private final String tripId, userId, accessToken;
    /**
     * Chooses only the label of the failure dialog's alternative-payment button, cash or wallet.
     * sendPaymentConfirmation sends the same body either way.
     */
    private final boolean isCashPayment;
    /**
     * May be null. Every success path checks it before calling onPaymentSuccess.
     */
    private final PaymentCallback callback;
    private final ParseContent parseContent;

    /**
     * May be null, in which case the Stripe branch of submitSplitPayment shows a "stripe not
     * added" error dialog instead of confirming.
     */
    private final Stripe stripe;

    /**
     * Set only when the activity is a BaseActivity. If it stays null, the PayStack and add-card
     * launches are skipped, because those result launchers live on BaseActivity.
     */
    private BaseActivity hostActivity;
    /**
     * The failure dialog currently on screen, if any. showPaymentFailedDialog refuses to build a
     * second one while this one is showing, and dismissDialog clears it.
     */
    private PaymentFailedDialog dialog;

    public TripPaymentHandler(AppCompatActivity activity, Stripe stripe, String tripId, String userId, String accessToken,
                              boolean isCashPayment, PaymentCallback callback) {
        this.activity = activity;
        this.stripe = stripe;
        this.tripId = tripId;
        this.userId = userId;
        this.accessToken = accessToken;
        this.isCashPayment = isCashPayment;
        this.parseContent = ParseContent.getInstance();
        this.callback = callback;
        if (activity instanceof BaseActivity) {
            hostActivity = (BaseActivity) activity;
        }
    }

    /**
     * Asks the user for the field the server named, with the server's reference. On submit the
     * dialog closes itself and hands the collected map to sendPaymentRequest, which adds the trip
     * and identity fields and posts it.
     */
    private void showRequiredParamDialog(String requiredParam, String reference) {
        VerifyPaymentDialog verifyPaymentDialog = new VerifyPaymentDialog(activity, requiredParam, reference) {
            @Override
            public void onSubmit(HashMap params) {
                dismiss();
                sendPaymentRequest(params);
            }
        };
        verifyPaymentDialog.show();
    }

    /**
     * The map is changed in place, so the caller's map gains these keys. Any key of the same name
     * that the dialog supplied is overwritten. The request goes through the BASE_URL client.
     */
    private void sendPaymentRequest(HashMap params) {
        params.put("user_id", userId);
        params.put("token", accessToken);
        params.put("type", 10);
        params.put("payment_gateway_type", 11);
        params.put("trip_id", tripId);

        DialogUtils.showProgressDialog(activity);
        ApiClient.getClient(ApiConfig.BASE_URL)
                .create(ApiService.class)
                .sendPayment(params)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                        DialogUtils.hideProgressDialog();
                        DialogUtils.showHttpErrorToast(activity, 0, t.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            // A body with isSuccess true completes the payment. Anything else is
                            // handled as a failure or as a further verification step.
                            if (response.body() != null && ((CardsResponse) response.body()).isSuccess()) {
                                DialogUtils.hideProgressDialog();
                                if (callback != null) callback.onPaymentSuccess();
                            } else {
                                DialogUtils.hideProgressDialog();
                                if (TextUtils.isEmpty(((CardsResponse) response.body()).getRequiredParam())) {
                                    // Text precedence: error, then errorMessage, then a toast
                                    // built from the error code.
                                    if (!TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                                        DialogUtils.showErrorDialog(((CardsResponse) response.body()).getError(), activity);
                                    } else if (!TextUtils.isEmpty(((CardsResponse) response.body()).getErrorMessage())) {
                                        DialogUtils.showErrorDialog(((CardsResponse) response.body())
                                                .getErrorMessage(), activity);
                                    } else {
                                        DialogUtils.showErrorToast(((CardsResponse) response.body())
                                                .getErrorCode(), activity);
                                    }
                                    // Follows the error dialog or toast with the failure dialog,
                                    // and offers a new card because allowNewCard is true.
                                    showPaymentFailedDialog(true);
                                } else {
                                    // A further required parameter opens another verification
                                    // dialog. Rounds of prompt and resend therefore repeat until
                                    // the server stops naming one.
                                    showRequiredParamDialog(((CardsResponse) response.body()).getRequiredParam(),
                                            ((CardsResponse) response.body()).getReference());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Acts only while the dialog is showing and the activity is not finishing. A dialog the user
     * already closed keeps its reference, but isShowing is false, so showPaymentFailedDialog will
     * still build a new one.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * isForRetry is true only when the failure dialog's pay-again button calls this. The body is
     * sent as JSON through the BASE_URL client.
     */
    public void submitSplitPayment(boolean isForRetry) {
        DialogUtils.showProgressDialog(activity);
        JSONObject params = new JSONObject();
        try {
            params.put("type", 10);
            params.put("trip_id", tripId);
            params.put("user_id", userId);
            params.put("token", accessToken);
            params.put("is_split_payment", true);
            params.put("is_trip", true);
            // amount is omitted when CurrentTrip holds no split payment request, and the server
            // receives only the trip and identity fields.
            if (CurrentTrip.getInstance().getSplitPaymentRequest() != null) {
                params.put("amount", CurrentTrip.getInstance().getSplitPaymentRequest().getTotal());
            }
            params.put("is_for_retry", isForRetry);

            ApiClient.getClient(ApiConfig.BASE_URL)
                    .create(ApiService.class).submitSplitPayment(ApiClient.makeJSONRequestBody(params))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            DialogUtils.showHttpErrorToast(activity, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Branches are tested in order and the first match wins. HTML form
                            // goes to PayStackPaymentActivity through payStackFormLauncher.
                            // Authorization URL goes to the same activity through
                            // payStackUrlLauncher. Then message "109", PayPal, empty payment
                            // method (failure), and Stripe confirm follow.
                            if (parseContent.isSuccessful(response)) {
                                if (response.body() != null && ((CardsResponse) response.body()).isSuccess()) {
                                    if (TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                                        if (!TextUtils.isEmpty(((CardsResponse) response.body()).getHtmlForm())) {
                                            DialogUtils.hideProgressDialog();
                                            if (hostActivity != null) {
                                                Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                                intent.putExtra("payu_html", ((CardsResponse) response.body()).getHtmlForm());
                                                hostActivity.payStackFormLauncher.launch(intent);
                                            }
                                        } else if (!TextUtils.isEmpty(((CardsResponse) response.body()).getAuthorizationUrl())) {
                                            DialogUtils.hideProgressDialog();
                                            if (hostActivity != null) {
                                                Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                                intent.putExtra("authorization_url", ((CardsResponse) response.body()).getAuthorizationUrl());
                                                hostActivity.payStackUrlLauncher.launch(intent);
                                            }
                                        } else if (((CardsResponse) response.body()).getMessage() != null && ((CardsResponse) response.body()).getMessage().equals("109")) {
                                            DialogUtils.showMessageToast(((CardsResponse) response.body()).getMessage(), activity);
                                            DialogUtils.hideProgressDialog();
                                            if (callback != null) callback.onPaymentSuccess();
                                        } else if (((CardsResponse) response.body()).getPaymentGatewayType() == 14) {
                                            // Gateway type 14 is paid through the PayPal checkout flow
                                            DialogUtils.hideProgressDialog();
                                            // Currency and total both come from the split payment
                                            // request, so without one this branch only hides
                                            // progress.
                                            if (CurrentTrip.getInstance().getSplitPaymentRequest() != null) {
                                                PayPalCheckout payPalCheckout = PayPalCheckout.create(activity.getApplication(), activity,
                                                        CurrencyCode.valueOf(CurrentTrip.getInstance().getSplitPaymentRequest().getCurrencyCode()));
                                                payPalCheckout.initialize();
                                                payPalCheckout.setApprovalListener(new PayPalCheckout.PayPalApprovalListener() {
                                                    @Override
                                                    public void onApprove(ApprovalData approvalData) {
                                                        // An approval without payer data is ignored, and no
                                                        // request is sent.
                                                        if (approvalData != null && approvalData.getPayer() != null) {
                                                            // Passes the gateway type from this response, which
                                                            // is 14 in this branch. submitPaypalPayment
                                                            // therefore adds the PayPal order and payer fields.
                                                            submitPaypalPayment(approvalData.getOrderId(), approvalData.getPayer().getUserId(),
                                                                    ((CardsResponse) response.body()).getPaymentGatewayType());
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        // A cancelled checkout shows the failure dialog
                                                        // without the add-card button and with the alternate
                                                        // failure message.
                                                        showPaymentFailedDialog(false);
                                                    }
                                                });
                                                // The total is passed to PayPal as its
                                                // String.valueOf text.
                                                payPalCheckout.startCheckout(String.valueOf(CurrentTrip.getInstance().getSplitPaymentRequest().getTotal()));
                                            }
                                        } else if (TextUtils.isEmpty(((CardsResponse) response.body()).getPaymentMethod())) {
                                            DialogUtils.hideProgressDialog();
                                            showPaymentFailedDialog(true);
                                        } else if (stripe != null) {
                                            // Builds the confirmation from the saved payment
                                            // method id and the intent's client secret. No
                                            // callback in this class receives the confirmation's
                                            // result.
                                            final ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams
                                                    .createWithPaymentMethodId(
                                                            ((CardsResponse) response.body()).getPaymentMethod(),
                                                            ((CardsResponse) response.body()).getClientSecret()
                                                    );
                                            stripe.confirmPayment(activity, params);
                                        } else {
                                            DialogUtils.hideProgressDialog();
                                            DialogUtils.showErrorDialog(activity.getString(R.string.msg_stripe_not_added), activity);
                                        }
                                    }
                                } else {
                                    // Covers a response without isSuccess. A named required
                                    // parameter opens verification; otherwise the failure dialog
                                    // offers a new card.
                                    DialogUtils.hideProgressDialog();
                                    if (TextUtils.isEmpty(((CardsResponse) response.body()).getRequiredParam())) {
                                        DialogUtils.hideProgressDialog();
                                        showPaymentFailedDialog(true);
                                    } else {
                                        showRequiredParamDialog(((CardsResponse) response.body()).getRequiredParam(),
                                                ((CardsResponse) response.body()).getReference());
                                    }
                                }

                                // Runs after either branch above. When isSuccess is true but error
                                // is set, the inner steps were skipped and this is the only
                                // feedback. When isSuccess is false, this error dialog can appear
                                // alongside the failure dialog.
                                if (!TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                                    DialogUtils.hideProgressDialog();
                                    DialogUtils.showErrorDialog(((CardsResponse) response.body())
                                            .getError(), activity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, such as a NaN
            // amount. In that case nothing is sent and the error is only logged.
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * allowNewCard picks the message and whether the add-card button label is passed at all, since
     * null is passed otherwise. Returns early while a failure dialog is already showing. The new
     * dialog is stored even if the activity is finishing and it is never shown.
     */
    public void showPaymentFailedDialog(boolean allowNewCard) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new PaymentFailedDialog(activity, activity.getString(R.string.text_payment_failed),
                (allowNewCard ? activity.getString(R.string.msg_payment_failed) : activity.getString(R.string.msg_payment_failed_for_payu)),
                activity.getString(R.string.text_pay_agin),
                allowNewCard ? activity.getString(R.string.text_add_new_card) : null,
                activity.getString(isCashPayment ? R.string.text_pay_by_cash : R.string.text_pay_by_wallet)
        ) {
            @Override
            public void onClickAddCard() {
                // Dismisses first so only the invoice screen remains. The screen is opened only
                // for BaseActivity hosts, and its result returns through addCardLauncher.
                dismissDialog();
                if (hostActivity != null) {
                    Intent intent = new Intent(activity, PaymentActivity.class);
                    intent.putExtra("is_from_invoice", true);
                    hostActivity.addCardLauncher.launch(intent);
                }
            }

            @Override
            public void onClickOtherPayment() {
                // Abandons the card payment and confirms the trip through the alternative method
                // named on the button.
                dismissDialog();
                sendPaymentConfirmation();
            }

            @Override
            public void onClickPayAgain() {
                // Closes the dialog before resubmitting, so a later failure can open a fresh one.
                // The resubmission carries is_for_retry true.
                dismissDialog();
                submitSplitPayment(true);
            }
        };
        // Showing a dialog on a finishing activity can throw, so the dialog is built but not shown
        // in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Confirms the payment with trip and user only, with no token, through the default client
     * rather than BASE_URL. A valid response fires the callback before the success message. A null
     * body does nothing beyond hiding progress.
     */
    public void sendPaymentConfirmation() {
        DialogUtils.showProgressDialog(activity);
        JSONObject params = new JSONObject();
        try {
            params.put("type", 10);
            params.put("trip_id", tripId);
            params.put("user_id", userId);

            ApiClient.getClient().create(ApiService.class)
                    .confirmPayment(ApiClient.makeJSONRequestBody(params))
                    .enqueue(new retrofit2.Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            DialogUtils.showHttpErrorToast(activity, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Progress is hidden first, so every response path ends with the
                            // spinner gone.
                            DialogUtils.hideProgressDialog();
                            if (response.body() != null) {
                                // Only the HTTP-level check decides the outcome here. Unlike
                                // submitPaypalPayment, the body's own success flag is not
                                // consulted.
                                if (parseContent.isSuccessful(response)) {
                                    if (callback != null) callback.onPaymentSuccess();
                                    DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), activity);
                                } else {
                                    DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), activity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * payerId, the PayPal payer id, is sent as card_id; the userId field is sent as user_id.
     */
    public void submitPaypalPayment(String orderId, String payerId, int paymentType) {
        DialogUtils.showProgressDialog(activity);
        JSONObject params = new JSONObject();
        try {
            params.put("type", 10);
            params.put("trip_id", tripId);
            params.put("user_id", userId);
            params.put("token", accessToken);
            // For any other gateway type the body carries only the trip and identity fields.
            if (paymentType == 14) {
                params.put("payment_gateway_type", paymentType);
                params.put("payment_intent_id", orderId);
                params.put("card_id", payerId);
                // A literal marker takes the place of a card's last four digits for PayPal.
                params.put("last_four", "paypal");
            }

            ApiClient.getClient().create(ApiService.class)
                    .submitPaypalPayment(ApiClient.makeJSONRequestBody(params))
                    .enqueue(new retrofit2.Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(TAG, t);
                            DialogUtils.showHttpErrorToast(activity, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DialogUtils.hideProgressDialog();
                            if (response.body() != null) {
                                if (parseContent.isSuccessful(response)) {
                                    // Success needs both the HTTP-level check and the body flag. A
                                    // body that fails the HTTP-level check only hides progress.
                                    if (((IsSuccessResponse) response.body()).isSuccess()) {
                                        if (callback != null) callback.onPaymentSuccess();
                                    } else {
                                        DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), activity);
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Reports success only. Failures are shown to the user through dialogs and toasts inside the
     * handler, and the caller is not told.
     */
    public interface PaymentCallback {
        void onPaymentSuccess();
    }
}
