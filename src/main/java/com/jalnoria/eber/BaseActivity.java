/*
 * Provides the shared behaviour every screen of the user app inherits: locale and font-scale
 * setup, the toolbar, navigation helpers, logout, reCAPTCHA and Firebase sign-in, and the
 * split-payment flow. On start it listens on a socket channel named by the user id. A split event
 * triggers fetchSettings, whose success runs checkSplitPaymentRequest and then
 * checkSplitPaymentDialog. Those two methods open or refresh one of two dialogs that are static
 * and so shared by all instances, together with the static Stripe client. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy forwards trip approval and decline to the
 * listener a subclass sets. Subclasses must implement onToolbarAction and call setupToolbar before
 * using any toolbar setter.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import app.payment.TripPaymentHandler;

import utils.AppHelper;
import utils.AppLogger;
import utils.DialogUtils;
import utils.EventHelper;
import utils.LocaleHelper;
import utils.PreferenceHelper;
import utils.SocketHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.PermissionDialog;
import com.jalnoria.eber.components.SplitPaymentDialog;
import com.jalnoria.eber.components.SplitRequestDialog;
import com.jalnoria.eber.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import interfaces.NetworkListener;
import interfaces.TripListener;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NetworkListener, TripListener {
    /**
     * Static, so one request dialog outlives the activity that built it and any instance can
     * refresh or dismiss it; it is nulled only when dismissed through clearSplitPaymentRequest.
     */
    private static SplitRequestDialog splitRequestDialog;
    /**
     * Static for the same reason as the request dialog; dismissSplitPaymentDialog nulls it
     * together with paymentHelper and stripe.
     */
    private static SplitPaymentDialog splitPaymentDialog;
    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete screen rather than
     * BaseActivity.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Created per instance so it can reach this activity's listeners; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BaseActivity.TripBroadcastReceiver tripBroadcastReceiver = new TripBroadcastReceiver();
    public ParseContent parseContent;
    public PreferenceHelper preferences;
    public CurrentTrip currentTrip;
    public MyFontButton actionButton;
    public MyAppTitleFontTextView titleView;
    public AddressUtilsEber addressUtils;
    public AppHelper appHelper;
    public ArrayList items = new ArrayList();
    public FirebaseAuth firebaseAuth;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    private EventHelper eventHelper;
    private TwoButtonDialog exitDialog;
    private PermissionDialog internetDialog;
    private NetworkListener networkListener;
    private TripListener tripListener;
    /**
     * Built only in checkSplitPaymentDialog when a new payment dialog is created; every result
     * callback checks it for null because it is cleared on dismissal.
     */
    private TripPaymentHandler paymentHelper;
    private ImageView toolbarIcon;

    /**
     * Shared by all instances; set by initStripe and nulled in dismissSplitPaymentDialog, so
     * onActivityResult passes results to Stripe only while a split payment dialog owns a client.
     */
    public static Stripe stripe;

    /**
     * Launchers are registered as field initialisers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    public final ActivityResultLauncher addCardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddCardResult);
    public final ActivityResultLauncher payStackFormLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPayStackFormResult);
    public final ActivityResultLauncher payStackUrlLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPayStackUrlResult);


    private void showRecaptchaError() {
        DialogUtils.showErrorDialog(getString(R.string.error_recaptcha), this);
    }

    /**
     * Routes the toolbar's navigation (up) button to the subclass's onToolbarAction, wired in
     * setupToolbar.
     */
    private void onNavigationClick(View view) {
        onToolbarAction();
    }

    private void onAddCardResult(ActivityResult result) {
        // The result code is not read: whenever a payment helper is active it is asked to show its
        // failed-payment dialog with true.
        if (paymentHelper != null) {
            paymentHelper.showPaymentFailedDialog(true);
        }
    }

    /**
     * The same as onPayStackUrlResult, except that a non-OK result passes false to
     * showPaymentFailedDialog where onPayStackUrlResult passes true.
     */
    private void onPayStackFormResult(ActivityResult result) {
        // A cancelled or failed form flow reports the failure to the helper and also shows a
        // cancellation error; an OK result closes the helper's dialog and the split payment
        // dialog.
        if (result.getResultCode() != Activity.RESULT_OK) {
            if (paymentHelper != null) {
                paymentHelper.showPaymentFailedDialog(false);
            }
            DialogUtils.showErrorDialog(getString(R.string.error_payment_cancel), this);
        } else {
            if (paymentHelper != null) {
                paymentHelper.dismissDialog();
            }
            dismissSplitPaymentDialog();
        }
    }

    /**
     * Handles the result of the Paystack URL flow: a non-OK result shows the helper's failed
     * dialog with true plus a cancellation error, while an OK result closes both dialogs.
     */
    private void onPayStackUrlResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            if (paymentHelper != null) {
                paymentHelper.showPaymentFailedDialog(true);
            }
            DialogUtils.showErrorDialog(getString(R.string.error_payment_cancel), this);
        } else {
            if (paymentHelper != null) {
                paymentHelper.dismissDialog();
            }
            dismissSplitPaymentDialog();
        }
    }

    /**
     * Passed to TripPaymentHandler as its completion callback, so a finished payment closes the
     * helper's dialog and clears the split request from the current trip.
     */
    private void onPaymentCompleted() {
        if (paymentHelper != null) {
            paymentHelper.dismissDialog();
        }
        dismissSplitPaymentDialog();
    }

    /**
     * Static so it can be posted by method reference after a delay; any exception, including a
     * null field when the dialog was cleared during that delay, is printed and swallowed.
     */
    private static void showSplitPaymentDialog() {
        try {
            splitPaymentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted the same way as showSplitPaymentDialog; a request dialog cleared during the
     * one-second delay leads to a caught exception instead of a crash.
     */
    private static void showSplitRequestDialog() {
        try {
            splitRequestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first socket argument; an empty array or a non-JSON first argument throws and
     * lands in the catch below.
     */
    private void onSplitSocketEvent(Object[] args) {
        try {
            if (args != null) {
                JSONObject response = (JSONObject) args[0];
                AppLogger.logDebug(tag, "SocketHelper --> registerSocketForSplit --> " + response);
                // A present, non-empty type_id is the only trigger: settings are fetched again and
                // their success path re-runs both split checks, so the dialogs follow the server's
                // current state.
                if (response.has("type_id") && !response.getString("type_id").isEmpty()) {
                    fetchSettings();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSocketEvent(Object[] args) {
        // Socket listeners can be invoked off the main thread, so the handling is moved onto it
        // before it touches the activity.
        runOnUiThread(() -> onSplitSocketEvent(args));
    }

    private void onFirebaseSignIn(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The returned user is not used; a successful sign-in needs no further step here.
            firebaseAuth.getCurrentUser();
        } else {
            // If sign in fails, display a message to the user.
            DialogUtils.showErrorDialog("Authentication failed.", this);
        }
    }

    // Listens for split payment events on the user's socket channel
    private void connectSocket() {
        // Without a stored user id there is no channel to listen on, so no connection is made.
        if (TextUtils.isEmpty(preferences.getUserId())) {
            return;
        }
        SocketHelper socketHelper = SocketHelper.getInstance();
        if (!socketHelper.isConnected()) {
            socketHelper.connect();
        }
        // Removing existing handlers first means repeated onStart calls, or several activities
        // sharing the same socket, leave exactly one handler registered by this call on the user
        // channel.
        socketHelper.getSocket().off(preferences.getUserId());
        socketHelper.getSocket().on(preferences.getUserId(), this::onSocketEvent);
    }

    /**
     * Reports the user's answer to a split request; callers pass 1 when accepting and 2 when
     * declining.
     */
    private void updateSplitStatus(final String tripId, final int status) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("status", status);
            // The progress dialog shown above is hidden in both callbacks; a JSONException from
            // building the body is only logged.
            ApiClient.getClient().create(ApiService.class).updateSplitStatus(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response) && response.body() != null) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {
                            // Accepting keeps the request open: its status becomes 1 and the open
                            // request dialog is redrawn, so its buttons now lead to choosing a
                            // payment mode.
                            if (status == 1) {
                                if (currentTrip.getSplitPaymentRequest() != null) {
                                    currentTrip.getSplitPaymentRequest().setStatus(status);
                                    splitRequestDialog.updateRequest(currentTrip.getSplitPaymentRequest());
                                }
                            } else if (status == 2) {
                                clearSplitPaymentRequest();
                            }
                        } else {
                            // A server-side refusal drops the request entirely and closes the
                            // request dialog before the error code is shown.
                            clearSplitPaymentRequest();
                            DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    private void applyStatusBarColor(int color) {
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public abstract void onToolbarAction();

    private void signInWithFirebaseToken() {
        // Signs in only when Firebase has no current user and a custom token was stored by
        // generateFirebaseToken; otherwise it does nothing.
        if (firebaseAuth.getCurrentUser() == null && !TextUtils.isEmpty(preferences.getFirebaseAccessToken()))
            firebaseAuth.signInWithCustomToken(preferences.getFirebaseAccessToken())
                    .addOnCompleteListener(this, (task) -> {
                        onFirebaseSignIn(task);
                    });
    }

    /**
     * Sends the payment mode chosen for an accepted split request; the mode is stored as a string
     * and must be numeric, since parseInt throws for null or non-numeric text and that exception
     * is caught and logged below.
     */
    private void updateSplitPaymentMode(final String tripId, final String paymentMode) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("payment_mode", Integer.parseInt(paymentMode));
            ApiClient.getClient().create(ApiService.class).updateSplitPaymentMode(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response) && response.body() != null) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {
                            clearSplitPaymentRequest();
                            DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), BaseActivity.this);
                        } else {
                            // On refusal the chosen mode is reset to null so the request again
                            // counts as having no mode; error code 435 keeps the request and its
                            // dialog, every other code clears them.
                            currentTrip.getSplitPaymentRequest().setPaymentMode(null);
                            if (((IsSuccessResponse) response.body()).getErrorCode() != 435) {
                                clearSplitPaymentRequest();
                            }
                            DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * The dialog is dismissed only while showing and the activity is not finishing; the trip's
     * request is cleared in every case.
     */
    private void clearSplitPaymentRequest() {
        if (splitRequestDialog != null && splitRequestDialog.isShowing() && !isFinishing()) {
            splitRequestDialog.dismiss();
            splitRequestDialog = null;
        }
        currentTrip.setSplitPaymentRequest(null);
    }

    /**
     * Fetches app settings and, on success, saves them and re-evaluates both split dialogs; called
     * from socket events rather than shown with a progress dialog.
     */
    private void fetchSettings() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With no session token the value is null, and org.json's put with a null value
            // removes the key, so the request is sent without a user id; the same applies to
            // app_version when getAppVersion returns null.
            jsonObject.put("user_id", TextUtils.isEmpty(preferences.getSessionToken()) ? null : preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("app_version", getAppVersion());
            jsonObject.put("device_type", "android");
            ApiClient.getClient().create(ApiService.class).getSettings(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (parseContent.isSuccessful(response)) {
                        parseContent.saveSettings((SettingsDetailsResponse) response.body());
                        // Runs on the main thread because the checks create and show dialogs; the
                        // request check runs before the payment check.
                        runOnUiThread(this::checkSplitPayments);
                    }
                }

                private void checkSplitPayments() {
                    checkSplitPaymentRequest();
                    checkSplitPaymentDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRecaptchaToken(RecaptchaCallback callback, SafetyNetApi.RecaptchaTokenResponse data) {
        String token = data.getTokenResult();
        // An empty token is treated like a failure and shows the reCAPTCHA error instead of
        // calling back.
        if (!token.isEmpty()) {
            callback.onTokenReceived(token);
        } else {
            DialogUtils.showErrorDialog(getString(R.string.error_recaptcha), this);
        }
    }

    private void onRecaptchaError(Exception exception) {
        // An ApiException is turned into its readable status-code name; any other exception
        // contributes its own message.
        String errorMessage = exception instanceof ApiException ? CommonStatusCodes.getStatusCodeString(((ApiException) exception).getStatusCode())
                : exception.getMessage();
        AppLogger.logDebug(tag, "Error: " + errorMessage);
        DialogUtils.showErrorDialog(getString(R.string.error_recaptcha) + "\n" + errorMessage, this);
    }

    /**
     * Logs out on the server, and only after a successful response clears the local session and
     * the Firebase user; isOpenSplash picks the splash screen with a cleared task, otherwise the
     * main activity.
     */
    public void logoutUser(boolean isOpenSplash) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            ApiClient.getClient().create(ApiService.class).logout(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // The progress dialog shown above is not hidden on this path.
                    AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                    DialogUtils.showHttpErrorToast(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response) && response.body() != null) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {
                            DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), BaseActivity.this);
                            preferences.clearSession();
                            firebaseAuth.signOut();
                            if (isOpenSplash) {
                                openSplashClearTask();
                            } else {
                                openMainActivity();
                            }
                        } else {
                            DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Order decides the screen: with referral enabled and status 0 the referral screen wins even
     * when documents are missing; only then is a documents status of 0 checked, and everything
     * else goes to the main drawer.
     */
    public void openNextScreen() {
        if (preferences.isReferralEnabled() && preferences.getReferralStatus() == 0) {
            openReferralActivity();
        } else if (preferences.getDocumentsUploadStatus() == 0) {
            openDocumentActivity(false);
        } else {
            openMainDrawerActivity();
        }
    }

    /**
     * The dialog belongs to this activity, but a positive answer finishes every activity in the
     * task affinity of the one passed in.
     */
    protected void showExitDialog(Activity activity) {
        exitDialog = new TwoButtonDialog(this, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                exitDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }
        };
        exitDialog.show();
    }

    protected void showNoInternetDialog() {
        // Guards against stacking a second dialog while one is already showing.
        if (internetDialog != null && internetDialog.isShowing())
            return;
        internetDialog = new PermissionDialog(BaseActivity.this, getString(R.string.msg_internet_enable), getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onNegativeClick() {
                // Declining leaves the app by finishing every activity in this task affinity.
                dismissInternetDialog();
                finishAffinity();
            }

            @Override
            public void onPositiveClick() {
                // The dialog stays open while the user visits the system settings, so it can be
                // dismissed later through dismissInternetDialog.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        };
        if (!isFinishing()) internetDialog.show();
    }

    /**
     * Shows or refreshes the payment dialog for a split request once the trip has ended; with no
     * request it closes the dialog and returns.
     */
    protected void checkSplitPaymentDialog() {
        if (currentTrip.getSplitPaymentRequest() == null) {
            dismissSplitPaymentDialog();
            return;
        }
        // All must hold: a session, a trip id, payment mode exactly "0", isTripEnd 1 and payment
        // status 0 or 2. For example mode "0", tripEnd 1, payment status 2 shows the dialog, while
        // payment status 1 or mode "1" does nothing and leaves any open dialog as it is.
        if (!TextUtils.isEmpty(preferences.getSessionToken())
                && !TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getTripId())
                && TextUtils.equals(currentTrip.getSplitPaymentRequest().getPaymentMode(), String.valueOf(0))
                && currentTrip.getSplitPaymentRequest().getIsTripEnd() == 1
                && (currentTrip.getSplitPaymentRequest().getPaymentStatus() == 0 || currentTrip.getSplitPaymentRequest().getPaymentStatus() == 2)) {
            // An open dialog is updated in place so no second dialog or payment helper is created.
            if (splitPaymentDialog != null && splitPaymentDialog.isShowing()) {
                splitPaymentDialog.updateRequest(currentTrip.getSplitPaymentRequest());
            } else {
                // Stripe is initialised only when a key is stored; otherwise the helper is built
                // with the current static client, which may be null.
                if (!TextUtils.isEmpty(preferences.getStripeKey())) {
                    initStripe();
                }
                // The boolean argument is true for any payment type other than 0;
                // onPaymentCompleted is the helper's completion callback.
                paymentHelper = new TripPaymentHandler(this, stripe, currentTrip.getSplitPaymentRequest().getTripId(), preferences.getUserId(), preferences.getSessionToken(), preferences.getPaymentType() != 0, this::onPaymentCompleted);
                splitPaymentDialog = new SplitPaymentDialog(this) {
                    @Override
                    public void onPayClicked() {
                        // Pay, the payment dialog's only way out, submits the split payment
                        // with false.
                        if (paymentHelper != null) {
                            paymentHelper.submitSplitPayment(false);
                        }
                    }
                };

                if (!isFinishing()) {
                    // Shown after a one-second delay through the static method, which reads the
                    // static field at that time.
                    new Handler().postDelayed(BaseActivity::showSplitPaymentDialog, 1000);
                }
            }
        }
    }

    /**
     * Shows or refreshes the request dialog while the split request has no payment mode; with no
     * request it clears any dialog and returns.
     */
    protected void checkSplitPaymentRequest() {
        if (currentTrip.getSplitPaymentRequest() == null) {
            clearSplitPaymentRequest();
            return;
        }
        // An empty payment mode separates this dialog from the payment dialog, which needs mode
        // "0", so at most one of the two checks acts on a given request.
        if (!TextUtils.isEmpty(preferences.getSessionToken())
                && !TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getTripId())
                && TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getPaymentMode())) {
            if (splitRequestDialog != null && splitRequestDialog.isShowing()) {
                splitRequestDialog.updateRequest(currentTrip.getSplitPaymentRequest());
            } else {
                splitRequestDialog = new SplitRequestDialog(BaseActivity.this) {
                    @Override
                    public void onDeclined() {
                        // With status 1 (already accepted) but no mode yet, the decline button
                        // opens the payment screen to pick one; in every other case it declines
                        // with status 2.
                        if (currentTrip.getSplitPaymentRequest().getStatus() == 1
                                && TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getPaymentMode())) {
                            openPaymentActivity();
                        } else {
                            updateSplitStatus(currentTrip.getSplitPaymentRequest().getTripId(), 2);
                        }
                    }

                    @Override
                    public void onAccepted() {
                        // With status 1 the accept button submits the request's current payment
                        // mode; before that it accepts with status 1.
                        if (currentTrip.getSplitPaymentRequest().getStatus() == 1) {
                            updateSplitPaymentMode(currentTrip.getSplitPaymentRequest().getTripId(), currentTrip.getSplitPaymentRequest().getPaymentMode());
                        } else {
                            updateSplitStatus(currentTrip.getSplitPaymentRequest().getTripId(), 1);
                        }
                    }
                };
                if (!isFinishing()) {
                    // The dialog is shown one second later, and only if the activity is not
                    // already finishing.
                    new Handler().postDelayed(BaseActivity::showSplitRequestDialog, 1000);
                }
            }
        }
    }

    public void openSplashScreen() {
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public void setTripListener(TripListener tripListener) {
        this.tripListener = tripListener;
    }

    /**
     * The listener is also handed to the event helper, which exists only after onCreate; set
     * earlier, it is stored but not forwarded.
     */
    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
        if (eventHelper != null) {
            eventHelper.setListener(networkListener);
        }
    }

    /**
     * Needs setupToolbar to have run, since the title, button and icon views are assigned there.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        actionButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
    }

    /**
     * The color argument is a drawable id when isDrawable is true and a color id otherwise; an
     * elevation id of 0 removes the shadow, any positive id is resolved to pixels.
     */
    public void setToolbarBackground(boolean isDrawable, @DrawableRes @ColorRes int color, @DimenRes int elevationDimen) {
        if (toolbar != null) {
            if (isDrawable) {
                toolbar.setBackground(AppCompatResources.getDrawable(this, color));
            } else {
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), color, null));
            }
            if (elevationDimen > 0) {
                toolbar.setElevation(getResources().getDimensionPixelOffset(elevationDimen));
            } else {
                toolbar.setElevation(0);
            }
        }
    }

    public void setNavigationIcon(@DrawableRes int res) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, res));
        }
    }

    public void setActionButton(String label, View.OnClickListener listener) {
        // Showing the button hides the toolbar icon, so only one of the two is visible at a time;
        // like setTitleText it requires setupToolbar first.
        toolbarIcon.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(listener);
        actionButton.setText(label);
    }

    public void setToolbarIcon(Drawable resource, View.OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
        if (toolbarIcon != null) {
            // A null drawable hides the icon instead of showing an empty one; the action button is
            // hidden either way.
            if (resource != null) {
                toolbarIcon.setVisibility(View.VISIBLE);
                toolbarIcon.setImageDrawable(resource);
                toolbarIcon.setOnClickListener(listener);
            } else {
                toolbarIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preferences field is not yet set and an instance is fetched
        // from the incoming context to read the saved language.
        PreferenceHelper preferences = PreferenceHelper.getInstance(newBase);
        newBase = LocaleHelper.wrapContext(newBase, preferences.getLanguageCode());
        super.attachBaseContext(newBase);
    }

    public Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha from the source and takes the colour from the filter,
        // giving a single-colour silhouette.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Draws into a new ARGB_8888 bitmap of the same size, leaving the source bitmap unchanged.
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    public void fixFontScale(Configuration configuration) {
        // Caps the system font scale at 1: a scale of 1.3 becomes 1 and scaledDensity is set back
        // to density, so text matches the default size; scales of 1 or less are left unchanged.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * The callback is invoked only with a non-empty token; failure and cancellation show an error
     * dialog instead of calling back.
     */
    public void fetchRecaptchaToken(RecaptchaCallback callback) {
        Log.e("TAG_DATA", preferences.getRecaptchaKey() + "");
        SafetyNet.getClient(this).verifyWithRecaptcha(preferences.getRecaptchaKey())
                .addOnSuccessListener(data -> onRecaptchaToken(callback, data))
                .addOnFailureListener(this::onRecaptchaError)
                .addOnCanceledListener(this::showRecaptchaError);
    }

    public void dismissSplitPaymentDialog() {
        // The payment helper and the static Stripe client are released only when a showing dialog
        // is dismissed; the trip's split request is cleared in every case.
        if (splitPaymentDialog != null && splitPaymentDialog.isShowing() && !isFinishing()) {
            splitPaymentDialog.dismiss();
            splitPaymentDialog = null;
            paymentHelper = null;
            stripe = null;
        }
        currentTrip.setSplitPaymentRequest(null);
    }

    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    public void sendEmailToAdmin() {
        // Builds a mailto URI addressed to the stored email with a fixed subject and body.
        Uri uri = Uri.parse("mailto:" + preferences.getEmail() + "?subject=" + "Request to Admin " + "&body=" + "Hello sir");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to one mail app package means it may not resolve; that case shows
        // an error dialog instead of a chooser.
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else
            DialogUtils.showErrorDialog(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
    }

    /**
     * Asks the server for a Firebase custom token; on success it is stored and used at once by
     * signInWithFirebaseToken.
     */
    public void generateFirebaseToken() {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("type", 10);
            ApiClient.getClient().create(ApiService.class).generateFirebaseToken(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<GenerateFirebaseTokenResponse>() {
                @Override
                public void onFailure(Call<GenerateFirebaseTokenResponse> call, Throwable t) {
                    AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                    // The progress dialog shown above is not hidden on this path.
                    DialogUtils.showHttpErrorToast(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<GenerateFirebaseTokenResponse> call, Response<GenerateFirebaseTokenResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response) && response.body() != null) {
                        if (response.body().getSuccess()) {
                            AppLogger.logDebug(BaseActivity.class.getSimpleName(), "generateFirebaseAccessToken");
                            preferences.setFirebaseAccessToken(response.body().getFirebaseToken());
                            signInWithFirebaseToken();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Returns the installed version name, or null when the package lookup fails.
     */
    public String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError(BaseActivity.class.getName(), e);
        }
        return null;
    }

    protected Intent getAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    protected void openPaymentActivity() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("is_click_inside_drawer", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NotNull PaymentIntentResult paymentIntentResult) {
                    // A succeeded intent is reported to the helper through submitPaypalPayment
                    // with null, null and 0; any other final status hides progress and shows the
                    // helper's failed dialog.
                    if (paymentIntentResult.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        if (paymentHelper != null) {
                            paymentHelper.submitPaypalPayment(null, null, 0);
                        }
                    } else {
                        DialogUtils.hideProgressDialog();
                        if (paymentHelper != null) {
                            paymentHelper.showPaymentFailedDialog(true);
                        }
                    }
                }

                @Override
                public void onError(@NotNull Exception e) {
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showErrorDialog(e.getMessage(), BaseActivity.this);
                    if (paymentHelper != null) {
                        paymentHelper.showPaymentFailedDialog(true);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // Hides the soft keyboard before the back navigation so it does not stay over the previous
        // screen.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps need the singletons assigned here, so a subclass should call super.onCreate
        // before using preferences, currentTrip or parseContent.
        applyStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar, null));
        parseContent = ParseContent.getInstance();
        // Points the shared parser at this activity and resets its state each time a screen is
        // created.
        parseContent.attach(this);
        parseContent.reset();
        currentTrip = CurrentTrip.getInstance();
        addressUtils = AddressUtilsEber.getInstance();
        preferences = PreferenceHelper.getInstance(this);
        appHelper = AppHelper.getInstance();
        fixFontScale(getResources().getConfiguration());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eber.client.CLIENT_DECLINE");
        intentFilter.addAction("eber.client.CLIENT_APPROVED");
        intentFilter.addAction("eber.client.SPLIT_PAYMENT_REQUEST");
        intentFilter.addAction("eber.client.REMOVE_SPLIT_PAYMENT_REQUEST");
        intentFilter.addAction("eber.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST");
        eventHelper = EventHelper.getInstance();
        eventHelper.register(this);
        // The not-exported flag exists from API 33 and limits delivery to broadcasts from within
        // the app; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tripBroadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tripBroadcastReceiver, intentFilter);
        }
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws, so the two must stay paired.
        unregisterReceiver(tripBroadcastReceiver);
        if (toolbarIcon != null) {
            toolbarIcon.setOnClickListener(null);
        }
        // Hides a progress dialog left open by a request still in flight when the screen is
        // destroyed.
        DialogUtils.hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; connectSocket removes old handlers first, so a restart does not add
        // a second one.
        connectSocket();
    }

    public void openDocumentActivity(boolean isClickInsideDrawer) {
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TOP, followed by finishAffinity, leaves the main activity as the
        // only remaining screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Unlike openMainActivity this does not finish the calling screen.
     */
    protected void openMainDrawerActivity() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    protected void openReferralActivity() {
        Intent intent = new Intent(this, ReferralEnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openSplashClearTask() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK empties the task before the splash screen starts, and
        // finishAffinity closes the remaining activities of this affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Configures 3-D Secure 2 authentication globally with default UI and a timeout of 5, then
     * builds the shared Stripe client from the stored publishable key.
     */
    protected void initStripe() {
        PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                        .build();
        int timeout = 5;
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(timeout)
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());
        // PaymentConfiguration must be initialised before getInstance is read back on the next
        // line.
        PaymentConfiguration.init(this, preferences.getStripeKey());
        stripe = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());
    }

    /**
     * Must run after setContentView, since the layout has to contain the toolbar and its title,
     * icon and button views.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        titleView = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarIcon = toolbar.findViewById(R.id.ivToolbarIcon);
        actionButton = toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The platform title is hidden because the custom title view shows it, and the up
            // arrow is enabled so the navigation click reaches onToolbarAction.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Implemented by callers of fetchRecaptchaToken; called only with a non-empty token.
     */
    public interface RecaptchaCallback {
        void onTokenReceived(String token);
    }

    /**
     * Inner rather than static so it can reach the listeners held by the enclosing activity.
     */
    public class TripBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, as are actions that no case below matches.
            if (intent != null && intent.getAction() != null) {
                final String action = intent.getAction();
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (networkListener != null) {
                            // Reports the current connection state read from the event helper, not
                            // a value carried in the broadcast.
                            networkListener.onNetworkChanged(eventHelper.isNetworkConnected());
                        }
                        break;
                    case "eber.client.CLIENT_DECLINE":
                        // Each trip event reaches the listener only when a subclass has set one
                        // through setTripListener.
                        if (tripListener != null) {
                            tripListener.onTripDeclined();
                        }
                        break;
                    case "eber.client.CLIENT_APPROVED":
                        if (tripListener != null) {
                            tripListener.onTripApproved();
                        }
                        break;
                }
            }
        }
    }
}
