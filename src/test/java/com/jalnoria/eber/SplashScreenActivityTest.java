/*
 * Tests the splash screen's launch routing. This covers the landing screen without a session and
 * the main drawer with one, the notification-permission request, the update offer decided from a
 * settings response, and the offline dialog. setUp grants notifications so that plain launches run
 * straight through, while launchAsking takes the grant away to exercise the request. next,
 * nextIntent, dialog and message are package-visible helpers that other tests here also use to
 * wait for the started screen and read the latest dialog.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cheelax.user.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit2.Response;
import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        Session.fresh();
        // Granted by default. Only tests that go through launchAsking see the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A first launch reads the settings and lands on the logged-out screen. */
    @Test
    public void launchWithoutSessionOpensLandingScreen() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The settings request completes asynchronously, so the test waits until something is
        // started or the splash finishes. peek leaves the intent queued.
        Session.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null || splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** With a stored session the launch goes on to the next screen (here the main screen). */
    @Test
    public void launchWithSessionOpensMainScreen() {
        // Stores a session before launch, so routing skips the logged-out landing screen.
        Session.login();
        assertEquals(MainDrawerActivity.class.getName(), next(launch()));
    }

    /** A plain refusal shows the reason and "Retry" asks again; a permanent refusal goes on. */
    @Test
    public void refusedNotificationsShowReasonThenGoOn() {
        SplashScreenActivity splash = launchAsking();
        // With the rationale flag on, a refusal counts as a plain one and shows the reason dialog.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ShadowActivity.PermissionsRequest first = refuse(splash);
        assertEquals(splash.getString(R.string.msg_reason_for_notification_permission), message(dialog()));
        // Retry asks again. assertNotSame checks that a new request object was made. With the
        // rationale now off, that second refusal counts as permanent, and the launch goes on to
        // the landing screen.
        dialog().findViewById(R.id.btnYes).performClick();
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        assertNotSame(first, refuse(splash));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /** Play's update info fails here; a server version newer than 1.0.2 offers the store listing. */
    @Test
    public void newerServerVersionOffersUpdate() {
        SplashScreenActivity splash = launchAsking();
        // Fetches real settings from the backend and raises the server version to 1.0.3. Gson
        // turns them into the response model, which is passed to SettingsCallback with a null
        // call, so no network round trip is involved.
        JsonObject body = Backend.post("getSettings", "{\"device_type\":\"android\"}");
        body.getAsJsonObject("admin_settings").addProperty("android_user_app_version_code", "1.0.3");
        new SettingsCallback(splash).onResponse(null, Response.success(new Gson().fromJson(body, SettingsDetailsResponse.class)));
        // The update dialog appears after the callback, so the test waits for it.
        Session.waitFor(() -> dialog() != null);
        assertEquals(splash.getString(R.string.meg_update_app), message(dialog()));
        assertEquals(splash.getString(R.string.text_not_now), ((TextView) dialog().findViewById(R.id.btnNo)).getText().toString());
        dialog().findViewById(R.id.btnYes).performClick();
        // Yes opens the store's market URL for this package and finishes the splash.
        assertEquals("market://details?id=" + splash.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    /** The server's version is compared with the installed one: the same version (1.0.3 both) offers no update. */
    @Test
    public void installedServerVersionOffersNoUpdate() {
        SplashScreenActivity splash = launchAsking();
        // Sets the installed versionName to 1.0.3 through the shadow package manager, so the
        // comparison sees equal versions and the launch continues without a dialog.
        shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName()).versionName = "1.0.3";
        JsonObject body = Backend.post("getSettings", "{\"device_type\":\"android\"}");
        body.getAsJsonObject("admin_settings").addProperty("android_user_app_version_code", "1.0.3");
        new SettingsCallback(splash).onResponse(null, Response.success(new Gson().fromJson(body, SettingsDetailsResponse.class)));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /** Offline, the launch shows the no-internet dialog; once online it goes on. */
    @Test
    public void offlineShowsNoInternetDialog() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored later, then replaced with a
        // disconnected Wi-Fi network before launch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashScreenActivity splash = launch();
        assertEquals(splash.getString(R.string.msg_internet_enable), message(dialog()));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restores the network and fires onAvailable on every registered callback, simulating the
        // connection coming back. The null argument stands for the network object, which the
        // callback receives.
        shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onAvailable(null));
        assertEquals(MainActivity.class.getName(), next(splash));
        // Once the launch goes on, the no-internet dialog is dismissed.
        assertFalse(dialog().isShowing());
    }

    private static SplashScreenActivity launch() {
        // setup() runs create, start and resume, so the launch logic has run by the time this
        // returns.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Launches while the notification permission is still to be answered. */
    private static SplashScreenActivity launchAsking() {
        // Denied rather than left unset, so the splash finds the permission missing and asks for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return launch();
    }

    private static ShadowActivity.PermissionsRequest refuse(SplashScreenActivity splash) {
        // Takes the splash's last permission request and answers it as denied, with the same
        // request code and permissions. The request is returned so a caller can tell it apart from
        // a later one.
        ShadowActivity.PermissionsRequest r = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return r;
    }

    /**
     * Class name of the next started activity. It is consumed, so a second call waits for the
     * following start.
     */
    static String next(Activity activity) {
        return nextIntent(activity).getComponent().getClassName();
    }

    static Intent nextIntent(Activity activity) {
        // Waits because activities are often started from asynchronous callbacks, not during
        // setup.
        Session.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog dialog() {
        // Latest dialog shown anywhere in the test, or null if none yet.
        // newerServerVersionOffersUpdate waits on exactly that null check.
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Reads the message view from the app's own dialog layout.
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }
}
