/*
 * Handles the splash screen's settings response. On success it saves the settings and asks Play
 * for update info, then picks one outcome on the activity whether or not that lookup succeeds: an
 * update dialog, the main activity when no session token is stored, or the next screen. It uses
 * SplashScreenActivity's package-visible members (parseContent, appUpdateManager, preferences) and
 * calls back isUpdateRequired, showUpdateDialog, openMainActivity and openNextScreen.
 */
package com.jalnoria.eber;

import android.text.TextUtils;

import utils.AppLogger;
import utils.DialogUtils;

import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the settings request made from the splash screen.
 */
class SettingsCallback implements Callback<SettingsDetailsResponse> {

    private final SplashScreenActivity activity;

    SettingsCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
        AppLogger.logError(BaseActivity.class.getSimpleName(), t);
        // A failed request only hides the progress dialog and shows an error toast; nothing
        // navigates away from the splash screen.
        DialogUtils.hideProgressDialog();
        DialogUtils.showHttpErrorToast(activity, 0, t.getMessage());
    }

    @Override
    public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
        // When isSuccessful rejects the response, this callback makes no navigation at all.
        if (activity.parseContent.isSuccessful(response)) {
            activity.parseContent.saveSettings(response.body());
            final AdminSettings adminSettings = response.body().getAdminSettings();
            // The admin settings are read before the asynchronous Play lookup, so both listeners
            // decide from the same values.
            activity.appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> handleSettings(adminSettings, info))
                    .addOnFailureListener(e -> handleSettingsError(adminSettings, e));
        }
    }


    private void handleSettings(AdminSettings adminSettings, AppUpdateInfo info) {
        // A Play-offered immediate update comes first; passing its AppUpdateInfo makes the
        // dialog's positive button run the in-app update flow instead of opening the store page.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            activity.showUpdateDialog(info, adminSettings.isAndroidUserAppForceUpdate());
        } else if (activity.isUpdateRequired(adminSettings.getAndroidUserAppVersionCode())) {
            activity.showUpdateDialog(null, adminSettings.isAndroidUserAppForceUpdate());
        } else if (TextUtils.isEmpty(activity.preferences.getSessionToken())) {
            activity.openMainActivity();
        } else {
            activity.openNextScreen();
        }
    }

    /**
     * Same decision without the Play check, so a failed update lookup still falls back to the
     * server version check and to navigation.
     */
    private void handleSettingsError(AdminSettings adminSettings, Exception e) {
        AppLogger.logError(SplashScreenActivity.class.getSimpleName(), e);
        if (activity.isUpdateRequired(adminSettings.getAndroidUserAppVersionCode())) {
            activity.showUpdateDialog(null, adminSettings.isAndroidUserAppForceUpdate());
        } else if (TextUtils.isEmpty(activity.preferences.getSessionToken())) {
            activity.openMainActivity();
        } else {
            activity.openNextScreen();
        }
    }
}
