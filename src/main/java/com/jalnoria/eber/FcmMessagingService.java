/*
 * Receives Firebase push messages and turns each one that carries a non-empty id in its data
 * payload into a system notification, a broadcast for open screens, or both. onMessageReceived
 * stores the payload in messageData and sets localBroadcastManager before handleMessageId runs,
 * and the broadcast helpers read both fields. Notification text comes from string resources named
 * after the id, read in the language saved in preferences, except for id 244, which shows the
 * message's notification body. A new FCM token is always saved to preferences and is sent to the
 * server when a session token exists; id 220 clears the session and restarts at MainActivity.
 */
package com.jalnoria.eber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import utils.AppLogger;
import utils.DialogUtils;
import utils.PreferenceHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Set on every incoming message before any broadcast is sent.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Data payload of the latest message; read for extraParam by the split-payment and
     * corporate-request broadcasts.
     */
    private Map messageData;
    /**
     * Keeps its value between messages; id 244 overwrites it right before it is shown.
     */
    private String notificationTag = "";

    /**
     * The intent carries extraParam from the current payload and is limited to this app's package.
     */
    private void sendBroadcastWithExtra(String action) {
        // Sent to this app's package only, with extraParam taken from messageData, so messageData
        // must already hold the current message.
        Intent intent = new Intent(action);
        intent.putExtra("extraParam", (String) messageData.get("extraParam"));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        AppLogger.logDebug("FcmMessagingService", "From:" + remoteMessage.getFrom());
        AppLogger.logDebug("FcmMessagingService", "Data:" + remoteMessage.getData());
        messageData = remoteMessage.getData();
        // Messages without an id, or with an empty one, are only logged and produce no
        // notification or broadcast.
        String messageID = remoteMessage.getData().get("id");
        if (messageID != null && !messageID.isEmpty()) {
            if (messageID.equals("244")) {
                // Id 244 uses the body of the message's notification part as its text instead of a
                // resource string.
                notificationTag = remoteMessage.getNotification().getBody();
            }
            handleMessageId(messageID);
        }
    }

    /**
     * Stores the new FCM token and sends it to the server when the user is signed in.
     *
     * @param token The new token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PreferenceHelper.getInstance(this).setDeviceToken(token);
        // Without a session the token is only stored locally.
        if (PreferenceHelper.getInstance(this).getSessionToken() != null) {
            updateDeviceToken(token);
        }
    }

    private void showNotification(final String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification restarts the app at the splash screen; CLEAR_TASK drops the
        // existing back stack.
        final Intent pushIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(pushIntent);
        // Android 12 (S) and newer require an explicit mutability flag on a PendingIntent; older
        // versions use FLAG_UPDATE_CURRENT.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flag);
        final Notification.Builder builder = new Notification.Builder(this)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 (O) notifications are posted to a channel, here the one with this
            // fixed id.
            builder.setChannelId("eberuser2019");
        }

        // Sound and lights are set on the builder only below Android 8; from O onward the
        // channel's settings govern them, and this preference is not read there.
        if (PreferenceHelper.getInstance(this).isPushNotificationSound()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                int defaults = 0;
                defaults |= Notification.DEFAULT_SOUND;
                defaults |= Notification.DEFAULT_LIGHTS;
                builder.setDefaults(defaults);
            }
        }
        // One fixed id for every notification, so a new one replaces any still shown, e.g. an
        // arrival notice replaces the accepted notice.
        int notificationId = 2688;

        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private void handleMessageId(final String messageID) {
        // Most ids show a localized notification plus a broadcast; 236 and 237 only notify, 240
        // only broadcasts, and 244 notifies with the stored body text.
        switch (messageID) {
            case "200":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.PROVIDER_STARTED");
                break;

            case "204":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.PROVIDER_ARRIVED");
                break;

            case "203":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.ACCEPTED");
                break;

            case "206":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.TRIP_START");
                break;

            case "209":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.TRIP_END");
                break;

            case "213":
                // Id 213 broadcasts before notifying; the other notify-and-broadcast cases notify
                // first.
                sendLocalBroadcast("eber.client.NO_PROVIDER_FOUND");
                showNotification(getLocalizedMessage(messageID));
                break;

            case "214":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.TRIP_CANCEL_BY_PROVIDER");
                break;

            // sendPlainBroadcast sends to this app's package, not through LocalBroadcastManager.
            // Receivers must register the matching way to get ids 215, 216, 238, 239 and 243.
            case "215":
                showNotification(getLocalizedMessage(messageID));
                sendPlainBroadcast("eber.client.CLIENT_APPROVED");
                break;

            case "216":
                showNotification(getLocalizedMessage(messageID));
                sendPlainBroadcast("eber.client.CLIENT_DECLINE");
                break;

            case "217":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.PROVIDER_CREATE_INITIAL_TRIP");
                break;

            case "218":
                showNotification(getLocalizedMessage(messageID));
                sendLocalBroadcast("eber.client.ACTION_TRIP_CANCEL_BY_ADMIN");
                break;

            case "220":
                showNotification(getLocalizedMessage(messageID));
                // Id 220 ends the session and reopens the app at MainActivity.
                openMainActivityCleared();
                break;

            case "231":
                showNotification(getLocalizedMessage(messageID));
                broadcastNewCorporateRequest();
                break;

            case "236":
            case "237":
                showNotification(getLocalizedMessage(messageID));
                break;

            // Id 240 posts no notification, only the local broadcast.
            case "240" : {
                sendLocalBroadcast("eber.client.WAITING_FOR_TIP");
                break;
            }

            case "239": {
                showNotification(getLocalizedMessage(messageID));
                // Split-payment ids 239 and 243 attach extraParam from the payload and go out as
                // package-scoped broadcasts.
                sendBroadcastWithExtra("eber.client.SPLIT_PAYMENT_REQUEST");
                break;
            }

            case "238": {
                showNotification(getLocalizedMessage(messageID));
                sendPlainBroadcast("eber.client.REMOVE_SPLIT_PAYMENT_REQUEST");
                break;
            }

            case "244": {
                showNotification(notificationTag);
                break;
            }
            case "243": {
                showNotification(getLocalizedMessage(messageID));
                sendBroadcastWithExtra("eber.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST");
                break;
            }

            default:
                // Any id not listed, e.g. 250, is handled as a mass notification: it is shown, a
                // pending flag is saved in preferences, then a local broadcast is sent.
                showNotification(getLocalizedMessage(messageID));
                PreferenceHelper.getInstance(this).setMassNotificationPending(true);
                sendLocalBroadcast("eber.client.ACTION_MASS_NOTIFICATION");
                break;

        }
    }

    /**
     * Sends the new device token with the user's session to the server; the result only produces a
     * toast, and a failure is logged without retry.
     */
    private void updateDeviceToken(String token) {
        JSONObject objectUpdateToken = new JSONObject();
        try {
            objectUpdateToken.put("token", PreferenceHelper.getInstance(this).getSessionToken());
            objectUpdateToken.put("user_id", PreferenceHelper.getInstance(this).getUserId());
            objectUpdateToken.put("device_token", token);
            ApiClient.getClient().create(ApiService.class)
                    .updateDeviceToken(ApiClient.makeJSONRequestBody(objectUpdateToken)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {

                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.showMessageToast(response.body().getMessage(),FcmMessagingService.this);
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), FcmMessagingService.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(FcmMessagingService.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private String getLocalizedMessage(final String messageID) {
        String name = "PUSH_MESSAGE_";
        String fcmMessage = name + messageID;
        // Falls back to the raw id, e.g. "203", when no resource named PUSH_MESSAGE_203 exists:
        // getIdentifier then returns 0 and getString throws NotFoundException, which is caught
        // below.
        String localizedMessage = messageID;
        try {
            // A copy of the configuration set to the saved language code yields resources in that
            // language without changing the app's own locale.
            Configuration config = new Configuration(getApplicationContext().getResources().getConfiguration());
            Locale locale = new Locale(PreferenceHelper.getInstance(this).getLanguageCode());
            config.setLocale(locale);
            // The identifier is looked up with the default resources and the string is read from
            // the language-specific context; resource ids are the same across locales.
            localizedMessage = getApplicationContext().createConfigurationContext(config).getResources().getString(getResources().getIdentifier(fcmMessage, "string",
                    getPackageName()));
        } catch (Resources.NotFoundException e) {
            //localised message not found
        }

        return localizedMessage;
    }

    private void sendLocalBroadcast(final String action) {
        Intent intent = new Intent(action);
        // Reaches only receivers registered through LocalBroadcastManager.
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastNewCorporateRequest() {
        Intent intent = new Intent("eber.client.ACTION_NEW_CORPORATE_REQUEST");
        // Carries the same extraParam payload as the split-payment broadcasts, but is sent through
        // LocalBroadcastManager.
        intent.putExtra("extraParam", (String) messageData.get("extraParam"));
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlainBroadcast(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app; receivers registered only with
        // LocalBroadcastManager do not get it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void openMainActivityCleared() {
        // The session is cleared before MainActivity starts.
        PreferenceHelper.getInstance(this).clearSession();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a service context; together with
        // CLEAR_TASK any existing task is replaced.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
