/*
 * Robolectric tests that feed data messages straight into FcmMessagingService.onMessageReceived
 * and onNewToken, then check what the app does with them: the notification it posts, the
 * broadcasts it sends, and the stored device and session tokens. setUp logs the seeded user in
 * first, so a push handled as a logout has a session to clear and a new token can be uploaded.
 * receive builds a message and returns the notification posted under id 2688, or null when none
 * was posted.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cheelax.user.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import support.Session;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private FcmMessagingService service;

    @Before
    public void setUp() {
        Session.fresh();
        Session.login();
        service = Robolectric.setupService(FcmMessagingService.class);
    }

    private Notification receive(String id) {
        Bundle data = new Bundle();
        data.putString("from", "1234");
        // A null id leaves the key out of the bundle entirely, which is the case
        // messageWithoutIdDoesNothing relies on.
        if (id != null) data.putString("id", id);
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(manager).getNotification(2688);
    }

    /** A ride push posts its text on the app's channel and sends the broadcast the trip screen acts on; 220 logs out. */
    @Test
    public void receiveRidePush() {
        List<String> got = new ArrayList<>();
        // The trip broadcast is expected on LocalBroadcastManager, so the receiver is registered
        // there and not on the application context.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("eber.client.TRIP_START"));
        Notification n = receive("206");
        assertEquals(app.getString(R.string.PUSH_MESSAGE_206), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Delivery is asynchronous; the wait ends only when the list holds exactly one TRIP_START
        // action.
        Session.waitFor(() -> got.equals(List.of("eber.client.TRIP_START")));
        receive("220");
        // Push 220 ends the session: the stored session token is cleared and the logged-out
        // MainActivity is started.
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The splash screen runs with notification permission granted before the test checks that
        // the channel named by the posted notification exists.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
    }

    /** A new push token is kept and, when logged in, sent to the backend. */
    @Test
    public void registerNewPushToken() {
        service.onNewToken("tok-77");
        assertEquals("tok-77", PreferenceHelper.getInstance(app).getDeviceToken());
        // The toast marks the end of the upload; only after it does a fresh login show the device
        // token the backend stored.
        Session.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("tok-77", Session.login().get("device_token").getAsString());
    }

    /** A split payment push reaches the app's receivers with its data, sent to the app's package only. */
    @Test
    public void splitPaymentPushStaysInApp() {
        List<Intent> got = new ArrayList<>();
        // This receiver sits on the application context and is not exported, so it sees only
        // broadcasts from within the app; the test also checks that the intent was addressed to
        // the app's package.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("eber.client.SPLIT_PAYMENT_REQUEST"), Context.RECEIVER_NOT_EXPORTED);
        Bundle data = new Bundle();
        data.putString("id", "239");
        data.putString("extraParam", "trip_1");
        service.onMessageReceived(new RemoteMessage(data));
        Session.waitFor(() -> got.size() == 1);
        assertEquals("trip_1", got.get(0).getStringExtra("extraParam"));
        assertEquals(app.getPackageName(), got.get(0).getPackage());
    }

    /** A message with no id shows nothing and keeps the session. */
    @Test
    public void messageWithoutIdDoesNothing() {
        // A message without an id posts nothing and leaves the session token in place.
        assertNull(receive(null));
        assertNotNull(PreferenceHelper.getInstance(app).getSessionToken());
    }
}
