/*
 * Runs the post-trip feedback screen: trip time and distance, the provider's photo and name, a
 * favourite toggle, a star rating, a comment and optional tip chips or a typed tip. Pressing done
 * with a nonzero rating either submits feedback at once or first sends a tip request.
 * TipPaymentCallback routes the reply to a web payment screen, PayPal checkout, Stripe
 * confirmation or direct feedback. Successful payment paths lead to submitFeedback, which on
 * success sends the user home and clears the shared CurrentTrip. Views are bound in onCreateView
 * and must exist before onViewCreated, clicks or network callbacks touch them.
 */
package app.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import utils.ApiConfig;
import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.bumptech.glide.Glide;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class FeedbackFragment extends BaseFragment {
    private MyFontTextView distanceView, timeView, driverNameView, tipLabelView;
    private MyFontEdittextView commentView;
    private ImageView driverImageView;
    private RatingBar ratingBar;
    private MyFontButton doneButton, cancelButton;
    private ImageView favouriteImage;
    private LinearLayout favouriteLayout, tipLayout;
    private TextView fiveTipView, tenTipView, fifteenTipView, twentyTipView, twentyFiveTipView;
    private EditText tipEditText;
    /**
     * Holds the currency format for the trip's currency code. It is built in onViewCreated, and
     * showTipOptions reads its currency symbol, so it must be set first.
     */
    private NumberFormat numberFormat;

    /**
     * Chooses add or remove from the cached CurrentTrip flag. The flag and the icon change only
     * after the server confirms, so a failed request leaves both as they were.
     */
    private void onFavouriteClicked(View view) {
        if (CurrentTrip.getInstance().isFavouriteProvider()) {
            removeFavouriteProvider(CurrentTrip.getInstance().getProviderId());
        } else {
            addFavouriteProvider(CurrentTrip.getInstance().getProviderId());
        }
    }

    /**
     * The tip chips and field are shown only when the trip allows tips and the payment mode is not
     * 1; otherwise the label, chips and field are hidden. With a currency symbol of "$", the first
     * chip reads "$5" and carries Integer tag 5. When the format has no currency, this branch
     * changes no visibility.
     */
    private void showTipOptions() {
        if (CurrentTrip.getInstance().isTip() && CurrentTrip.getInstance().getPaymentMode() != 1) {
            if (numberFormat.getCurrency() != null) {
                // The number part is a plain integer appended after the symbol, not an amount
                // formatted by numberFormat.
                fiveTipView.setText(String.format(Locale.ENGLISH, "%s%d",
                        numberFormat.getCurrency().getSymbol(), 5));
                fiveTipView.setTag(5);
                tenTipView.setText(String.format(Locale.getDefault(), "%s%d",
                        numberFormat.getCurrency().getSymbol(), 10));
                tenTipView.setTag(10);
                fifteenTipView.setText(String.format(Locale.getDefault(), "%s%d",
                        numberFormat.getCurrency().getSymbol(), 15));
                fifteenTipView.setTag(15);
                twentyTipView.setText(String.format(Locale.getDefault(), "%s%d",
                        numberFormat.getCurrency().getSymbol(), 20));
                twentyTipView.setTag(20);
                twentyFiveTipView.setText(String.format(Locale.getDefault(), "%s%d",
                        numberFormat.getCurrency().getSymbol(), 25));
                twentyFiveTipView.setTag(25);

                // Chip clicks go through onClick, which ends by calling fillTipFromView.
                fiveTipView.setOnClickListener(this);
                tenTipView.setOnClickListener(this);
                fifteenTipView.setOnClickListener(this);
                twentyTipView.setOnClickListener(this);
                twentyFiveTipView.setOnClickListener(this);

                tipLayout.setVisibility(View.VISIBLE);
                tipEditText.setVisibility(View.VISIBLE);
            }
        } else {
            tipLabelView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            tipEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a clicked view's nonzero tag into the tip field; for example, the 15 chip sets "15",
     * which isTipPositive reads when done is pressed. Views with no tag or tag 0 leave the field
     * unchanged, and nothing is copied when the trip does not allow tips.
     */
    private void fillTipFromView(View view) {
        if (view.getTag() != null && (int) view.getTag() != 0) {
            if (CurrentTrip.getInstance().isTip()) {
                tipEditText.setText(String.valueOf(view.getTag()));
            }
        }
    }

    /**
     * Opens VerifyPaymentDialog for a field the gateway still needs. On submit, the dialog closes
     * itself and passes its entered data to createPaymentRequest, which may reopen this dialog if
     * another field is required. It is called from TipPaymentCallback and from
     * createPaymentRequest.
     */
    final void showRequiredParamsDialog(String requiredParam, String reference) {
        new VerifyPaymentDialog(requireContext(), requiredParam, reference) {
            @Override
            public void onSubmit(HashMap data) {
                dismiss();
                createPaymentRequest(data);
            }
        }.show();
    }

    /**
     * Reports a completed tip payment and, if the server accepts it, moves on to submitFeedback.
     * ApprovalCallback calls it with PayPal order and payer ids and gateway 14. The Stripe success
     * path calls it with nulls and 0, so that body holds only user id, trip id and token.
     */
    final void submitTipPayment(String amount, String paymentId, String payerId, int gateway) {
        DialogUtils.showProgressDialog(mainActivity);
        JSONObject tipObject = new JSONObject();
        try {
            tipObject.put("user_id", mainActivity.preferences.getUserId());
            tipObject.put("trip_id", mainActivity.preferences.getTripId());
            tipObject.put("token", mainActivity.preferences.getSessionToken());
            // Only gateway 14 adds the amount, gateway type, payment id and payer id; last_four is
            // set to the literal "paypal".
            if (gateway == 14) {
                tipObject.put("amount", amount);
                tipObject.put("payment_gateway_type", gateway);
                tipObject.put("payment_intent_id", paymentId);
                tipObject.put("card_id", payerId);
                tipObject.put("last_four", "paypal");
            }

            ApiClient.getClient().create(ApiService.class)
                    .submitPayment(ApiClient.makeJSONRequestBody(tipObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            DialogUtils.hideProgressDialog();
                            // When isSuccessful returns false, nothing more is shown from this
                            // callback.
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                // Success shows the server message and continues to
                                // submitFeedback; a false flag shows the error code instead.
                                if (((IsSuccessResponse) response.body()).isSuccess()) {
                                    DialogUtils.showMessageToast(
                                            ((IsSuccessResponse) response.body()).getMessage(),
                                            mainActivity);
                                    submitFeedback();
                                } else {
                                    DialogUtils.showErrorToast(
                                            ((IsSuccessResponse) response.body()).getErrorCode(),
                                            mainActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            DialogUtils.hideProgressDialog();
                            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.showHttpErrorToast(getActivity(), 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * Asks the server to drop this provider from favourites. On success, the CurrentTrip flag is
     * cleared and updateFavouriteIcon redraws the icon; no success message is shown.
     */
    private void removeFavouriteProvider(String id) {
        DialogUtils.showProgressDialog(mainActivity);
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", mainActivity.preferences.getUserId());
            request.put("token", mainActivity.preferences.getSessionToken());
            request.put("provider_id", id);
            ApiClient.getClient().create(ApiService.class)
                    .removeFavourite(ApiClient.makeJSONRequestBody(request)).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, retrofit2.Response response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {
                            CurrentTrip.getInstance().setFavouriteProvider(false);
                            updateFavouriteIcon();
                        } else {
                            DialogUtils.showErrorToast(
                                    ((IsSuccessResponse) response.body()).getErrorCode(),
                                    mainActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), 0, t.getMessage());
                }
            });
        } catch (JSONException exception) {
            AppLogger.logError("FeedbackFragment", exception);
        }
    }

    /**
     * Finishes a payment after VerifyPaymentDialog. The caller's map is changed in place with user
     * id, token, trip id, type 10 and gateway type 11, then posted to the base URL. Success goes
     * to submitFeedback. On failure with no required param, the toast uses the error, then
     * errorMessage, then the error code. A returned required param reopens the dialog with its
     * reference, so the user is asked again as long as the server keeps asking.
     */
    private void createPaymentRequest(HashMap data) {
        data.put("user_id", mainActivity.preferences.getUserId());
        data.put("token", mainActivity.preferences.getSessionToken());
        data.put("type", 10);
        data.put("payment_gateway_type", 11);
        data.put("trip_id", mainActivity.preferences.getTripId());
        DialogUtils.showProgressDialog(mainActivity);
        // This client is built with ApiConfig.BASE_URL passed in explicitly.
        ApiClient.getClient(ApiConfig.BASE_URL)
                .create(ApiService.class)
                .createPayment(data)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, retrofit2.Response response) {
                        DialogUtils.hideProgressDialog();
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            if (((CardsResponse) response.body()).isSuccess()) {
                                submitFeedback();
                            } else {
                                if (TextUtils.isEmpty(((CardsResponse) response.body())
                                        .getRequiredParam())) {
                                    if (!TextUtils
                                            .isEmpty(((CardsResponse) response.body()).getError
                                                    ())) {
                                        DialogUtils.showToast(((CardsResponse) response
                                                .body()).getError(), mainActivity);
                                    } else if (!TextUtils.isEmpty(((CardsResponse) response.body
                                            ()).getErrorMessage())) {
                                        DialogUtils.showToast(((CardsResponse) response
                                                .body()).getErrorMessage(), mainActivity);
                                    } else {
                                        DialogUtils.showErrorToast(((CardsResponse) response
                                                .body()).getErrorCode(), mainActivity);
                                    }
                                } else {
                                    showRequiredParamsDialog(
                                            ((CardsResponse) response.body()).getRequiredParam(),
                                            ((CardsResponse) response.body()).getReference());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                        DialogUtils.hideProgressDialog();
                        DialogUtils.showHttpErrorToast(getActivity(), 0, t.getMessage());
                    }
                });
    }

    /**
     * Shows the filled drawable when CurrentTrip marks the provider as favourite and the other
     * drawable otherwise. It runs on view creation and after each confirmed add or remove.
     */
    private void updateFavouriteIcon() {
        if (CurrentTrip.getInstance().isFavouriteProvider()) {
            favouriteImage.setImageDrawable(AppCompatResources.getDrawable(mainActivity, R
                    .drawable.ic_favorite_fill));
        } else {
            favouriteImage.setImageDrawable(AppCompatResources.getDrawable(mainActivity, R
                    .drawable.ic_favorite_strock));
        }
    }

    /**
     * Parses the text in the tip field. Blank or non-numeric text throws NumberFormatException and
     * counts as no tip, so "", "abc" and "0" give false while "2.5" gives true.
     */
    private boolean isTipPositive(String s) {
        try {
            double tip = Double.parseDouble(tipEditText.getText().toString());
            return tip > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Marks this provider as favourite on the server. On success it sets the CurrentTrip flag,
     * redraws the icon and shows the server message. On a network failure it only logs and hides
     * the progress dialog.
     */
    private void addFavouriteProvider(String id) {
        DialogUtils.showProgressDialog(mainActivity);
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", mainActivity.preferences.getUserId());
            request.put("token", mainActivity.preferences.getSessionToken());
            request.put("provider_id", id);
            ApiClient.getClient().create(ApiService.class).addFavourite(ApiClient.makeJSONRequestBody
                    (request)).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, retrofit2.Response response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {
                            CurrentTrip.getInstance().setFavouriteProvider(true);
                            updateFavouriteIcon();
                            DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), mainActivity);
                        } else {
                            DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), mainActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    DialogUtils.hideProgressDialog();
                    AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * Starts a tip payment by posting type 10, both tip flags and the amount. TipPaymentCallback
     * keeps the same amount so the PayPal path can charge it. The progress dialog opened here is
     * hidden in TipPaymentCallback on failure, on a false success flag and before PayPal checkout.
     */
    private void sendTip(double amount) {
        DialogUtils.showProgressDialog(mainActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("amount", amount);
            jsonObject.put("trip_id", mainActivity.preferences.getTripId());
            jsonObject.put("user_id", mainActivity.preferences.getUserId());
            jsonObject.put("token", mainActivity.preferences.getSessionToken());
            jsonObject.put("is_payment_for_tip", true);
            jsonObject.put("is_tip", true);
            ApiClient.getClient(ApiConfig.BASE_URL).create(ApiService.class)
                    .sendTip(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new TipPaymentCallback(this, amount));
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Final step of the done flow: posts the rating (for example 4.0), the comment text, the ids
     * and the token. On success, the trip's accepted state is set to 2. The home screen opens and
     * CurrentTrip is cleared only while the fragment is still attached, since the reply may arrive
     * after the user has left.
     */
    final void submitFeedback() {
        DialogUtils.showProgressDialog(mainActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mainActivity.preferences.getUserId());
            jsonObject.put("trip_id", mainActivity.preferences.getTripId());
            jsonObject.put("review", commentView.getText().toString());
            jsonObject.put("rating", ratingBar.getRating());
            jsonObject.put("token", mainActivity.preferences.getSessionToken());
            ApiClient.getClient().create(ApiService.class)
                    .submitFeedback(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            DialogUtils.hideProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (((IsSuccessResponse) response.body()).isSuccess()) {
                                    mainActivity.currentTrip.setIsProviderAccepted(2);
                                    if (isAdded()) {
                                        mainActivity.openHomeScreen();
                                        mainActivity.currentTrip.clear();
                                    }
                                } else {
                                    DialogUtils.showErrorToast(
                                            ((IsSuccessResponse) response.body()).getErrorCode(), mainActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(getActivity(), 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * Handles the return from PayStackPaymentActivity, which TipPaymentCallback launches with 334
     * for an HTML form and 335 for an authorization URL. RESULT_OK submits feedback; any other
     * result shows a cancel message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 334) {
            if (resultCode == Activity.RESULT_OK) {
                submitFeedback();
            } else {
                DialogUtils.showToast(getString(R.string.error_payment_cancel), mainActivity);
            }
        } else if (requestCode == 335) {
            if (resultCode == Activity.RESULT_OK) {
                submitFeedback();
            } else {
                DialogUtils.showToast(getString(R.string.error_payment_cancel), mainActivity);
            }
        }
        // Every result is also passed to the shared Stripe instance, so a payment confirmed
        // through TipPaymentCallback's confirmPayment reports back here. Succeeded records the tip
        // through submitTipPayment with no gateway data. Canceled, processing and requiring a
        // payment method each hide the progress dialog and show their own message; any other
        // status does nothing.
        if (BaseActivity.stripe != null)
            BaseActivity.stripe.onPaymentResult(requestCode, data,
                    new ApiResultCallback<PaymentIntentResult>() {
                        @Override
                        public void onSuccess(@NonNull PaymentIntentResult result) {
                            final StripeIntent intentResult = result.getIntent();
                            StripeIntent.Status status = intentResult.getStatus();
                            if (status == StripeIntent.Status.Succeeded) {
                                submitTipPayment(null, null, null, 0);
                            } else if (status == StripeIntent.Status.Canceled) {
                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_cancel), mainActivity);
                            } else if (status == StripeIntent.Status.Processing) {
                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_processing), mainActivity);
                            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                                DialogUtils.hideProgressDialog();
                                DialogUtils.showToast(getString(R.string.error_payment_auth), mainActivity);
                            }
                        }

                        @Override
                        public void onError(@NonNull Exception e) {
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showToast(e.getMessage(), mainActivity);
                        }
                    });
    }

    /**
     * Done needs a nonzero rating. A positive typed tip such as "10" goes to sendTip(10.0);
     * otherwise feedback is sent at once. Cancel sets the accepted state to 2 and goes home
     * without sending feedback. Every click, including chip clicks that fall to default, ends in
     * fillTipFromView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedBackDone:
                if (ratingBar.getRating() != 0) {
                    if (isTipPositive(tipEditText.getText().toString())) {
                        sendTip(Double.parseDouble(tipEditText.getText().toString()));
                    } else {
                        submitFeedback();
                    }
                } else {
                    DialogUtils.showToast(mainActivity.getResources().getString(R.string.msg_give_ratting), mainActivity);
                }
                break;

            case R.id.btnFeedBackCancel:
                mainActivity.currentTrip.setIsProviderAccepted(2);
                if (isAdded()) {
                    mainActivity.openHomeScreen();
                    mainActivity.currentTrip.clear();
                }
                break;
            default:
                break;

        }
        fillTipFromView(view);
    }

    /**
     * Inflates the layout and binds every view field without configuring any of them;
     * onViewCreated and the click handlers rely on this having run.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        distanceView = view.findViewById(R.id.tvTripDistance);
        timeView = view.findViewById(R.id.tvTripTime);
        tipLabelView = view.findViewById(R.id.tvGiveTipYourDriver);

        driverImageView = view.findViewById(R.id.ivDriverImage);
        commentView = view.findViewById(R.id.etComment);
        ratingBar = view.findViewById(R.id.ratingBar);
        driverNameView = view.findViewById(R.id.tvDriverFullName);
        doneButton = view.findViewById(R.id.btnFeedBackDone);
        cancelButton = view.findViewById(R.id.btnFeedBackCancel);
        favouriteImage = view.findViewById(R.id.ivFavourites);
        favouriteLayout = view.findViewById(R.id.llFavourite);
        tipLayout = view.findViewById(R.id.llTip);

        fiveTipView = view.findViewById(R.id.tvFive);
        tenTipView = view.findViewById(R.id.tvTen);
        fifteenTipView = view.findViewById(R.id.tvFifteen);
        twentyTipView = view.findViewById(R.id.tvTwenty);
        twentyFiveTipView = view.findViewById(R.id.tvTwentyFive);
        tipEditText = view.findViewById(R.id.etTip);
        return view;
    }

    /**
     * Fills the views from the CurrentTrip singleton and the activity's currentTrip. numberFormat
     * is built first because showTipOptions, called last, reads its currency. Feedback is marked
     * pending in preferences as soon as the screen appears.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberFormat = mainActivity.appHelper.getCurrencyFormat(CurrentTrip
                .getInstance().getCurrencyCode());
        mainActivity.setToolbarBackground(true, R.drawable
                .toolbar_bg_rounded, R.dimen.toolbar_elevation);
        mainActivity.resetMapView();
        mainActivity.preferences.setFeedbackPending(true);
        mainActivity.setTitleText(mainActivity.getResources().getString(R.string.text_feed_back));
        // Time is formatted with the shared decimal format plus the minutes unit; distance uses
        // the trip's unit through DialogUtils.getDistanceUnit.
        timeView.setText(new StringBuilder().append(mainActivity.parseContent.decimalFormat
                .format(CurrentTrip.getInstance()
                        .getTime()))
                .append(" ")
                .append(mainActivity.getResources().getString(R.string.text_unit_mins))
                .toString());
        distanceView.setText(new StringBuilder().append(mainActivity.parseContent.decimalFormat
                .format(CurrentTrip.getInstance()
                        .getDistance()))
                .append(" ")
                .append(DialogUtils.getDistanceUnit(mainActivity, CurrentTrip.getInstance().getUnit()))
                .toString());
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Glide loads the provider photo at 200x200, circle-cropped, and shows the default profile
        // image while loading and on error.
        Glide.with(mainActivity).load(mainActivity.currentTrip.getProviderProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.default_user_profile_image)
                .error(R.drawable.default_user_profile_image)
                .circleCrop()
                .into(driverImageView);
        driverNameView.setText(mainActivity.currentTrip.getProviderFirstName() + " " +
                mainActivity.currentTrip.getProviderLastName());
        updateFavouriteIcon();
        // The favourite row has its own listener, so its clicks do not pass through onClick.
        favouriteLayout.setOnClickListener(this::onFavouriteClicked);
        showTipOptions();
    }
}
