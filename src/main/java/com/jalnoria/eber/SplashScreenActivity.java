/*
 * Start-up screen that sets up shared services, asks for the notification permission on Android 13
 * and later, and then requests the app settings once a network connection is available. onCreate
 * starts the flow through checkNotificationPermission; the permission result, the rationale dialog
 * and network changes all lead to navigateNext or requestSettings. The settings response goes to
 * SettingsCallback, which calls back isUpdateRequired, showUpdateDialog and the navigation
 * methods. requestCount limits the settings request to one per activity instance. Request code 9
 * links the in-app update flow to onActivityResult.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import utils.ApiConfig;
import utils.AppLogger;
import utils.EventHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.PermissionDialog;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SplashScreenActivity extends BaseActivity {

    private TwoButtonDialog updateDialog;
    private PermissionDialog permissionDialog;
    /**
     * Becomes 1 when the settings request is built and nothing in this class resets it, so only
     * the first path to reach requestSettings sends anything.
     */
    private int requestCount;
    /**
     * Package-visible so SettingsCallback can query update info; it is assigned in onCreate before
     * any settings request can be sent.
     */
    AppUpdateManager appUpdateManager;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the activity result API requires; every grant or denial is handled by onPermissionResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted)
            );
    /**
     * Continues the start-up flow only with a connection; otherwise the no-internet dialog stays
     * up until onNetworkChanged reports a connection.
     */
    private void navigateNext() {
        if(!EventHelper.getInstance().isNetworkConnected()){
            showNoInternetDialog();
        }else {
            dismissInternetDialog();
            requestSettings();
        }
    }

    // Compares the server version with the installed one, part by part
    final boolean isUpdateRequired(String appVersionResp) {
        // Example: server "1.2.10" against installed "1.2.9" matches on 1 and 2, then 10 > 9, so
        // the result is true; server "1.1.0" against "1.2.0" stops at 1 < 2 and returns false.
        String[] versionArrayResp = appVersionResp.split("\\.");
        String[] versionArray = getAppVersion().split("\\.");
        // A different number of parts, such as "1.2" against "1.2.0", always counts as requiring
        // an update.
        if (versionArrayResp.length == versionArray.length) {
            for (int i = 0; i < versionArrayResp.length; i++) {
                if (Double.parseDouble(versionArrayResp[i]) > Double.parseDouble(versionArray[i])) {
                    return true;
                } else if (Integer.valueOf(versionArrayResp[i]).equals(Integer.valueOf(versionArray[i]))) {
                    continue;
                } else {
                    break;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private void cancelNotifications() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, so none remain once start-up begins.
        notificationManager.cancelAll();
    }


    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Clearing the reference lets the guard in showPermissionRationale build a new dialog
            // next time.
            permissionDialog = null;
        }
    }

    private void requestSettings() {
        // Sends the settings request at most once per activity instance. Both navigateNext and
        // onNetworkChanged can reach this point, and later calls are ignored.
        if (requestCount == 0) {
            requestCount++;
            JSONObject jsonObject = new JSONObject();
            try {
                // With no session token the value is null, and org.json's put with a null value
                // removes the key, so logged-out users send no user_id.
                jsonObject.put("user_id",
                        TextUtils.isEmpty(preferences.getSessionToken()) ? null : preferences.getUserId());
                jsonObject.put("token", preferences.getSessionToken());
                jsonObject.put("app_version", getAppVersion());
                jsonObject.put("device_type", "android");
                Call<SettingsDetailsResponse> requestResponseCall = ApiClient.getClient()
                        .create(ApiService.class)
                        .getSettings(ApiClient.makeJSONRequestBody(jsonObject));
                // From here SettingsCallback drives the rest of start-up.
                requestResponseCall.enqueue(new SettingsCallback(this));
            } catch (JSONException e) {
                // The count is already 1 at this point, so a later network change will not retry.
                e.printStackTrace();
            }
        }
    }


    private void onPermissionResult(boolean isGranted) {
        if (isGranted) {
            navigateNext();
            return;
        }
        // This is reached only through the launcher, which runs only on Android 13 and later.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // User denied once → show explanation
            showPermissionRationale();
        } else {
            // Otherwise continue without the permission
            navigateNext();
        }
    }
    @Override
    public void onNetworkChanged(boolean isValid) {
        // A reconnect goes straight to the settings request, not back through the permission
        // check; requestCount stops a second request.
        if(isValid){
            dismissInternetDialog();
            requestSettings();
        }else {
            showNoInternetDialog();
        }
    }
    @Override
    public void onTripApproved() {
    }

    @Override
    public void onTripDeclined() {
    }
    final void showUpdateDialog(AppUpdateInfo info, boolean isForceUserApp) {
        String message;
        // A forced update labels the negative button as an exit; otherwise it offers to skip the
        // update.
        if (isForceUserApp) {
            message = getResources().getString(R.string.text_exit_caps);
        } else {
            message = getResources().getString(R.string.text_not_now);
        }
        updateDialog = new TwoButtonDialog(this,
                getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update), message) {
            @Override
            public void onPositiveClick() {
                // info is non-null only when SettingsCallback found a Play-offered immediate
                // update.
                if (info != null) {
                    try {
                        // Request code 9 is the one onActivityResult checks.
                        appUpdateManager.startUpdateFlowForResult(info,AppUpdateType.IMMEDIATE, SplashScreenActivity.this, 9);
                    } catch (IntentSender.SendIntentException e) {
                        AppLogger.logError(SplashScreenActivity.class.getSimpleName(),e);
                    }
                    dismiss();
                } else {
                    try {
                        // The market: URI targets the Play Store app. The https URL is the
                        // fallback when no app handles that scheme. After either one,
                        // finishAffinity closes the task.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dismiss();
                    finishAffinity();
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                // On a forced update, declining exits; otherwise the user continues exactly as
                // SettingsCallback would with no update.
                if (isForceUserApp) {
                    finishAffinity();
                } else {
                    if (!TextUtils.isEmpty(preferences.getSessionToken())) {
                        openNextScreen();
                    } else {
                        openMainActivity();
                    }
                }
            }
        };
        // The dialog is skipped if the activity is already finishing, since a window cannot be
        // shown for it then.
        if (!isFinishing())
            updateDialog.show();
    }

    /**
     * Checks and requests the POST_NOTIFICATIONS permission on Android 13+.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                navigateNext();
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            navigateNext();
        }
    }

    /**
     * Shows a permission rationale dialog, allowing the user to retry or accept notifications being disabled.
     */
    private void showPermissionRationale() {
        // Stops a second rationale dialog from stacking on one that is still visible.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog(SplashScreenActivity.this,
                getResources().getString(R.string.msg_reason_for_notification_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {

            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                navigateNext();
            }

            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
                // Retrying relaunches the request, whose result comes back to onPermissionResult
                // and may show this dialog again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        };
        permissionDialog.show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onToolbarAction() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==9){
            // Any result other than RESULT_OK from the immediate update flow closes the whole
            // task, whether or not the update was forced.
            if(resultCode!=RESULT_OK){
                 finishAffinity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Logs the Base64 SHA digest of each signing certificate of this package under the
            // KeyHash tag; failures are only logged.
            PackageInfo info = getPackageManager()
                    .getPackageInfo("com.jalnoria.eber",
                            PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash1", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash2", e.getMessage());
        }
        // Places is initialized only when a key is already stored in preferences.
        if (preferences.getPlacesApiKey() != null) {
           Places.initialize(this,preferences.getPlacesApiKey());
        }
        // Each start gives the shared CurrentTrip a fresh autocomplete session token.
        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        // This must come before checkNotificationPermission, which can send the settings request
        // whose callback uses appUpdateManager.
        appUpdateManager= AppUpdateManagerFactory.create(this);
        setContentView(R.layout.activity_splash_screen);
        ApiConfig.init(this);
        // The flow starts here. If the permission is already granted or not needed, navigateNext
        // runs at once and may send the settings request.
        checkNotificationPermission();
        cancelNotifications();
        // FcmMessagingService posts pushes to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0 (O), so older versions skip this.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "eberuser2019", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers this activity again for trip and network callbacks, which is how
        // onNetworkChanged gets called.
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
