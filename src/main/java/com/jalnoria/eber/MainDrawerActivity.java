/*
 * Shows a drawer menu and one fragment container. checkTripStatus fills the container once from
 * the server's trip state, and later switches come from the trip fragments calling the public open
 * and handle methods. Location fixes arrive only between onResume and onPause and go to the
 * TripLocationListener set at the time. Events on the trip's socket channel are parsed on the UI
 * thread and handed to the socket and update listeners. tripChannel records the current
 * subscription, so it can be swapped for a new trip and removed in onDestroy, and cancel answers
 * reach the CancelTripListener passed to cancelTrip.
 */
package com.jalnoria.eber;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.feedback.FeedbackFragment;
import app.feedback.InvoiceFragment;
import app.feedback.MapFragment;
import app.feedback.TripFragment;

import com.cheelax.user.R;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.DialogUtils;
import utils.LocationHelper;
import utils.SocketHelper;

/**
 * The main screen: a drawer that starts the account screens, and one container that shows the home
 * map or the trip, invoice and feedback fragments as the user's trip stands. It listens to the
 * trip's socket channel and hands its updates to the trip fragments.
 */
public class MainDrawerActivity extends BaseActivity implements LocationHelper.OnLocationReceived {

    /**
     * Every id here gets this activity as click listener in onCreate; any id other than payment
     * and logout goes through drawerScreen, whose default branch opens SettingActivity.
     */
    private static final int[] DRAWER_ENTRIES = {R.id.drawer_profile, R.id.drawer_payment, R.id.drawer_history,
            R.id.drawer_bookings, R.id.drawer_notifications, R.id.drawer_referral, R.id.drawer_redeem,
            R.id.drawer_favourite_drivers, R.id.drawer_settings, R.id.drawer_logout};
    public LocationHelper locationHelper;
    private DrawerLayout drawerLayout;
    private MapFragment mapFragment;
    /**
     * Each listener field holds at most one fragment callback, set through its setter; a new call
     * replaces the old one, and while a field is null its events are dropped.
     */
    private TripLocationListener locationListener;
    private TripSocketListener tripSocketListener;
    private TripUpdateListener tripUpdateListener;
    private CancelTripListener cancelTripListener;
    /**
     * Null until the first subscribeTripSocket; it keeps the exact event name passed to on(), so
     * off() can remove it later.
     */
    private String tripChannel;
    /**
     * A single final instance, so off() removes the same object that on() added; socket callbacks
     * come off the main thread, hence runOnUiThread before any fragment is touched.
     */
    private final Emitter.Listener tripSocketEvent = args -> runOnUiThread(() -> onTripSocketEvent(args));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        setupToolbar();
        // Puts up the drawer icon and hides the action button before any fragment is shown.
        refreshToolbar();
        drawerLayout = findViewById(R.id.drawerLayout);
        for (int id : DRAWER_ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationReceivedListener(this);
        // The container stays empty until the asynchronous trip status answer arrives.
        checkTripStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        // Location updates run only while the screen is in the foreground; onPause stops them.
        locationHelper.startLocationUpdates();
    }

    @Override
    protected void onPause() {
        locationHelper.stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (tripChannel != null) {
            // Removes only this activity's listener, because the socket instance is shared and
            // outlives the activity.
            SocketHelper.getInstance().getSocket().off(tripChannel, tripSocketEvent);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog(this);
        }
    }

    @Override
    public void onToolbarAction() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        // The drawer closes first for every entry, logout included.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = v.getId();
        if (id == R.id.drawer_payment) {
            openPaymentActivity();
        } else if (id == R.id.drawer_logout) {
            logoutUser(false);
        } else {
            startActivity(new Intent(this, drawerScreen(id)));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private Class<?> drawerScreen(int id) {
        switch (id) {
            case R.id.drawer_profile:
                return ProfileActivity.class;
            case R.id.drawer_history:
                return TripHistoryActivity.class;
            case R.id.drawer_bookings:
                return BookingActivity.class;
            case R.id.drawer_notifications:
                return NotificationActivity.class;
            case R.id.drawer_referral:
                return ReferralDisplayActivity.class;
            case R.id.drawer_redeem:
                return RedeemActivity.class;
            case R.id.drawer_favourite_drivers:
                return FavouriteDriverActivity.class;
            default:
                // Reached for drawer_settings and for any id not listed above.
                return SettingActivity.class;
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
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

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped while no fragment has registered for them.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    /**
     * Asks for the user's trip and shows what its state calls for: the trip while it runs, the
     * invoice or the feedback once it ended unrated, else the home map.
     */
    public void checkTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getTripStatus(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    // The branches below read currentTrip and the trip id from preferences right
                    // after parseTripStatus returns true.
                    if (parseContent.isSuccessful(response) && parseContent.parseTripStatus(response.body())) {
                        subscribeTripSocket(preferences.getTripId());
                        // Worked cases: any provider status other than 9 (for example 2) shows
                        // TripFragment; status 9 with rated 0 goes to invoice or feedback; status
                        // 9 with any other rated value shows the map.
                        if (currentTrip.getIsProviderStatus() != 9) {
                            showFragment(new TripFragment());
                        } else if (currentTrip.getIsProviderRated() == 0) {
                            openFeedbackFragment();
                        } else {
                            openMapFragment();
                        }
                    } else {
                        // An unsuccessful answer, or one without a parsed trip, falls back to the
                        // map so the container is filled.
                        openMapFragment();
                    }
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    openMapFragment();
                }
            });
        } catch (JSONException e) {
            // A JSON error means no request is sent and no fragment is shown.
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Listens on the trip's channel, the trip id in single quotes, instead of the previous trip's.
     */
    public void subscribeTripSocket(String tripId) {
        SocketHelper socketHelper = SocketHelper.getInstance();
        // The socket is connected before the subscription, so the listener is attached to a live
        // socket.
        if (!socketHelper.isConnected()) {
            socketHelper.connect();
        }
        if (tripChannel != null) {
            // Drops the previous trip's channel; without this, events from both trips would reach
            // the listeners.
            socketHelper.getSocket().off(tripChannel, tripSocketEvent);
        }
        // Example: trip id 5f1a gives the event name '5f1a'.
        tripChannel = String.format("'%s'", tripId);
        socketHelper.getSocket().on(tripChannel, tripSocketEvent);
    }

    private void onTripSocketEvent(Object[] args) {
        // Only args[0] is read; its string form is parsed as JSON with the shared Gson instance.
        TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(args[0].toString(), TripDetailOnSocket.class);
        // Both listeners receive the same parsed object, and each is skipped when null.
        if (tripSocketListener != null) {
            tripSocketListener.onTripSocketUpdate(tripDetail);
        }
        if (tripUpdateListener != null) {
            tripUpdateListener.onTripUpdated(tripDetail);
        }
    }

    private void showFragment(Fragment fragment) {
        // Network callbacks can land after finish(), so no transaction is started then.
        if (!isFinishing()) {
            // Runs the replace synchronously and does not throw when state is already saved; the
            // trade-off is that such a change can be lost when the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commitNowAllowingStateLoss();
        }
    }

    public void openMapFragment() {
        // The same MapFragment is reused on every return home until resetMapView clears it.
        if (mapFragment == null) {
            mapFragment = new MapFragment();
        }
        setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);
        refreshToolbar();
        setTitleText(getString(R.string.app_name));
        showFragment(mapFragment);
    }

    /**
     * The invoice comes first; the feedback once the invoice was confirmed.
     */
    public void openFeedbackFragment() {
        // openHomeScreen clears this flag, so the next finished trip starts again at the invoice.
        showFragment(preferences.isFeedbackPending() ? new FeedbackFragment() : new InvoiceFragment());
    }

    public void onInvoiceConfirmed() {
        showFragment(new FeedbackFragment());
    }

    public void openHomeScreen() {
        // The flag is cleared before the map is shown, so the next ended trip begins with the
        // invoice.
        preferences.setFeedbackPending(false);
        openMapFragment();
    }

    /**
     * The next home starts from a new map, without the last trip's choices.
     */
    public void resetMapView() {
        // Only the next openMapFragment is affected, since it builds a new map; the fragment on
        // screen stays.
        mapFragment = null;
    }

    public void handleProviderRejected(TripFragment tripFragment) {
        // The trip notification is removed before returning to the home map.
        clearTripNotification();
        openMapFragment();
    }

    public void showTripCancelledByProvider() {
        // onConfirmed is empty, so the dialog only shows the message.
        new ConfirmDialog(this, getString(R.string.PUSH_MESSAGE_214)) {
            @Override
            public void onConfirmed() {
            }
        }.show();
    }

    public void clearTripNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2688);
    }

    /**
     * Cancels the user's trip; the answer goes to the listener set when it arrives.
     */
    public void cancelTrip(String reason, CancelTripListener listener) {
        // The listener is stored before the request starts; a second cancelTrip replaces it, so an
        // earlier pending answer reaches the newer listener.
        setCancelTripListener(listener);
        // On a successful answer that reaches a listener, the progress dialog is left open for
        // that listener; every other outcome hides it here.
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("trip_id", preferences.getTripId());
            jsonObject.put("cancel_reason", reason);
            ApiClient.getClient().create(ApiService.class).cancelTripRequest(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    if (parseContent.isSuccessful(response) && cancelTripListener != null) {
                        cancelTripListener.onTripCancelResponse(response.body());
                    } else {
                        DialogUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    // Zero or Toast.LENGTH_SHORT is passed through to the error toast helper, the
                    // same value other screens use here.
                    DialogUtils.showHttpErrorToast(MainDrawerActivity.this, Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    public void setCancelTripListener(CancelTripListener cancelTripListener) {
        this.cancelTripListener = cancelTripListener;
    }

    public void setTripSocketListener(TripSocketListener tripSocketListener) {
        this.tripSocketListener = tripSocketListener;
    }

    public void setTripUpdateListener(TripUpdateListener tripUpdateListener) {
        this.tripUpdateListener = tripUpdateListener;
    }

    public void setLocationListener(TripLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Back to the plain toolbar: the drawer icon and no right button.
     */
    public void refreshToolbar() {
        setNavigationIcon(R.drawable.main_ic_menu);
        // The width is reset together with the hide, so a screen that shows the button again
        // starts from content size.
        actionButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Set by a trip fragment to receive each location fix this activity gets.
     */
    public interface TripLocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * Receives each parsed trip socket event, alongside TripUpdateListener.
     */
    public interface TripSocketListener {
        void onTripSocketUpdate(TripDetailOnSocket tripDetailOnSocket);
    }

    /**
     * Receives the body of a successful cancel request started by cancelTrip.
     */
    public interface CancelTripListener {
        void onTripCancelResponse(CancelTripResponse response);
    }

    public interface TripRefreshListener {
        void onRetryResult(boolean isResend);
    }

    /**
     * Second receiver for the same parsed socket event that TripSocketListener gets.
     */
    public interface TripUpdateListener {
        void onTripUpdated(TripDetailOnSocket tripDetail);
    }
}
