/*
 * Runs the rider's screen for an active trip. It loads the trip status from the server and lays
 * out the driver, addresses, stops and payment mode, and it keeps the driver, pickup and drop
 * markers and the route lines on the map up to date. Socket pushes, local broadcasts and the
 * fragment's own start all call loadTripDetails. Its reply goes to handleProviderStatus, which
 * compares the server status with the tripStatus field so that each stage's one-off work runs once
 * as the trip advances. Payment, promo, cancellation, SOS and ETA actions each send one request
 * and act on its reply. A trip that is settled or cancelled ends in clearTripState, which returns
 * to the map screen and clears the current trip.
 */
package app.feedback;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import utils.AppLogger;
import utils.ApiUrls;
import utils.ApiConfig;
import utils.DialogUtils;
import utils.LatLngEvaluator;
import utils.PayPalCheckout;
import utils.SocketHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.SplitPaymentActivity;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PromoDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.components.FavoriteAddressDialog;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.components.CancelReasonDialog;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.LegsItem;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.PromoCode;
import com.jalnoria.eber.models.datamodels.RoutesItem;
import com.jalnoria.eber.models.datamodels.StepsItem;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.datamodels.TripStopAddresses;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.GoogleDirectionResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.PromoListResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapter.PaymentGatewayAdapter;

/**
 * Implements the map-ready callback, the host activity's location, socket, cancel and refresh
 * callbacks, and a Firebase value listener for the chat badge. The activity, its preferences and
 * TAG are inherited from BaseFragment. Trip state is read both through activity.currentTrip and
 * through the CurrentTrip singleton.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.TripLocationListener,
        MainDrawerActivity.TripSocketListener, ValueEventListener,
        MainDrawerActivity.CancelTripListener, MainDrawerActivity.TripRefreshListener {

    private IntentFilter tripIntentFilter;
    private TripStatusReceiver tripReceiver;
    private LocalBroadcastManager broadcastManager;
    private MessageDialog messageDialog;
    private PromoDialog promoDialog;
    private MessageDialog confirmationDialog;
    private CancelReasonDialog cancelReasonDialog;

    private CityDetail cityDetail;
    private NumberFormat priceFormat;
    private TripResponse tripResponse;
    private Spinner paymentSpinner;
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter paymentAdapter;
    private TextView pickupAddressView, destinationAddressView;
    /**
     * Blocks overlapping ETA shares. shareEta clears it, and every exit path of shareEta,
     * fetchEtaDistance and shareEtaText sets it again.
     */
    private boolean canShareEta = true;
    private FavoriteAddressDialog destinationDialog;
    private TextView ratingView;
    private PaymentModeDialog paymentModeDialog;
    private String distanceUnit;
    /**
     * The provider position comes from socket pushes and from the provider detail reply. Pickup
     * and drop come from the trip status reply; drop stays null until a reply has a nonzero
     * latitude and longitude.
     */
    private LatLng providerLatLng, pickupLatLng, destLatLng;
    private TwoButtonDialog paymentFailedDialog;
    /**
     * The points that fitCameraToRoute frames. Each updateMapMarkers call rebuilds the list from
     * the provider position plus either pickup or drop, depending on the status.
     */
    private ArrayList<LatLng> routePoints;
    private DatabaseReference chatReference;
    private ImageView messageBadge;

    private Marker sourceMarker;
    private Marker destMarker;
    private Marker driverMarker;
    private FrameLayout paymentFrame;
    private TwoButtonDialog sosDialog;
    /**
     * Collects the travelled path. fetchTripPath seeds it once from the server's locations, then
     * updatePathPolyline extends it while the status is 6.
     */
    private PolylineOptions pathPolylineOptions;
    private ImageButton cashButton, cardButton;
    private SoundPool soundPool;
    /**
     * tripStatus holds the next status whose one-off handling is still due. It is -1 until the
     * first status reply seeds it with the server's status.
     */
    private int bulletinSoundId, arrivedSoundId, tripStatus = -1;
    /**
     * The stream returned by the last play call, which stopSound stops. The pool allows one stream
     * at a time.
     */
    private int streamId;
    /**
     * moveCamera uses cameraFollow for one recenter and then clears it; the target button and a
     * destination change set it again. tripTimerRunning and waitTimerRunning keep each timer from
     * starting twice. soundLoaded is set by the load listener.
     */
    private boolean soundPlaying, cameraFollow = true,
            tripTimerRunning, soundLoaded, waitTimerRunning;
    private LinearLayout tripStopsLayout, driverDetailsLayout, cashLayout, cardLayout, waitTimeLayout,
            carTimeDetailLayout, tripNoLayout;
    private ImageView driverCarImage;
    private CountDownTimer waitTimer;
    /**
     * Static, so every instance of this fragment shares one timer field.
     */
    private static Timer refreshTimer;
    private Polyline routePolyline;
    private GoogleMap googleMap;
    private CustomEventMapView mapView;
    private MyFontTextViewMedium driverNameView, durationView, distanceView, waitTimeLabel, cardDetailsView;
    private TextView carNumberView, timeView, paymentLabel, promoView, tripNumberView, waitTimeValueView,
            splitPaymentView, startConfirmationView;
    private ImageView callDriverView, driverPhotoView, shareEtaView, chatView;
    private FloatingActionButton paymentFab, targetFab;
    private Button cancelButton;

    /**
     * Opens the card screen from the payment-failed dialog. Whatever result comes back, the failed
     * dialog is shown again so that the user can try again.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPaymentCanceled(result));

    /**
     * Hosted payment pages that retryPayment launches report back here.
     */
    private final ActivityResultLauncher<Intent> payStackLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPaymentResultReceived(result));

    /**
     * The result is not inspected. Error code 0 keeps the dialog's standard button layout.
     */
    private void onPaymentCanceled(ActivityResult result) {
        showPaymentFailedDialog(0);
    }

    /**
     * RESULT_OK closes the trip, 1.5 s after the progress and status dialogs are cleared. Any
     * other code reopens the failed dialog and shows a cancel toast.
     */
    private void onPaymentResultReceived(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            DialogUtils.hideProgressDialog();
            activity.clearTripNotification();
            dismissMessageDialog();
            // clearTripState checks isAdded, so if the fragment has been removed before the delay
            // ends, the delayed run does nothing.
            new Handler().postDelayed(this::clearTripState, 1500);
        } else {
            showPaymentFailedDialog(0);
            DialogUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    /**
     * Called once from onViewCreated. The same options object is reused, so its points build up
     * over every later addPolyline call in updatePathPolyline.
     */
    private void setupPathPolyline() {
        pathPolylineOptions = new PolylineOptions();
        pathPolylineOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_red_path, null));
        pathPolylineOptions.width(15);
    }

    /**
     * Sends the new drop point along with the trip, user and session ids. On success at status 4
     * or 6 it redraws the route from pickup to the location the server echoes back, not to the one
     * that was sent.
     */
    private void updateDestination(LatLng location, String address) {
        DialogUtils.showProgressDialog(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("trip_id", activity.preferences.getTripId());
            request.put("user_id", activity.preferences.getUserId());
            request.put("d_latitude", location.latitude);
            request.put("d_longitude", location.longitude);
            request.put("token", activity.preferences.getSessionToken());
            request.put("destination_address", address);
            Call<UpdateDestinationResponse> call = ApiClient.getClient().create(ApiService.class)
                    .updateDestinationAddress(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<UpdateDestinationResponse>() {
                @Override
                public void onResponse(@NonNull Call<UpdateDestinationResponse> call, @NonNull Response<UpdateDestinationResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            DialogUtils.showMessageToast(response.body().getMessage(), activity);

                            // Only at status 4 or 6 does the drawn route run from pickup to drop,
                            // so only then is it replaced.
                            if (activity.currentTrip.getIsProviderStatus() == 6
                                    || activity.currentTrip.getIsProviderStatus() == 4) {
                                // Index 0 is taken as latitude and index 1 as longitude, the
                                // LatLng constructor order.
                                fetchGoogleDirection(pickupLatLng,
                                        new LatLng(
                                                response.body().getDestinationLocation().get(0),
                                                response.body().getDestinationLocation().get(1)
                                        ),
                                        activity.preferences.isTripPathEnabled()
                                );
                            }
                            // Allows one more recenter, so the next marker update follows the
                            // driver again through updateCameraToProvider and moveCamera.
                            cameraFollow = true;
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UpdateDestinationResponse> call, @NonNull Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Chat messages sit under a child node named by the trip id at the database root. With no trip
     * id the reference stays null and onStart attaches no listener.
     */
    private void loadChatReference() {
        if (!TextUtils.isEmpty(activity.preferences.getTripId())) {
            chatReference = FirebaseDatabase.getInstance().getReference().child(activity.preferences.getTripId());
        }
    }

    /**
     * The host activity delivers location changes here through subscribeToUpdates. No action is
     * taken; driver positions come from socket pushes instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Stores the raw Directions JSON so that later fetchTripPath calls can redraw the route
     * without a new Directions request. The start-to-pickup leg is sent empty. Only failures are
     * logged; the reply body is not read.
     */
    private void saveRouteToServer(final String routePath) {
        JSONObject request = new JSONObject();
        try {
            request.put("trip_id", activity.preferences.getTripId());
            request.put("googlePathStartLocationToPickUpLocation", "");
            request.put("googlePickUpLocationToDestinationLocation", routePath);
            request.put("token", activity.preferences.getSessionToken());
            request.put("user_id", activity.preferences.getUserId());
            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                    .setTripPath(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("tripFragment", e);
        }
    }

    /**
     * The adapter wraps the same list that loadTripDetails and setupPaymentOptions fill later, so
     * notifyDataSetChanged is enough to show their changes.
     */
    private void setupPaymentSpinner() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * From status 4 onward the bearing runs from the driver toward the drop point; before that it
     * runs toward pickup. A null end makes computeBearing return 0, which points the camera north.
     */
    private void updateCameraToProvider() {
        if (activity.currentTrip.getIsProviderStatus() >= 4) {
            moveCamera(computeBearing(providerLatLng, destLatLng), providerLatLng);
        } else {
            moveCamera(computeBearing(providerLatLng, pickupLatLng), providerLatLng);
        }
    }

    /**
     * Only builds the filter and the receiver. onStart registers the receiver and onStop removes
     * it, so this must run first, which it does from onViewCreated.
     */
    private void initReceiver() {
        tripIntentFilter = new IntentFilter();
        tripIntentFilter.addAction("eber.client.TRIP_START");
        tripIntentFilter.addAction("eber.client.TRIP_END");
        tripIntentFilter.addAction("eber.client.PROVIDER_STARTED");
        tripIntentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        tripIntentFilter.addAction("eber.client.WAITING_FOR_TIP");
        tripIntentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        tripIntentFilter.addAction("eber.client.ACTION_TRIP_CANCEL_BY_ADMIN");

        tripReceiver = new TripStatusReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * The view's tag records whether a promo is applied. onClick reads the tag to choose between
     * removing the promo and fetching the promo list.
     */
    private void updatePromoView(boolean isPromoApplied) {
        if (isPromoApplied) {
            promoView.setText(String.format("%s %s", activity.getResources().getString(R.string.text_promo_applied),
                    activity.getResources().getString(R.string.text_tap_to_remove)));
            promoView.setTag(true);
        } else {
            promoView.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoView.setTag(false);
        }
    }

    /**
     * With one stream at most, a new play would cut the current clip. playArrivedSound and
     * playBulletinSound also refuse to play while soundPlaying is set.
     */
    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        // Runs once for each of the two samples, so soundLoaded reflects the status of whichever
        // sample finished loading last.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
                onSoundLoaded(soundPool, sampleId, status));

        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * Only hides the view. A non-split trip keeps the visibility that onViewCreated set from the
     * split-payment preference.
     */
    private void setSplitPaymentVisibility(boolean isSplitTrip) {
        if (isSplitTrip) {
            splitPaymentView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every frame of the animation set up in animateMarkerTo. It places the marker at the
     * evaluator's point between start and end for the current fraction, and re-centers its anchor.
     * Any exception skips that frame without stopping the animation.
     */
    private static void animateMarker(LatLngEvaluator latLngEvaluator, LatLng startLatLng,
                                      final LatLng endLatLng, final Marker marker,
                                      ValueAnimator valueAnimator) {
        LatLng intermediateLatLng;

        try {
            intermediateLatLng = latLngEvaluator.evaluate(
                    valueAnimator.getAnimatedFraction(), startLatLng, endLatLng);
            marker.setPosition(intermediateLatLng);
            marker.setAnchor(0.5f, 0.5f);
        } catch (Exception ignored) {

        }
    }

    /**
     * The wait-time row and the trip-number row take turns: exactly one of them is visible after
     * each call.
     */
    private void toggleWaitTimeLayout(boolean status) {
        if (status) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onSosClick(View v) {
        fetchEmergencyInfo();
    }

    /**
     * SoundPool reports status 0 for a sample that loaded successfully.
     */
    private void onSoundLoaded(SoundPool soundPool,
                               int sampleId, int status) {
        soundLoaded = status == 0;
    }

    /**
     * Neither outcome of the location-settings check started in onCreate is acted on.
     */
    private static void onLocationSettingsSuccess(LocationSettingsResponse result) {
    }

    private static void onLocationSettingsFailure() {
    }

    private void hidePaymentCards() {
        cardLayout.setVisibility(View.GONE);
        cashLayout.setVisibility(View.GONE);
    }

    /**
     * The last step of the SOS flow. It builds a maps link from the fix, posts it with the user's
     * session, and hands the reply to SaveResultCallback. A null fix ends the flow: the progress
     * dialog from requestCurrentLocation is hidden and a toast is shown.
     */
    private void sendCurrentLocation(Location location) {
        if (location != null) {
            String mapLink = "https://www.google.co.in/maps/place/" +
                    location.getLatitude() + "," + location.getLongitude();
            JSONObject request = new JSONObject();
            try {
                request.put("user_id", activity.preferences.getUserId());
                request.put("token", activity.preferences.getSessionToken());
                request.put("map", mapLink);
                Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                        .sendEmergencyLocation(ApiClient.makeJSONRequestBody(request));
                call.enqueue(new SaveResultCallback(this));
            } catch (JSONException e) {
                AppLogger.logError("MainDrawerActivity", e);
            }
        } else {
            DialogUtils.hideProgressDialog();
            DialogUtils.showToast(getString(R.string.text_location_not_found), activity);
        }
    }

    /**
     * Only one reasons dialog is shown at a time. A formatted cancellation fee is passed only at
     * status 4; at other statuses the fee argument is null.
     */
    private void showCancelReasons(List reasonsItems) {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            return;
        }

        String cancellationFee = null;

        if (activity.currentTrip.getIsProviderStatus() == 4) {
            cancellationFee = priceFormat.format(activity.currentTrip.getCancellationFee());
        }

        cancelReasonDialog = new CancelReasonDialog(activity, reasonsItems, cancellationFee) {
            @Override
            public void onReasonSelected(String reason) {
                // Removes the activity-level cancel listener that onCreate set, then passes this
                // fragment directly as the listener of the cancel call.
                activity.setCancelTripListener(null);
                activity.cancelTrip(reason, TripFragment.this);
                dismissCancelDialog();
            }

            @Override
            public void onCloseClick() {
                dismissCancelDialog();
            }
        };
        if (!activity.isFinishing()) {
            cancelReasonDialog.show();
        }
    }

    /**
     * Opens at the current drop point and address with address type 2. Only confirmations of that
     * same type are applied: the marker moves, or is created, at once, while the server update
     * runs in parallel.
     */
    private void showDestinationDialog() {
        if (!activity.isFinishing()) {
            if (destinationDialog != null && destinationDialog.isShowing()) {
                return;
            }

            destinationDialog = new FavoriteAddressDialog(
                    activity,
                    destLatLng,
                    activity.currentTrip.getDestAddress(),
                    2) {
                @Override
                public void onAddressConfirmed(String address, LatLng location, int addressType) {
                    if (addressType == 2) {
                        updateDestination(location, address);
                        if (destMarker != null) {
                            destMarker.setPosition(location);
                        } else {
                            showDestinationMarker(location);
                        }
                    }
                }
            };
            destinationDialog.show();
        }
    }

    /**
     * Only one mode dialog is shown at a time. As setPaymentModeView sets them, mode 0 is card and
     * mode 1 is cash. Picking the mode already in use just closes the dialog.
     */
    private void showPaymentModeDialog() {
        if (!activity.isFinishing()) {
            if (paymentModeDialog != null && paymentModeDialog.isShowing()) {
                return;
            }

            paymentModeDialog = new PaymentModeDialog(activity) {
                @Override
                public void onPaymentModeSelected(final int payment) {
                    if (CurrentTrip.getInstance().getIsPromoUsed()
                            == 1) {
                        // && binds tighter than ||, so this reads as: card chosen and the city
                        // bars promos on card, or cash chosen and the city bars promos on cash.
                        // Either case asks for confirmation before the promo is voided.
                        if (payment == 0 && cityDetail.getIsPromoApplyForCard()
                                == 0 || payment == 1 && cityDetail.getIsPromoApplyForCash()
                                == 0) {
                            showPromoVoidDialog(payment);
                            paymentModeDialog.dismiss();
                        } else {
                            // Sends a request only for a real change. setPaymentModeView redraws
                            // the view after the server answers.
                            if (CurrentTrip.getInstance().getPaymentMode() != payment) {
                                changePaymentType(payment);
                            }
                            dismiss();
                        }
                    } else {
                        if (CurrentTrip.getInstance().getPaymentMode() != payment) {
                            changePaymentType(payment);
                        }
                        dismiss();
                    }
                }
            };
            paymentModeDialog.setPaymentModes(activity.preferences.getPaymentCardAvailable(),
                    activity.preferences.getPaymentCashAvailable());
            paymentModeDialog.show();
        }
    }

    /**
     * Does nothing if the failed dialog is already showing. The gateway type is read from
     * tripResponse, so a status reply must have been stored first.
     */
    private void showPaymentFailedDialog(final int errorCode) {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
            return;
        }
        String title = activity.getResources().getString(R.string.text_payment_failed);
        String message, addCardText, payAgainText;
        // Gateway types 12, 14 and 15 get their own message and a null label for the add-card
        // button. All other types offer both actions.
        if (tripResponse.getTrip().getPaymentGatewayType() == 12 ||
                tripResponse.getTrip().getPaymentGatewayType() == 14 ||
                tripResponse.getTrip().getPaymentGatewayType() == 15
        ) {
            message = activity.getResources().getString(R.string.msg_payment_failed_for_payu);
        } else {
            message = getResources().getString(R.string.msg_payment_failed);
        }
        payAgainText = activity.getResources().getString(R.string.text_pay_agin);

        if (tripResponse.getTrip().getPaymentGatewayType() == 12 ||
                tripResponse.getTrip().getPaymentGatewayType() == 14 ||
                tripResponse.getTrip().getPaymentGatewayType() == 15) {
            addCardText = null;
        } else {
            addCardText = activity.getResources().getString(R.string.text_add_new_card);
        }

        // The fourth argument labels the action that retries with is_for_retry true. The fifth
        // labels the action that opens the card screen, whose result returns through
        // paymentLauncher.
        paymentFailedDialog = new TwoButtonDialog(activity, title, message, payAgainText, addCardText) {
            @Override
            public void onNegativeClick() {
                paymentFailedDialog.dismiss();
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                paymentLauncher.launch(intent);
            }

            @Override
            public void onPositiveClick() {
                paymentFailedDialog.dismiss();
                retryPayment(true);
            }
        };
        paymentFailedDialog.show();
        // This error code asks the user to pay with another card, so only that button is offered
        if (errorCode == 435) {
            paymentFailedDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
            MyFontButton btnNo = (MyFontButton) paymentFailedDialog.findViewById(R.id.btnNo);
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setBackground(
                    ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_rect_shape_blue, null)
            );
            btnNo.setTextColor(Color.WHITE);
            int width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_button_size);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
            btnNo.setLayoutParams(layoutParams);
        }

    }

    /**
     * Only one promo dialog is shown at a time. A typed code is sent with the dialog still open;
     * applyPromoCode closes it on success.
     */
    private void showPromoDialog(final ArrayList<PromoCode> promoCode) {
        if (!activity.isFinishing()) {
            if (promoDialog != null && promoDialog.isShowing()) {
                return;
            }

            // Gets the same list the server returned, so an adapter position maps directly to a
            // promo entry.
            promoDialog = new PromoDialog(activity, promoCode) {
                @Override
                public void onClose() {
                    dismiss();
                }

                @Override
                public void onApplyPromo(String promoValue) {
                    applyPromoCode(promoValue);
                }

                // A picked entry closes the dialog before its code is sent, so a refusal leaves
                // only the error toast.
                @Override
                public void onPromoSelected(int adapterPosition) {
                    dismiss();
                    applyPromoCode(promoCode.get(adapterPosition).getPromocode());

                }
            };
            promoDialog.show();
        }
    }

    /**
     * Warns that switching mode voids the promo. Confirming asks the server for the chosen mode;
     * its answer switches the shown mode and removes the promo.
     */
    private void showPromoVoidDialog(final int payment) {

        new TwoButtonDialog(activity,
                activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                changePaymentType(payment);
            }
        }.show();
    }

    /**
     * An open status dialog has its text replaced, so successive stage changes never stack
     * dialogs. Confirming goes through dismissMessageDialog, which also stops the stage sound.
     */
    private void showStatusMessage(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(message);
        } else {
            messageDialog = new MessageDialog(activity, message) {
                @Override
                public void onConfirm() {
                    dismissMessageDialog();
                }
            };
            if (!activity.isFinishing()) {
                messageDialog.show();
            }
        }
    }

    /**
     * Shown when a payment reply names extra card fields. The dialog receives the field list and
     * the reference, and the map it submits is passed to submitCardParams.
     */
    private void showRequiredParamDialog(final String requiredParams, final String reference) {
        new VerifyPaymentDialog(requireContext(), requiredParams, reference) {
            @Override
            public void onSubmit(final HashMap params) {
                dismiss();
                submitCardParams(params);
            }
        }.show();
    }

    private void showCallMessage() {
        if (!activity.isFinishing()) {
            new MessageDialog(activity, activity.getResources().getString(R.string.text_call_message)) {
                @Override
                public void onConfirm() {
                    dismiss();
                }
            }.show();
        }
    }

    /**
     * Slides the marker from where it is now to the target over 3 s with linear timing. A null
     * marker is ignored; updateMapMarkers leaves the marker null until the car image has a
     * drawable.
     */
    private void animateMarkerTo(final Marker marker, final LatLng toPosition,
                                 final LatLngEvaluator latLngEvaluator) {
        if (marker != null) {

            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);

            // The animator runs from 0 to 1, which animateMarker uses as the fraction between the
            // two positions.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);

            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(valueAnimator1 ->
                    animateMarker(latLngEvaluator, startPosition, endPosition, marker, valueAnimator1));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Tells the server that a client-side payment has completed. Stripe success calls this with
     * nulls and type 0, which sends only the base fields. Type 14, the PayPal branch of
     * retryPayment, adds the order id, the payer id and a fixed last-four label. Success closes
     * the trip; a refusal shows the error code.
     */
    private void confirmPaymentOnServer(String paymentIntentId, String payPalId, int paymentType) {
        DialogUtils.showProgressDialog(activity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());

            // Every other type leaves the gateway and intent fields out of the request.
            if (paymentType == 14) {
                jsonObject.put("payment_gateway_type", paymentType);
                jsonObject.put("payment_intent_id", paymentIntentId);
                jsonObject.put("card_id", payPalId);
                jsonObject.put("last_four", "paypal");
            }

            Call<IsSuccessResponse> responseCall = ApiClient.getClient().create(ApiService.class)
                    .payPaymentIntent(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (activity.parseContent.isSuccessful(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            activity.clearTripNotification();
                            dismissMessageDialog();
                            clearTripState();

                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());

                }
            });

        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Used when call masking is on: the server is asked to connect the call instead of opening the
     * dialer. Any parsed reply shows the call notice.
     */
    private void requestCallDriver() {
        DialogUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("type", 1);
            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                    .callToDriver(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    showCallMessage();
                    // Keeps the button disabled for 5 s so repeated taps cannot send another
                    // request during that time.
                    callDriverView.setEnabled(false);
                    new Handler().postDelayed(this::enableCallButton, 5000);
                }

                private void enableCallButton() {
                    callDriverView.setEnabled(true);
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });

        } catch (JSONException e) {
            AppLogger.logError("tripFragment", e);
        }
    }

    /**
     * Server call for a mode switch. A refused change redraws the mode before it. On
     * success the promo is removed when the new mode does not allow it.
     */
    private void changePaymentType(final int paymentType) {
        DialogUtils.showProgressDialog(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("trip_id", activity.preferences.getTripId());
            request.put("user_id", activity.preferences.getUserId());
            request.put("token", activity.preferences.getSessionToken());
            request.put("payment_type", paymentType);
            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                    .changePaymentType(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (!Objects.requireNonNull(response.body()).isSuccess()) {
                            // Refused: the other mode is redrawn, which is the one in effect
                            // before the request. A refused 0 shows cash and a refused 1 shows
                            // card.
                            setPaymentModeView(paymentType != 0);
                            DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                        } else {
                            DialogUtils.showMessageToast(response.body().getMessage(), activity);
                            // Accepted: 0 shows card and 1 shows cash, and setPaymentModeView
                            // stores that mode on the current trip.
                            setPaymentModeView(paymentType == 0);
                            // Uses the preference flags to decide whether the new mode still
                            // allows the promo. removePromoCode does nothing when the trip has no
                            // promo id.
                            if (activity.preferences.getIsPromoApplyForCard() == 0 &&
                                    paymentType == 0) {
                                removePromoCode();
                            } else if (activity.preferences.getIsPromoApplyForCash() == 0 &&
                                    paymentType == 1) {
                                removePromoCode();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Acceptance flag 1 clears the trip notification and flag 2 passes the rejection to the
     * activity. Other values do nothing.
     */
    private void handleTripAction(int isProviderAccepted) {
        switch (isProviderAccepted) {
            case 1:
                activity.clearTripNotification();
                break;
            case 2:
                activity.handleProviderRejected(this);
                break;
        }
    }

    /**
     * Slides out the cash row if it is visible, otherwise the card row. Both rows are hidden 300
     * ms later, once the animation has had time to play.
     */
    private void animatePaymentCardHide() {
        Animation animationFadeOut;
        if (cashLayout.getVisibility() == View.VISIBLE) {
            animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cashLayout.startAnimation(animationFadeOut);
        } else {
            animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cardLayout.startAnimation(animationFadeOut);
        }
        new Handler().postDelayed(this::hidePaymentCards, 300);
    }

    /**
     * Picks the payment choices from the card and cash availability preferences, then redraws the
     * shown mode from the trip's stored mode.
     */
    private void setupPaymentOptions(ArrayList<PaymentGateway> paymentGateways) {

        // Card unavailable: the server's gateways are replaced by a single cash entry with id 1,
        // and the payment button stops responding to taps.
        if (activity.preferences.getPaymentCardAvailable() == 0) {
            cardLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            paymentGateways.clear();
            PaymentGateway cashModeItem = new PaymentGateway();
            cashModeItem.setId(1);
            cashModeItem.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(cashModeItem);
        } else if (activity.preferences.getPaymentCashAvailable() == 0) {

            // Cash unavailable: the server's gateways stay, and the payment button is likewise
            // disabled.
            cashLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
        } else {
            // Both available: a cash entry with id 1 is added after the server's gateways.
            PaymentGateway cashModeItem = new PaymentGateway();
            cashModeItem.setId(1);
            cashModeItem.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(cashModeItem);
        }
        setPaymentModeView(
                activity.currentTrip.getPaymentMode() == 0);
    }

    /**
     * Each stage handler runs only while tripStatus equals that stage, and the handler then
     * advances tripStatus, so a repeated status skips it. For example, status 4 with tripStatus 4
     * calls onDriverArrived, which sets 6. The next status-4 reply finds 6 and only checks the
     * wait timer.
     */
    private void handleProviderStatus(int status) {

        switch (status) {
            case 1:
                // Status 1 only arms tripStatus, so that the first status-2 reply runs
                // onDriverStarted.
                tripStatus = 2;
                break;
            case 2:
                if (tripStatus == status) {
                    onDriverStarted();
                }
                break;
            case 4:
                // Arrival handling runs once, as described above.
                if (tripStatus == status) {
                    onDriverArrived();
                }

                // The wait timer starts only when the city charges for waiting and the fare is not
                // fixed. It starts from the server's total wait time.
                if (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning &&
                        !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(activity.currentTrip.getTotalWaitTime());
                }
                break;
            case 6:
                if (tripStatus == status) {
                    onTripInProgress();
                }
                // At status 6, every reply refreshes time and distance. The minute timer starts
                // only once, guarded by tripTimerRunning.
                showTotalTime(CurrentTrip.getInstance().getTotalTime());
                showDistance(CurrentTrip.getInstance().getTotalDistance());
                startTotalTimeTimer(CurrentTrip.getInstance().getTotalTime());
                dismissCancelDialog();
                break;

            // Completion is not gated on tripStatus, so every status-9 reply reaches
            // onTripCompleted.
            case 9:
                onTripCompleted();
                break;
        }
    }

    /**
     * Sharing is allowed only at status 6 with a known drop point, and the ETA is measured from
     * pickup to drop, not from the driver. Every early exit re-enables sharing at once.
     */
    private void shareEta() {
        canShareEta = false;
        int status = activity.currentTrip
                .getIsProviderStatus();

        // Any other status shows a toast and makes no request.
        if (status == 6) {
            if (destLatLng != null) {
                fetchEtaDistance(pickupLatLng, destLatLng);
            } else {
                canShareEta = true;
                DialogUtils.showToast(activity.getResources().getString(R.string.msg_with_out_destination_eta_not_share), activity);
            }
        } else {
            canShareEta = true;
            DialogUtils.showToast(activity.getResources().getString(R.string.msg_share_et_after_trip_start), activity);
        }
    }

    /**
     * On success it marks the promo as used, closes the promo dialog, switches the promo view to
     * its applied state, and stores the new promo id on the trip for removePromoCode.
     */
    private void applyPromoCode(final String promoValue) {

        DialogUtils.showProgressDialog(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("promocode", promoValue);
            request.put("user_id", activity.preferences.getUserId());
            request.put("token", activity.preferences.getSessionToken());
            request.put("trip_id", activity.preferences.getTripId());
            Call<PromoResponse> call = ApiClient.getClient().create(ApiService.class)
                    .applyPromoCode(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<PromoResponse>() {
                @Override
                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            // The flag is written to the CurrentTrip singleton, which
                            // showPaymentModeDialog reads when checking promo rules.
                            CurrentTrip.getInstance().setIsPromoUsed(1);
                            if (promoDialog != null && promoDialog.isShowing()) {
                                promoDialog.dismiss();
                            }
                            DialogUtils.showMessageToast(response.body().getMessage(), activity);
                            updatePromoView(true);
                            tripResponse.getTrip().setPromoId(response.body().getPromoId());
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PromoResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("tripFragment", e);
        }
    }

    /**
     * Nulling the field makes showConfirmationCode build a new dialog the next time.
     */
    private void dismissConfirmationDialog() {
        if (confirmationDialog != null && !activity.isFinishing()) {
            confirmationDialog.dismiss();
            confirmationDialog = null;
        }
    }

    /**
     * Undoes the changes made by applyPromoCode: the view text, the used flag and the stored promo
     * id.
     */
    private void removePromoCode() {

        // With no stored promo id no request is sent and no progress dialog appears.
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            DialogUtils.showProgressDialog(activity);
            JSONObject request = new JSONObject();
            try {
                request.put("promo_id", tripResponse.getTrip().getPromoId());
                request.put("user_id", activity.preferences.getUserId());
                request.put("token", activity.preferences.getSessionToken());
                request.put("trip_id", activity.preferences.getTripId());
                Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                        .removePromoCode(ApiClient.makeJSONRequestBody(request));
                call.enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call
                            , Response<IsSuccessResponse> response) {
                        DialogUtils.hideProgressDialog();
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            if (Objects.requireNonNull(response.body()).isSuccess()) {

                                DialogUtils.showMessageToast(response.body().getMessage(), activity);
                                updatePromoView(false);
                                CurrentTrip.getInstance().setIsPromoUsed(0);
                                tripResponse.getTrip().setPromoId(null);
                            } else {
                                DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppLogger.logError(TripFragment.class.getSimpleName(), t);
                        DialogUtils.hideProgressDialog();
                        DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                    }
                });
            } catch (JSONException e) {
                AppLogger.logError("tripFragment", e);
            }
        }
    }


    /**
     * Nulling the field lets showCancelReasons build a new dialog with fresh reasons the next
     * time.
     */
    private void dismissCancelDialog() {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }

    /**
     * If neither location permission is granted, it asks for both and stops, so this pass sends no
     * SOS location. Otherwise it starts location updates and sends the last known fix.
     */
    private void requestCurrentLocation() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new
                    String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .ACCESS_COARSE_LOCATION}, 2);

        } else {
            DialogUtils.showProgressDialog(activity);
            // Updates start before the last fix is read. sendCurrentLocation handles a null fix
            // with a toast.
            activity.locationHelper.startLocationUpdates();

            activity.locationHelper.getLastLocation(this::sendCurrentLocation);
        }
    }

    /**
     * Closing the status dialog also silences the stage sound. Nothing happens when no status
     * dialog is showing.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
            // soundPool must still be alive here, which is why onDestroy calls this method before
            // release.
            stopSound();
        }
    }

    /**
     * Adds session, trip and fixed type fields to the values from VerifyPaymentDialog and posts
     * them. Success closes the trip.
     */
    private void submitCardParams(HashMap params) {
        params.put("user_id", activity.preferences.getUserId());
        params.put("token", activity.preferences.getSessionToken());
        params.put("type", 10);
        params.put("payment_gateway_type", 11);
        params.put("trip_id", activity.preferences.getTripId());

        DialogUtils.showProgressDialog(activity);
        Call<CardsResponse> call = ApiClient.getClient().create(ApiService.class)
                .submitPaymentParams(params);
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                DialogUtils.hideProgressDialog();
                if (ParseContent.getInstance().isSuccessful(response)) {
                    if (Objects.requireNonNull(response.body()).isSuccess()) {
                        activity.clearTripNotification();
                        dismissMessageDialog();
                        clearTripState();
                    } else {
                        // With no further field requested, the toast uses the most specific text
                        // available: the error, then the error message, then the error code. The
                        // failed dialog then reopens.
                        if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                            if (!TextUtils.isEmpty(response.body().getError())) {
                                DialogUtils.showToast(response.body().getError(), activity);
                            } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                DialogUtils.showToast(response.body().getErrorMessage(), activity);
                            } else {
                                DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                            showPaymentFailedDialog(0);
                        } else {
                            // The server asked for another field, so the extra-field dialog is
                            // shown again with the new field list.
                            showRequiredParamDialog(response.body().getRequiredParam(),
                                    response.body().getReference());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                DialogUtils.hideProgressDialog();
                DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
            }
        });
    }

    /**
     * Charges the trip through the payment server. isForRetry goes out as is_for_retry: true when
     * the user taps pay again, false for automatic charges after a cancellation. The reply decides
     * between closing the trip, a hosted payment page, PayPal, a Stripe confirmation, a request
     * for extra card fields, or the payment-failed dialog.
     */
    private void retryPayment(final boolean isForRetry) {
        DialogUtils.showProgressDialog(activity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            jsonObject.put("is_trip", true);
            jsonObject.put("is_for_retry", isForRetry);

            // Sent to the payment base URL instead of the default client.
            Call<CardsResponse> responseCall = ApiClient
                    .getClient(ApiConfig.PAYMENT_BASE_URL)
                    .create(ApiService.class)
                    .retryTripPayment(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (activity.parseContent.isSuccessful(response)) {
                        if (response.body() != null && response.body().isSuccess()) {
                            // Payment status 1 closes the trip at once. Any other status leads to
                            // the branches below, which choose how to finish the payment.
                            if (response.body().getPaymentStatus() == 1) {
                                activity.clearTripNotification();
                                dismissMessageDialog();
                                clearTripState();
                            } else {
                                // With no error text, the first reply field that is present picks
                                // the route: an HTML form, then an authorization URL, then gateway
                                // type 14 for PayPal, then a missing payment method, and last a
                                // Stripe confirmation.
                                if (TextUtils.isEmpty(response.body().getError())) {
                                    if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                        DialogUtils.hideProgressDialog();

                                        Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                        intent.putExtra("payu_html", response.body().getHtmlForm());
                                        payStackLauncher.launch(intent);

                                    } else if (!TextUtils.isEmpty(response.body().getAuthorizationUrl())) {
                                        DialogUtils.hideProgressDialog();

                                        Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                        intent.putExtra("authorization_url", response.body().getAuthorizationUrl());
                                        payStackLauncher.launch(intent);

                                    } else if (response.body().getPaymentGatewayType() == 14) {

                                        DialogUtils.hideProgressDialog();

                                        // Charges the trip's cancellation fee, in the trip's
                                        // currency code, through the PayPal checkout.
                                        PayPalCheckout payPal = PayPalCheckout.create(
                                                activity.getApplication(), activity,
                                                CurrencyCode.valueOf(activity.currentTrip.getCurrencyCode()));
                                        payPal.initialize();

                                        payPal.setApprovalListener(new PayPalCheckout.PayPalApprovalListener() {
                                            @Override
                                            public void onApprove(ApprovalData data) {
                                                // An approval without a payer is ignored. The
                                                // progress dialog is already hidden, so nothing more
                                                // appears.
                                                if (data != null && data.getPayer() != null) {
                                                    confirmPaymentOnServer(data.getOrderId(), data.getPayer().getUserId(), response.body().getPaymentGatewayType());
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                showPaymentFailedDialog(response.body().getErrorCode());
                                            }
                                        });

                                        payPal.startCheckout(String.valueOf(activity.currentTrip.getCancellationFee()));
                                    } else if (TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                        // No payment method to confirm, so the failed dialog opens
                                        // with the standard layout.
                                        DialogUtils.hideProgressDialog();
                                        showPaymentFailedDialog(0);
                                    } else if (BaseActivity.stripe != null) {
                                        ConfirmPaymentIntentParams params =
                                                ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                                        response.body().getPaymentMethod(),
                                                        response.body().getClientSecret()
                                                );
                                        // Stripe reports the outcome through onActivityResult, and
                                        // the progress dialog stays up until then.
                                        BaseActivity.stripe.confirmPayment(TripFragment.this, params);
                                    } else {
                                        DialogUtils.hideProgressDialog();
                                        DialogUtils.showToast(getString(R.string.msg_stripe_not_added), requireContext());
                                    }
                                } else {
                                    DialogUtils.hideProgressDialog();
                                    showPaymentFailedDialog(response.body().getErrorCode());
                                }
                                // A success reply whose message is the string "109" is handled
                                // here after the branches above. Any failed dialog is closed and
                                // the trip is closed as well.
                                if (response.body().getMessage() != null
                                        && response.body().getMessage().equals("109")) {
                                    if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
                                        paymentFailedDialog.dismiss();
                                    }
                                    DialogUtils.hideProgressDialog();
                                    DialogUtils.showMessageToast(response.body().getMessage(), activity);
                                    activity.clearTripNotification();
                                    dismissMessageDialog();
                                    clearTripState();
                                }
                            }


                        } else {
                            // isSuccess false: a named required field opens the extra-field
                            // dialog; otherwise the failed dialog opens with the returned error
                            // code.
                            DialogUtils.hideProgressDialog();
                            if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                DialogUtils.hideProgressDialog();
                                showPaymentFailedDialog(response.body().getErrorCode());
                            } else {
                                showRequiredParamDialog(response.body().getRequiredParam(),
                                        response.body().getReference());
                            }
                        }
                        // Error text is shown as a toast for every parsed reply, in addition to
                        // whatever branch ran.
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            DialogUtils.showToast(response.body().getError(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    DialogUtils.hideProgressDialog();
                    AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Passes activity results to Stripe when a Stripe instance exists. Only a Succeeded intent is
     * confirmed with the server; any other status reopens the failed dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    final StripeIntent stripeIntent = result.getIntent();
                    final StripeIntent.Status status = stripeIntent.getStatus();

                    // confirmPaymentOnServer with type 0 sends only the base fields, so the server
                    // identifies the payment from the trip.
                    if (status == StripeIntent.Status.Succeeded) {
                        confirmPaymentOnServer(null, null, 0);
                    } else {
                        DialogUtils.hideProgressDialog();
                        showPaymentFailedDialog(0);
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showToast(e.getMessage(), activity);
                }
            });
        }
    }

    /**
     * Adds a tinted drop pin anchored at its center. The destMarker reference is replaced, and
     * callers check destMarker first to move an existing pin instead of adding another.
     */
    private void showDestinationMarker(LatLng latLng) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(activity.tintBitmap(DialogUtils.getBitmapFromVector(activity, R.drawable.marker_drop),
                activity.getResources().getColor(R.color.color_destination_pin)));
        destMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(icon).anchor(0.5f, 0.5f));
    }

    /**
     * Only at status 6: appends the point to the travelled path and, while the fragment is
     * started, adds a polyline with every point so far. Earlier polylines stay on the map.
     */
    private void updatePathPolyline(LatLng initialLatLng) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            pathPolylineOptions.add(initialLatLng);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                Log.d("aaa", "currentPathPolylineOptions=>" + pathPolylineOptions.getPoints());
                // Each call draws a new polyline from the shared options object; an existing one
                // is not updated.
                googleMap.addPolyline(pathPolylineOptions);
            }
        }
    }

    /**
     * Frames every point with map_padding pixels of margin. A null or empty list leaves the camera
     * where it is.
     */
    private void fitCameraToRoute(boolean isAnimate, final ArrayList<LatLng> latLngs) {
        if (latLngs != null && !latLngs.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0, size = latLngs.size(); i < size; i++) {
                builder.include(latLngs.get(i));
            }
            // newLatLngBounds with padding throws if the map has not been laid out yet;
            // updateMapMarkers catches that case.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (isAnimate) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * Only for status "OK": decodes the encoded polyline of each step, across all routes and legs,
     * into one blue line and swaps it in for the previous route line.
     */
    private void drawRoute(GoogleDirectionResponse googleDirection) {
        if (googleDirection.getStatus().equals("OK")) {
            PolylineOptions polylineOptions = new PolylineOptions();
            try {
                for (RoutesItem routesItem : googleDirection.getRoutes()) {
                    for (LegsItem legsItem : routesItem.getLegs()) {
                        for (StepsItem step : legsItem.getSteps()) {
                            // Points from every step are joined in order. If an exception occurs
                            // partway, the points decoded so far are still drawn.
                            polylineOptions.addAll(PolyUtil.decode(step.getPolyline().getPoints()));
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
            polylineOptions.width(15);
            polylineOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_blue_path, null));
            if (routePolyline != null) {
                routePolyline.remove();
            }
            // The returned polyline is kept so that the next route can remove it.
            routePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Rebuilds routePoints, creates or moves the driver, pickup and drop markers, then positions
     * the camera. Nothing happens before the map is ready.
     */
    private void updateMapMarkers(LatLng providerLatLng, LatLng pickUpLatLng, LatLng dropOffLatLng) {

        if (googleMap != null) {
            routePoints.clear();
            if (providerLatLng != null) {
                if (driverMarker == null) {
                    // The driver marker uses the car image loaded by Glide in loadTripDetails.
                    // Until that image has a drawable no marker is created, and animateMarkerTo
                    // ignores the null.
                    if (driverCarImage != null && driverCarImage.getDrawable() != null) {
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(driverCarImage.getDrawable()));
                        driverMarker = googleMap.addMarker(new MarkerOptions().position(providerLatLng)
                                .icon(icon));
                        if (driverMarker != null) {
                            driverMarker.setAnchor(0.5f, 0.5f);
                        }
                    }
                }

                // Animation starts before the bearing is taken, so the bearing is measured from
                // the marker's current position to the new point.
                animateMarkerTo(driverMarker, providerLatLng, new LatLngEvaluator.DefaultEvaluator());

                if (driverMarker != null) {
                    // Equal or null points give bearing 0. The NaN check skips the camera move for
                    // a degenerate result.
                    float bearing = computeBearing(driverMarker.getPosition(), providerLatLng);
                    if (!Float.isNaN(bearing)) {
                        animateCameraToDriver(providerLatLng, bearing);
                    }
                }

                routePoints.add(providerLatLng);
            }

            boolean zoomToFit = false;

            // The pickup marker is created only once. That first creation is the only time the
            // camera fits the whole route.
            if (pickUpLatLng != null && sourceMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(activity.tintBitmap(DialogUtils.getBitmapFromVector(activity, R.drawable.marker_source),
                        activity.getResources().getColor(R.color.color_source_pin)));
                sourceMarker = googleMap.addMarker(new MarkerOptions().position(pickUpLatLng)
                        .icon(icon).anchor(0.5f, 0.5f));
                zoomToFit = true;

            }

            // The drop marker is created or moved whenever a drop point is known.
            if (dropOffLatLng != null) {
                if (destMarker == null) {
                    showDestinationMarker(dropOffLatLng);
                } else {
                    destMarker.setPosition(dropOffLatLng);
                }
            }

            int providerStatus = activity.currentTrip
                    .getIsProviderStatus();
            // At status 4 or 6 the route ends at the drop point, left out when unknown. Otherwise
            // it ends at pickup.
            if (providerStatus == 4 || providerStatus == 6) {
                if (dropOffLatLng != null) {
                    routePoints.add(dropOffLatLng);
                }
            } else {
                routePoints.add(pickUpLatLng);
            }

            // Apart from the first call, the camera follows the driver through
            // updateCameraToProvider, which recenters only while cameraFollow is set.
            if (zoomToFit) {
                try {
                    fitCameraToRoute(false, routePoints);
                } catch (Exception e) {
                    AppLogger.logError("tripFragment", e);
                }
            } else {
                updateCameraToProvider();
            }
        }
    }

    /**
     * Returns the initial great-circle bearing in degrees east of true north, between -180 and
     * 180, from Location.bearingTo. For example, (0,0) to (0,1) gives 90 and (0,0) to (1,0) gives
     * 0. A null end gives 0.
     */
    private float computeBearing(LatLng from, LatLng to) {
        float bearing = 0;
        if (from != null && to != null) {
            Location driverPositionLocation = new Location("start");
            driverPositionLocation.setLatitude(from.latitude);
            driverPositionLocation.setLongitude(from.longitude);

            Location driverDestinationLocation = new Location("end");
            driverDestinationLocation.setLatitude(to.latitude);
            driverDestinationLocation.setLongitude(to.longitude);

            // Location.bearingTo needs Location objects, so both points are wrapped first.
            bearing = driverPositionLocation.bearingTo(driverDestinationLocation);
        }
        return bearing;
    }

    /**
     * Writes the distance into carNumberView, with the total-distance label placed in
     * distanceView. The number uses the shared decimal format and is followed by the unit from the
     * last status reply.
     */
    private void showDistance(double totalDistance) {
        distanceView.setText(activity.getResources().getString(R.string.text_total_distance));
        String distance = String.format("%s %s", activity.parseContent.decimalFormat
                .format(totalDistance), distanceUnit);
        carNumberView.setText(distance);
    }

    /**
     * Asks for cancellation reasons in the user's language, sending the user id under provider_id
     * with user type 1. A refused reply still opens the dialog, with an empty reason list.
     */
    private void requestCancelReasons() {
        DialogUtils.showProgressDialog(activity);
        JSONObject request = new JSONObject();
        try {
            request.put("token", activity.preferences.getSessionToken());
            request.put("provider_id", activity.preferences.getUserId());
            request.put("user_type", 1);
            request.put("lang", activity.preferences.getLanguageCode());
            Call<CancellationReasonResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getCancellationReasons(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<CancellationReasonResponse>() {
                @Override
                public void onResponse(Call<CancellationReasonResponse> call, Response<CancellationReasonResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (activity.parseContent.isSuccessful(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            showCancelReasons(response.body().getReasons());
                        } else {
                            // An empty list still lets the user cancel, with the fee shown as
                            // usual.
                            ArrayList reasonsItems = new ArrayList<>();
                            showCancelReasons(reasonsItems);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancellationReasonResponse> call, Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(activity, Toast.LENGTH_SHORT, t.getMessage());
                }
            });

        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Shows minutes in timeView with the total-time label placed in durationView.
     */
    private void showTotalTime(int minutes) {
        durationView.setText(getString(R.string.text_total_time));
        // The tag keeps the minutes as an Integer, so the minute timer can compare values without
        // parsing text.
        timeView.setTag(minutes);
        String time = String.format("%s %s", activity.parseContent.decimalFormat.format(minutes),
                activity.getResources().getString(R.string.text_unit_mins));
        timeView.setText(time);
    }

    /**
     * Queries the Distance Matrix service from pickup to drop with the server key. The sentence to
     * share is built from the reply's destination address, the driver's name and the parsed "text"
     * value.
     */
    private void fetchEtaDistance(LatLng pickupLatLng, LatLng dropLatLng) {
        DialogUtils.showProgressDialog(activity);
        String pickup = pickupLatLng.latitude + "," + pickupLatLng
                .longitude;
        String drop = dropLatLng.latitude + "," + dropLatLng
                .longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", pickup);
        params.put("destinations", drop);
        params.put("key", activity.preferences.getGoogleServerKey());
        Call<ResponseBody> call = ApiClient.getClient(ApiUrls.GOOGLE_BASE_URL).create(ApiService.class)
                .getGoogleDistanceMatrix(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLogger.logError(MapFragment.class.getSimpleName(), t);
                canShareEta = true;
                DialogUtils.hideProgressDialog();
                DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                canShareEta = true;

                DialogUtils.hideProgressDialog();
                if (ParseContent.getInstance().isSuccessful(response)) {

                    // A null parse result ends the flow quietly; canShareEta has already been
                    // restored above.
                    HashMap<String, String> value = activity.parseContent.parseDistanceMatrix(response);
                    if (value != null) {
                        String address = value.get("destination_addresses");
                        String etaShareText = activity.getResources().getString(R.string.text_i_will_reach)
                                + " " + address + " " +
                                activity.getResources().getString(R.string.text_with) + " "
                                + activity.currentTrip
                                .getProviderFirstName() + " " + activity.currentTrip.getProviderLastName() + " " +
                                activity.getResources().getString(R.string.text_in) + " " +
                                value.get("text");
                        shareEtaText(etaShareText);
                    }
                }
            }
        });
    }

    /**
     * Shows a terrain map without the toolbar or compass. The top and bottom padding move the
     * point where the camera centers and the area that bounds are fitted into.
     */
    private void configureMapPadding() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);

        // Left and right padding are zero.
        googleMap.setPadding(0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top),
                0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom));
    }

    /**
     * Redraws the planned route from the saved Directions JSON when it exists; otherwise a new
     * route is fetched, which fetchGoogleDirection then saves. The travelled path is seeded only
     * while the options hold no points, so repeated calls do not add duplicates.
     */
    private void fetchTripPath() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", activity.preferences.getSessionToken());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("trip_id", activity.preferences.getTripId());
            Call<TripPathResponse> responseCall = ApiClient
                    .getClient()
                    .create(ApiService.class)
                    .getTripPath(ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<TripPathResponse>() {
                @Override
                public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            // Without a known drop point no planned route is drawn, but the
                            // travelled path is still seeded.
                            String route = response.body().getTriplocation().getGooglePickUpLocationToDestinationLocation();
                            if (destLatLng != null) {
                                if (TextUtils.isEmpty(route)) {
                                    fetchGoogleDirection(pickupLatLng, destLatLng, activity.preferences.isTripPathEnabled());
                                } else {
                                    try {
                                        GoogleDirectionResponse googleResponse = ApiClient.getGson()
                                                .fromJson(route, GoogleDirectionResponse.class);
                                        drawRoute(googleResponse);
                                    } catch (Exception e) {
                                        AppLogger.logDebug(TAG, e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            List<List<Double>> locations = response.body().getTriplocation().getStartTripToEndTripLocations();
                            int length = locations.size();
                            // Seeding is skipped once the path has any point, including points
                            // added by updatePathPolyline.
                            if (pathPolylineOptions != null && pathPolylineOptions.getPoints().isEmpty()) {
                                for (int i = 0; i < length; i++) {
                                    List<Double> loc = locations.get(i);
                                    // Each stored location is a pair: index 0 is latitude, index 1
                                    // is longitude.
                                    LatLng updateLatLng = new LatLng(loc.get(0), loc
                                            .get(1));
                                    pathPolylineOptions.add(updateLatLng);
                                }
                                // Adds the current provider position and draws the path, which
                                // happens only at status 6.
                                updatePathPolyline(providerLatLng);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripPathResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    private void subscribeToUpdates() {

        activity.setLocationListener(this);
    }

    /**
     * First step of the SOS flow; the contacts reply goes to EmergencyContactsCallback.
     */
    private void fetchEmergencyInfo() {
        JSONObject jsonObject = new JSONObject();
        DialogUtils.showProgressDialog(activity);
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            Call<AllEmergencyContactsResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getEmergencyContacts(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new EmergencyContactsCallback(this));
        } catch (JSONException e) {
            AppLogger.logError("tripFragment", e);
        }
    }

    /**
     * Opens the system share chooser with plain text.
     */
    private void shareEtaText(String etaText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, etaText);
        startActivity(Intent.createChooser(sharingIntent, activity.getResources()
                .getString(R.string.text_wait_share_eta)));
        // Sharing is re-enabled as soon as the chooser opens.
        canShareEta = true;
    }

    /**
     * Shows the trip's confirmation code in a message dialog, one at a time. tripResponse must
     * already be loaded.
     */
    private void showConfirmationCode() {

        if (confirmationDialog != null && confirmationDialog.isShowing()) {
            return;
        }

        if (!activity.isFinishing()) {
            String confirmationCode = String.format(getString(R.string.msg_your_confirmation_code_is),
                    "" + tripResponse.getTrip().getConfirmationCode());
            confirmationDialog = new MessageDialog(activity, confirmationCode) {
                @Override
                public void onConfirm() {
                    dismissConfirmationDialog();
                }
            };
            confirmationDialog.show();
        }
    }

    /**
     * Needs the city detail from a status reply. Before one arrives a toast is shown and no
     * request is sent. An empty promo list shows no dialog.
     */
    private void requestPromoList() {
        JSONObject request = new JSONObject();
        try {

            // The check comes before the progress dialog, so an early return leaves nothing to
            // hide.
            if (cityDetail == null) {
                DialogUtils.showToast(activity.getResources().getString(R.string.msg_plz_select_type), activity);
                return;
            }

            request.put("city_id", cityDetail.getId());
            request.put("country_id", cityDetail.getCountryid());
            DialogUtils.showProgressDialog(activity);
            Call<PromoListResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getPromoCodes(ApiClient.makeJSONRequestBody(request));
            call.enqueue(new Callback<PromoListResponse>() {
                @Override
                public void onResponse(Call<PromoListResponse> call, Response<PromoListResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {

                        if (response.body().isSuccess()) {
                            if (!response.body().getPromoCodes().isEmpty()) {
                                showPromoDialog(response.body().getPromoCodes());
                            }
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                        DialogUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<PromoListResponse> call, Throwable t) {
                    AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks every minute after a 1 s delay, running the update on the UI thread. Only attached
     * fragments start it, and only once, through tripTimerRunning.
     */
    private void startTotalTimeTimer(int minutes) {
        if (this.isAdded() && !tripTimerRunning) {
            tripTimerRunning = true;
            refreshTimer = null;
            refreshTimer = new Timer();
            // scheduleAtFixedRate keeps the ticks on a one-minute grid even if a run is late.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                int elapsedMinutes = minutes;

                @Override
                public void run() {
                    activity.runOnUiThread(this::updateTime);
                }

                private void updateTime() {
                    if (timeView.getTag() != null) {
                        // Redraws only when the local count is ahead of the shown value, so a
                        // newer server figure written by showTotalTime is not replaced by a lower
                        // count. For example, starting at 12 with 12 shown, the first tick shows
                        // nothing new and counts to 13. The next tick shows 13.
                        if ((Integer) timeView.getTag() < elapsedMinutes) {
                            showTotalTime(elapsedMinutes);
                        }
                    }
                    elapsedMinutes++;
                }
            }, DateUtils.SECOND_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * Fetches the driver's profile, fills the name, photo, car details and rating, then refreshes
     * the map with the provider's position. It is called while the driver name is empty, so it is
     * retried on later replies after a failed request.
     */
    private void loadProviderDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id",
                    CurrentTrip.getInstance().getProviderId());
            Call<ProviderDetailResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getProviderDetail(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<ProviderDetailResponse>() {
                @Override
                public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        // A true result from parseProviderDetail gates every update below.
                        if (activity.parseContent.parseProviderDetail(Objects.requireNonNull(response.body()))) {
                            driverNameView.setText(String.format("%s %s", activity.currentTrip.getProviderFirstName(),
                                    activity.currentTrip.getProviderLastName()));
                            Glide.with(activity).load(activity.currentTrip.getProviderProfileImage())
                                    .override(200, 200)
                                    .placeholder(R.drawable.profile_default_img).error(R.drawable.profile_default_img)
                                    .dontAnimate().into(driverPhotoView);

                            cardDetailsView.setText(String.format("%s | %s | %s | %s",
                                    activity.currentTrip.getProviderCarBrand(),
                                    activity.currentTrip.getProviderCarColor(),
                                    activity.currentTrip.getProviderCarModal(),
                                    activity.currentTrip.getProviderCarNumber()));
                            ratingView.setText(activity.currentTrip.getRating());
                            List<Double> location = response.body().getProvider().getProviderLocation();
                            // A missing or empty location keeps the previous provider position,
                            // which may still be null.
                            if (!(location == null || location.isEmpty())) {
                                providerLatLng = new LatLng(location.get(0), location.get(1));
                            }

                            updateMapMarkers(providerLatLng, pickupLatLng, destLatLng);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                    AppLogger.logError(MainDrawerActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("tripFragment", e);
        }
    }

    /**
     * The server's total wait time is the starting count, and the display shows its absolute
     * value. Starting at -3, the ticks show 2s, 1s and 0s, then 1s once the label has switched.
     */
    private void startWaitTimer(final int totalWaitTime) {
        if (!waitTimerRunning) {
            toggleWaitTimeLayout(true);
            waitTimerRunning = true;
            waitTimer = null;
            // The one-day countdown serves as a ticker that fires every second; only the tick
            // count is used.
            waitTimer = new CountDownTimer(DateUtils.DAY_IN_MILLIS,
                    DateUtils.SECOND_IN_MILLIS) {
                // Negative while the free waiting time is still running
                long elapsedTime = totalWaitTime;

                @Override
                public void onTick(long l) {
                    elapsedTime++;
                    // The label switches once the count turns positive, and only if it still shows
                    // the start-after text.
                    if (elapsedTime > 0 &&
                            TextUtils.equals(waitTimeLabel.getText().toString(),
                                    activity.getResources().getString(R.string.text_wait_time_start_after))) {
                        waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time));
                    }
                    if (elapsedTime < 0) {
                        waitTimeValueView.setText(String.format("%ss",
                                (elapsedTime * -1)));
                    } else {
                        waitTimeValueView.setText(String.format("%ss",
                                (elapsedTime)));
                    }
                }

                @Override
                public void onFinish() {
                    waitTimerRunning = false;
                }
            };
            waitTimer.start();
        }
    }

    /**
     * The lock covers only building and queuing the call; the reply runs later on the main thread
     * through Retrofit's callback.
     */
    private synchronized void loadTripDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getSessionToken());
            Call<TripResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getTripStatus(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        // Every parsed reply stops a playing sound before the status is checked
                        // again. A stage reached in this reply can start its own sound afterwards.
                        stopSound();
                        tripResponse = response.body();
                        cityDetail = Objects.requireNonNull(response.body()).getCityDetail();
                        // Until the map is ready the reply waits: onMapReady loads the status again.
                        if (googleMap == null) return;
                        // The trip is laid out only when the status parses.
                        // Otherwise the else branch below treats the trip as over.
                        if (activity.parseContent.parseTripStatus(tripResponse)) {
                            priceFormat = activity.appHelper
                                    .getCurrencyFormat(activity.currentTrip.getCurrencyCode());
                            // Fixed-rate trips make the destination non-clickable; other trips
                            // make it clickable again.
                            setDestinationClickable(
                                    activity.currentTrip.isFixedRate());

                            Glide.with(getActivity()).load(activity.currentTrip.getDriverCarImage())
                                    .override(
                                            activity.getResources()
                                                    .getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                            activity.getResources()
                                                    .getDimensionPixelSize(R.dimen.vehicle_pin_height))
                                    .placeholder(R.drawable.ic_car_placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(driverCarImage);

                            pickupLatLng = new LatLng(activity.currentTrip.getSrcLatitude(),
                                    activity.currentTrip.getSrcLongitude());

                            // A zero in either coordinate counts as no destination, and destLatLng
                            // keeps its earlier value.
                            if (activity.currentTrip.getDestLatitude() != 0
                                    && activity.currentTrip.getDestLongitude() != 0) {
                                destLatLng = new LatLng(activity.currentTrip.getDestLatitude(),
                                        activity.currentTrip.getDestLongitude());
                            }

                            AddressUtilsEber.getInstance()
                                    .setCountryCode(tripResponse.getCountryCode());

                            // An empty driver name marks the first layout of this view: the trip
                            // number, the title and the provider details are set up here.
                            if (TextUtils.isEmpty(driverNameView.getText().toString())) {
                                tripNumberView.setText(activity.currentTrip.getTripNumber());
                                String tripNumber = activity.getResources()
                                        .getString(R.string.text_trip_number) +
                                        activity.currentTrip.getTripNumber();
                                activity.titleView.setText(tripNumber);
                                loadProviderDetails();
                            }

                            distanceUnit =
                                    DialogUtils.getDistanceUnit(activity,
                                            activity.currentTrip.getUnit());
                            activity.currentTrip.setCityTimeZone(cityDetail
                                    .getTimezone());

                            if (!TextUtils.isEmpty(activity.currentTrip
                                    .getSrcAddress())) {
                                pickupAddressView
                                        .setText(DialogUtils.formatAddress(activity.currentTrip
                                                .getSrcAddress()));
                            }
                            if (!TextUtils.isEmpty(activity.currentTrip
                                    .getDestAddress())) {
                                destinationAddressView
                                        .setText(DialogUtils.formatAddress(activity.currentTrip
                                                .getDestAddress()));
                            }

                            updatePromoView(activity.currentTrip.getIsPromoUsed() == 1
                            );
                            setSplitPaymentVisibility(activity.currentTrip.getTripType() == 7);

                            handleTripAction(activity.currentTrip.getIsProviderAccepted());
                            // Runs at most once per fragment instance: the first reply with status
                            // 1 or higher seeds tripStatus, fills the payment list and may start a
                            // charge.
                            if (tripStatus == -1
                                    && activity.currentTrip.getIsProviderStatus() >= 1) {
                                tripStatus = activity.currentTrip.getIsProviderStatus();
                                paymentGateways.addAll(tripResponse.getPaymentGateway());
                                setupPaymentOptions(paymentGateways);
                                paymentAdapter.notifyDataSetChanged();

                                // A user-cancelled trip that still owes a cancellation fee is
                                // charged automatically, unless a failed dialog has already been
                                // created. The activity-level cancel listener is removed first.
                                if (tripResponse.getTrip().getIsTripCancelledByUser() == 1
                                        && tripResponse.getTrip().getIsCancellationFee() == 1
                                        && activity.currentTrip.getIsTripCanceled() == 1
                                        && paymentFailedDialog == null) {
                                    activity.setCancelTripListener(null);
                                    retryPayment(false);
                                }
                            }

                            handleProviderStatus(activity.currentTrip.getIsProviderStatus());

                            // Ride-share trips hide split payment and lock the destination by
                            // removing its click listener.
                            if (tripResponse.getTrip().isRideShare()) {
                                splitPaymentView.setVisibility(View.GONE);
                                destinationAddressView.setOnClickListener(null);
                            }

                            // Trips with stops also lock the destination. The stop rows are
                            // rebuilt from scratch on every reply, so they match the latest list.
                            if (!tripResponse.getTrip().getTripStopAddresses().isEmpty()) {
                                destinationAddressView.setOnClickListener(null);
                                tripStopsLayout.removeAllViews();
                                for (int i = 0; i < tripResponse.getTrip().getTripStopAddresses().size(); i++) {
                                    TripStopAddresses tripStopAddresses = tripResponse.getTrip().getTripStopAddresses().get(i);
                                    View stopLayout = LayoutInflater.from(activity).inflate(R.layout.layout_trip_stop, tripStopsLayout, false);
                                    MyFontAutocompleteView acStopLocation = (MyFontAutocompleteView) stopLayout.findViewById(R.id.acStopLocation);
                                    acStopLocation.setBackground(null);
                                    acStopLocation.setText(DialogUtils.formatAddress(tripStopAddresses.getAddress()));
                                    acStopLocation.setTextColor(activity.getResources().getColor(R.color.color_app_text));

                                    ImageView ivClearStopTextMap = (ImageView) stopLayout.findViewById(R.id.ivClearStopTextMap);
                                    ivClearStopTextMap.setVisibility(View.GONE);
                                    // Each stop row is read-only: no clear icon, no input type,
                                    // and disabled.
                                    acStopLocation.setInputType(InputType.TYPE_NULL);
                                    acStopLocation.setEnabled(false);
                                    acStopLocation.setPadding(0,
                                            activity.getResources().getDimensionPixelOffset(R.dimen.activity_margin_register),
                                            activity.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                                            activity.getResources().getDimensionPixelOffset(R.dimen.activity_margin_register)
                                    );
                                    tripStopsLayout.addView(stopLayout);
                                }
                            } else {
                                tripStopsLayout.removeAllViews();
                            }

                        } else {
                            // Reached when the trip no longer parses as active. The trip is marked
                            // canceled and the screen returns to the map.
                            dismissCancelDialog();
                            dismissMessageDialog();
                            activity.currentTrip.setIsTripCanceled(1);
                            clearTripState();
                        }
                    }
                    DialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    AppLogger.logError(MainDrawerActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    private void openChat() {
        startActivity(new Intent(activity, ChatActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Does nothing once the fragment is detached, which covers the delayed and asynchronous
     * callers. Otherwise it opens the map screen and then clears the current trip.
     */
    private void clearTripState() {
        if (isAdded()) {
            activity.openMapFragment();
            activity.currentTrip.clear();
        }
    }

    /**
     * A cancelled Timer cannot be reused; startTotalTimeTimer creates a new one.
     */
    private void stopTotalTimer() {
        if (tripTimerRunning) {
            tripTimerRunning = false;
            refreshTimer.cancel();
        }
    }

    private void openSplitPayment() {
        startActivity(new Intent(activity, SplitPaymentActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Also brings back the trip-number row in place of the wait-time row.
     */
    private void stopWaitTimer() {
        if (waitTimerRunning) {
            toggleWaitTimeLayout(false);
            waitTimerRunning = false;
            waitTimer.cancel();
        }
    }

    /**
     * Pushes are ignored unless the fragment is resumed. A push marked as a trip update reloads
     * the full status; other pushes carry live distance, time and provider location.
     */
    @Override
    public void onTripSocketUpdate(TripDetailOnSocket tripDetailOnSocket) {
        if (Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
            AppLogger.logDebug(TAG, "tripDetailOnSocket=>" + tripDetailOnSocket);

            // A reload goes through handleProviderStatus, so any stage change is handled there.
            if (tripDetailOnSocket.isTripUpdated()) {
                loadTripDetails();
            } else {
                // Live time and distance apply only at status 6 once the map exists. The time is
                // also stored on the trip for later replies.
                if (activity.currentTrip
                        .getIsProviderStatus()
                        == 6
                        && googleMap != null) {
                    showDistance(tripDetailOnSocket.getTotalDistance());
                    CurrentTrip.getInstance().setTotalTime(
                            (int) tripDetailOnSocket.getTotalTime());
                    showTotalTime((int) tripDetailOnSocket
                            .getTotalTime());
                }

                List<Double> location = tripDetailOnSocket
                        .getProviderLocations();
                // The provider location is a [latitude, longitude] pair. A missing one keeps the
                // last known position.
                if (!(location == null) && !location.isEmpty()) {
                    providerLatLng = new LatLng(location.get(0), location.get(1));
                }

                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    updateMapMarkers(providerLatLng, pickupLatLng, destLatLng);
                } else {
                    updatePathPolyline(providerLatLng);
                }
            }
        }
    }

    /**
     * A chat read error leaves the unread badge as it was.
     */
    @Override
    public void onCancelled(DatabaseError event) {

    }

    /**
     * Handles the reply to a cancel request. The notification and status dialog are cleared first
     * in every case.
     */
    @Override
    public void onTripCancelResponse(CancelTripResponse response) {
        activity.clearTripNotification();
        dismissMessageDialog();
        String message;
        // Success with payment status 1: the trip is marked cancelled and closed.
        if (response.isSuccess() && response.getPaymentStatus() == 1) {
            DialogUtils.hideProgressDialog();
            activity.currentTrip.setIsTripCanceled(1);
            message = response.getMessage();
            DialogUtils.showMessageToast(message, activity);
            activity.clearTripNotification();

            dismissMessageDialog();
            clearTripState();
        } else {
            DialogUtils.hideProgressDialog();
            // Any other outcome charges the trip automatically with is_for_retry false.
            retryPayment(false);
        }
        // Error text is shown as a toast in addition to either branch.
        if (!TextUtils.isEmpty(response.getError())) {
            DialogUtils.showToast(response.getError(), activity);
        }
    }

    /**
     * Reacts only while the activity is not finishing and the fragment is attached and resumed.
     * Broadcasts received while paused are dropped; onStart reloads the status anyway.
     */
    public class TripStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!activity.isFinishing() && isAdded() && Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
                // Cancellations close the trip without a reload. Every stage broadcast reloads the
                // status so that handleProviderStatus can act on it.
                switch (intent.getAction()) {
                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        activity.showTripCancelledByProvider();
                        clearTripState();
                        break;
                    case "eber.client.ACTION_TRIP_CANCEL_BY_ADMIN":
                        clearTripState();
                        break;
                    case "eber.client.TRIP_START":
                    case "eber.client.TRIP_END":
                    case "eber.client.WAITING_FOR_TIP":
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.PROVIDER_ARRIVED":
                        loadTripDetails();
                        break;
                }
            }
        }
    }

    /**
     * true reloads the trip status; false only hides the progress dialog.
     */
    @Override
    public void onRetryResult(boolean isResend) {
        if (isResend) {
            loadTripDetails();
        } else {
            DialogUtils.hideProgressDialog();
        }
    }

    /**
     * Stores the map and applies its settings. It reloads only when a status reply has already
     * been stored, since loadTripDetails skips layout while the map is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        configureMapPadding();
        if (tripResponse != null) loadTripDetails();
    }

    /**
     * Sends each tapped view to its action by view id.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivBtnCash) {
            // The cash and card buttons change mode only when the other mode is active. They
            // redraw the mode before the request, and a refusal redraws it back in
            // changePaymentType.
            if (activity.currentTrip.getPaymentMode() == 0) {
                setPaymentModeView(false);
                animatePaymentCardHide();
                changePaymentType(1);
            } else {
                animatePaymentCardHide();
            }
        } else if (vId == R.id.ivBtnCard) {
            if (activity.currentTrip.getPaymentMode() == 1) {
                setPaymentModeView(true);
                animatePaymentCardHide();
                changePaymentType(0);
            } else {
                animatePaymentCardHide();
            }
        } else if (vId == R.id.btnCallDriver) {

            // The dialer gets the country code and number joined with no separator. Both parts
            // must be present.
            String phoneNumber = activity.currentTrip
                    .getPhoneCountryCode() + activity.currentTrip
                    .getProviderPhone();
            if (!TextUtils.isEmpty(activity.currentTrip
                    .getPhoneCountryCode()) && !TextUtils.isEmpty(activity.currentTrip
                    .getProviderPhone())) {
                // With masking enabled the call goes through the server, and the number is not
                // dialled from the device.
                if (activity.preferences.isCallMaskingEnabled()) {
                    requestCallDriver();
                } else {
                    DialogUtils.openDialer(activity, phoneNumber);
                }
            } else {
                DialogUtils.showToast(
                        activity.getResources().getString(R.string.text_phone_not_available),
                        activity);
            }
        } else if (vId == R.id.ivSelectPayment) {
            showPaymentModeDialog();
        } else if (vId == R.id.tvSplitPayment) {
            openSplitPayment();
        } else if (vId == R.id.tvStartTripConfirmation) {
            showConfirmationCode();
        } else if (vId == R.id.ivBtnPromo) {
            // The promo button toggles: tag true removes the applied promo; otherwise the promo
            // list is fetched.
            if (this.promoView.getTag() != null &&
                    (Boolean) this.promoView.getTag()) {
                removePromoCode();
            } else {
                requestPromoList();
            }
        } else if (vId == R.id.ivTripTargetLocation) {
            // Allows following the driver again and animates the camera to frame the current route
            // points.
            cameraFollow = true;
            if (routePoints != null) {
                fitCameraToRoute(true, routePoints);
            }
        } else if (vId == R.id.btnTripCancel) {
            requestCancelReasons();
        } else if (vId == R.id.ivEtaShare) {
            if (canShareEta) {
                shareEta();
            }
        } else if (vId == R.id.tvDestinationAddress) {
            showDestinationDialog();
        } else if (vId == R.id.btnChat) {
            openChat();
        }
    }

    /**
     * The sound pool and the cancel listener are set up before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarIcon(null, null);
        initSoundPool();
        activity.setCancelTripListener(this);
        activity.locationHelper.checkLocationSetting(activity, 32, result ->
                onLocationSettingsSuccess(result), () -> onLocationSettingsFailure());
    }

    /**
     * Only inflates the layout and binds views; listeners, the map and the first load start in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container,
                false);
        driverNameView = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
        carNumberView = (TextView) view.findViewById(R.id.tvCarNumber);
        // Some fields hold views whose ids suggest other content: timeView binds tvCarModal,
        // distanceView binds tvLabelPlateNo and durationView binds tvLabelCarId.
        timeView = (TextView) view.findViewById(R.id.tvCarModal);
        callDriverView = (ImageView) view.findViewById(R.id.btnCallDriver);
        driverPhotoView = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) view.findViewById(R.id.tripMapView);
        cardLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
        cashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
        distanceView = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelPlateNo);
        durationView = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelCarId);
        cardButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
        cashButton = (ImageButton) view.findViewById(R.id.ivBtnCash);
        paymentFab = (FloatingActionButton) view.findViewById(R.id.ivSelectPayment);
        paymentLabel = (TextView) view.findViewById(R.id.tvSelectPayment);
        paymentFrame = (FrameLayout) view.findViewById(R.id.llSelectPayment);
        promoView = (TextView) view.findViewById(R.id.ivBtnPromo);
        targetFab = (FloatingActionButton) view.findViewById(R.id.ivTripTargetLocation);
        tripNumberView = (TextView) view.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
        carTimeDetailLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValueView = (TextView) view.findViewById(R.id.tvWaitTimeValue);
        shareEtaView = (ImageView) view.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = (ImageView) view.findViewById(R.id.ivDriverCar);
        cancelButton = (Button) view.findViewById(R.id.btnTripCancel);
        pickupAddressView = (TextView) view.findViewById(R.id.tvPickupAddress);
        destinationAddressView = (TextView) view.findViewById(R.id.tvDestinationAddress);
        chatView = (ImageView) view.findViewById(R.id.btnChat);
        messageBadge = (ImageView) view
                .findViewById(R.id.ivHaveMessage);
        ratingView = (TextView) view.findViewById(R.id.tvRatting);
        tripStopsLayout = (LinearLayout) view.findViewById(R.id.llTripStops);
        splitPaymentView = (TextView) view.findViewById(R.id.tvSplitPayment);
        startConfirmationView = (TextView) view.findViewById(R.id.tvStartTripConfirmation);
        cardDetailsView = (MyFontTextViewMedium) view.findViewById(R.id.tvCardDetails);
        driverDetailsLayout = (LinearLayout) view.findViewById(R.id.llDriverDetails);
        return view;
    }

    /**
     * The status dialog is closed before release, because its dismissal calls stopSound on the
     * pool.
     */
    @Override
    public void onDestroy() {
        dismissMessageDialog();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Clears the map and destroys the map view, dropping the reference once it is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    /**
     * MapView needs each lifecycle call from its host; pause, resume and state saving are
     * forwarded in the three methods that follow.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Connects the socket, reloads the status and clears the trip notification. It then attaches
     * the chat, socket and broadcast listeners, which onStop removes.
     */
    @Override
    public void onStart() {
        super.onStart();
        SocketHelper.getInstance().connect();
        loadTripDetails();
        activity.preferences.setTripNotificationShown(false);
        activity.clearTripNotification();
        if (chatReference != null) {
            chatReference.addValueEventListener(this);
        }
        activity.setTripSocketListener(this);
        broadcastManager.registerReceiver(tripReceiver, tripIntentFilter);
    }

    /**
     * Timers stop so that they do not tick while the fragment is stopped. handleProviderStatus
     * starts them again on a later status reply.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
        broadcastManager.unregisterReceiver(tripReceiver);
        if (chatReference != null) {
            chatReference.removeEventListener(this);
        }
        activity.setTripSocketListener(null);
        stopTotalTimer();
    }

    /**
     * mapView.onCreate must run before getMapAsync. routePoints is created before any marker
     * update can use it, and initReceiver runs before onStart registers the receiver. The progress
     * dialog shown here is hidden by the first status reply.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarBackground(false, R.color.color_white, 0);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        DialogUtils.showProgressDialog(activity);
        paymentFrame.setVisibility(View.VISIBLE);
        paymentFab.setOnClickListener(this);
        subscribeToUpdates();
        cancelButton.setText(activity.getResources().getString(R.string.text_cancel_trip));
        cancelButton.setOnClickListener(this);
        callDriverView.setOnClickListener(this);
        shareEtaView.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        targetFab.setOnClickListener(this);
        destinationAddressView.setOnClickListener(this);
        splitPaymentView.setOnClickListener(this);
        startConfirmationView.setOnClickListener(this);
        driverDetailsLayout.setOnClickListener(null);
        routePoints = new ArrayList<>();
        splitPaymentView.setVisibility(activity.preferences.isSplitPaymentEnabled() ? View.VISIBLE : View.GONE);
        startConfirmationView.setVisibility(View.GONE);
        setupPaymentSpinner();
        // setOnClickListener above makes the destination clickable. This call turns clickability
        // off again until a status reply reports a fare that is not fixed.
        setDestinationClickable(true);
        loadChatReference();
        setupPathPolyline();
        initReceiver();


    }

    /**
     * Requests a Directions route only when both ends are known and drawPath is true. The route is
     * drawn, and at status 4 or 6 the raw JSON is saved so that fetchTripPath can redraw it later.
     */
    public void fetchGoogleDirection(final LatLng currentLatLng, final LatLng endLatLng, boolean drawPath) {
        if (currentLatLng != null && drawPath & endLatLng != null) {
            final String origin = currentLatLng.latitude + "," + currentLatLng.longitude;
            final String dest = endLatLng.latitude + "," + endLatLng
                    .longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origin", origin);
            params.put("destination", dest);
            params.put("key", activity.preferences.getGoogleServerKey());
            Call<ResponseBody> call = ApiClient.getClient(ApiUrls.GOOGLE_BASE_URL).create(ApiService.class)
                    .getGoogleDirection(params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.logError(TAG, t);
                    DialogUtils.showHttpErrorToast(getActivity(), Toast.LENGTH_SHORT, t.getMessage());
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        try {
                            // The body is read as a string once, so the same text can be both
                            // parsed and saved.
                            String json = Objects.requireNonNull(response.body()).string();
                            GoogleDirectionResponse googleDirection = ApiClient.getGson()
                                    .fromJson(json, GoogleDirectionResponse.class);
                            drawRoute(googleDirection);
                            // The status is read from the CurrentTrip singleton at reply time, not
                            // from when the request was sent.
                            if (CurrentTrip.getInstance().getIsProviderStatus() == 4 || CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                                saveRouteToServer(json);
                            }
                        } catch (Exception e) {
                            AppLogger.logError(TAG, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops only the stream this class started and clears the playing flag so that a new clip can
     * play.
     */
    public void stopSound() {
        if (soundPlaying) {
            soundPool.stop(streamId);
            soundPlaying = false;
        }
    }

    /**
     * Counts down in the dialog message and sends the location automatically when the countdown
     * ends. Send sends at once; Cancel stops the countdown without sending.
     */
    public void showSosDialog(int seconds) {
        if (!activity.isFinishing()) {

            // Each tick shows the whole seconds left, millisUntilFinished divided by 1000 and
            // truncated.
            final CountDownTimer countDownTimer = new CountDownTimer(1000L * seconds,
                    1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long second = millisUntilFinished / 1000L;
                    sosDialog.updateMessage(String.valueOf(second));
                }

                @Override
                public void onFinish() {
                    sosDialog.dismiss();
                    requestCurrentLocation();
                }
            };

            sosDialog = new TwoButtonDialog(activity,
                    activity.getResources().getString(R.string.text_sos), "",
                    activity.getResources().getString(R.string.text_send),
                    activity.getResources().getString(R.string.text_cancel)) {
                @Override
                public void onNegativeClick() {
                    countDownTimer.cancel();
                    dismiss();
                }

                @Override
                public void onPositiveClick() {
                    countDownTimer.cancel();
                    dismiss();
                    requestCurrentLocation();
                }
            };
            // The countdown text is enlarged to the button text size.
            MyFontTextView tvDialogMessage = (MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage);
            tvDialogMessage.setTextSize(activity.getResources()
                    .getDimension(R.dimen.button_txt_size));
            sosDialog.show();
            countDownTimer.start();
        }
    }

    /**
     * Plays the arrival clip once at full volume with no loop, only after loading and when the
     * preference allows it. streamId keeps the stream for stopSound.
     */
    public void playArrivedSound() {
        if (soundLoaded) {
            if (!soundPlaying && activity.preferences.isProviderAcceptOrArrivedSound()) {
                streamId = soundPool.play(arrivedSoundId, 1, 1, 1, 0, 1);
                soundPlaying = true;
            }
        }
    }

    /**
     * Same as the arrival sound, but with the bulletin clip and the push-sound preference.
     */
    public void playBulletinSound() {
        if (soundLoaded) {
            if (!soundPlaying && activity.preferences.isPushNotificationSound()) {
                streamId = soundPool.play(bulletinSoundId, 1, 1, 1, 0, 1);
                soundPlaying = true;
            }
        }
    }

    /**
     * With the rating flag at 1 the trip is closed at once. Otherwise the feedback screen opens,
     * but only while the fragment is resumed.
     */
    private void onTripCompleted() {
        dismissMessageDialog();
        dismissConfirmationDialog();
        if (activity.currentTrip.getIsProviderRated() == 1) {
            clearTripState();
        } else if (isAdded() && Lifecycle.State.RESUMED ==
                getLifecycle().getCurrentState()) {
            activity.openFeedbackFragment();
        }
    }

    /**
     * Sets tripStatus to 6, shows the confirmation-code button when the trip requires OTP
     * verification, and announces the arrival with a sound.
     */
    private void onDriverArrived() {
        tripStatus = 6;
        startConfirmationView.setVisibility(
                tripResponse.getTrip().isOtpVerification() ? View.VISIBLE : View.GONE);
        showStatusMessage(activity.getResources().getString(R.string.text_driver_arrvied));

        playArrivedSound();
        // The planned route is loaded only when the trip has a destination address.
        if (!(TextUtils
                .isEmpty(tripResponse.getTrip().getDestinationAddress()))) {
            fetchTripPath();
        }

        dismissCancelDialog();
        dismissConfirmationDialog();
    }

    /**
     * Fixed-rate trips cannot change their destination, so the address view stops taking taps.
     */
    private void setDestinationClickable(boolean fixedRate) {
        destinationAddressView.setClickable(!fixedRate);
    }

    /**
     * Sets tripStatus to 4, hides the confirmation button and announces that the driver has
     * started, with the bulletin sound.
     */
    private void onDriverStarted() {
        tripStatus = 4;
        startConfirmationView.setVisibility(View.GONE);
        showStatusMessage(activity.getResources().getString(R.string.text_driver_started));
        playBulletinSound();
        dismissCancelDialog();
        dismissConfirmationDialog();
    }

    /**
     * Used only after cameraFollow has been cleared. It pans to the driver with the new bearing
     * over 3 s, keeping the current zoom and tilt. Whether the pan finishes or is interrupted, the
     * driver's position is added to the travelled path 3 s later.
     */
    private void animateCameraToDriver(final LatLng latLng, final float bearing) {
        if (latLng != null && googleMap != null && !cameraFollow) {
            CameraPosition currentPlace = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(bearing).target(latLng).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    new Handler().postDelayed(this::refreshPathAfterFinish, 3000);
                }

                private void refreshPathAfterFinish() {
                    updatePathPolyline(providerLatLng);
                }

                @Override
                public void onCancel() {
                    new Handler().postDelayed(this::refreshPathAfterCancel, 3000);
                }

                private void refreshPathAfterCancel() {
                    updatePathPolyline(providerLatLng);
                }
            });
        }
    }

    /**
     * Sets tripStatus to 9, hides the cancel button, replaces the action button with SOS, resets
     * distance to 0 and loads the route and travelled path.
     */
    private void onTripInProgress() {
        stopWaitTimer();
        // The sound is stopped before playBulletinSound below, because the play methods refuse
        // while soundPlaying is set.
        stopSound();
        tripStatus = 9;

        startConfirmationView.setVisibility(View.GONE);
        carTimeDetailLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        activity.setActionButton(getResources().getString(R.string.text_sos), this::onSosClick);
        activity.actionButton.setBackground(
                ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.selector_round_rect_shape_blue, null)
        );

        activity.actionButton.setTextColor(activity.getResources().getColor(R.color.color_white));
        // The width is set in raw pixels, not dp.
        activity.actionButton.getLayoutParams().width = 180;
        showStatusMessage(activity.getResources().getString(R.string.text_trip_started));
        playBulletinSound();
        durationView.setText(activity.getResources().getString(R.string.text_total_time));
        distanceView.setText(activity.getResources().getString(R.string.text_total_distance));
        showDistance(0);
        fetchTripPath();
        dismissCancelDialog();
        dismissConfirmationDialog();
    }

    /**
     * Recenters once at zoom 17 with the given bearing, only while cameraFollow is set.
     */
    private void moveCamera(final float bearing, final LatLng providerLatLng) {
        if (providerLatLng != null && cameraFollow) {
            if (googleMap != null) {
                CameraPosition currentPlace = CameraPosition.builder(googleMap.getCameraPosition())
                        .bearing(bearing).target(providerLatLng).zoom(17f).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 3000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        cameraFollow = false;
                    }

                    @Override
                    public void onCancel() {
                        cameraFollow = false;
                    }
                });
                // Cleared as soon as the animation starts, so later marker updates switch to
                // animateCameraToDriver until something sets cameraFollow again.
                cameraFollow = false;
            }
        }
    }

    /**
     * Also writes the mode to the current trip, 0 for card and 1 for cash, so callers change trip
     * state, not just the view.
     */
    private void setPaymentModeView(boolean isCard) {

        if (isCard) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            paymentLabel.setText(activity.getResources().getString(R.string.text_card));
            activity.currentTrip.setPaymentMode(0);
        } else {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            paymentLabel.setText(activity.getResources().getString(R.string.text_cash));
            activity.currentTrip.setPaymentMode(1);
        }
    }

    /**
     * The badge shows when any chat message of type 11 is unread; the scan stops at the first
     * match and skips null values.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean hasUnreadMessage = false;
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
            Message message = ds.getValue(Message.class);
            if (message != null) {
                if (!message.isIs_read() && message.getType()
                        == 11) {
                    hasUnreadMessage = true;
                    break;
                }
            }
        }
        messageBadge.setVisibility(hasUnreadMessage ? View.VISIBLE : View.GONE);
    }

}
