/*
 * Shows the user's scheduled trips and, above them, a card for the ongoing trip built from the
 * inherited currentTrip. loadScheduledTrips fills the trips list and creates an adapter whose
 * callbacks record selectedPosition. Tapping cancel fetches cancellation reasons and shows them in
 * a CancelReasonDialog. The reason picked there goes to cancelTrip, whose success callback removes
 * the row at selectedPosition. Tapping detail opens BookingDetailActivity with the Trip attached.
 * The empty-state text and the list swap visibility through setTripsVisible.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.CancelReasonDialog;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import app.adapter.BookingTripAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingActivity extends BaseActivity {

    private RecyclerView tripsRecycler;
    private CardView ongoingTripCard;
    private MyFontTextView ongoingTripName, ongoingTripAddress, ongoingTripStatus;
    private MyTitleFontTextView noItemText;
    /**
     * Raw list of Trip items shared with tripsAdapter. It is created in onCreate before the first
     * load, and the adapter callbacks cast its entries to Trip and Parcelable.
     */
    private ArrayList trips;
    /**
     * Set by both adapter callbacks and read in cancelTrip's response, so the row removed is
     * whichever was selected last when the reply arrives.
     */
    private int selectedPosition;
    /**
     * At most one reason dialog at a time. dismissReasonDialog resets this field to null so the
     * next cancel builds a fresh dialog.
     */
    private CancelReasonDialog reasonDialog;
    private BookingTripAdapter tripsAdapter;

    /**
     * The trip is cancelled on the server by tripId, but the local row is removed by
     * selectedPosition, not by matching the id. When the last row goes, the list is swapped for
     * the empty-state text.
     */
    private void cancelTrip(String tripId, String reason) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("cancel_reason", reason);
            jsonObject.put("token", preferences.getSessionToken());
            ApiClient.getClient().create(ApiService.class)
                    .cancelTripRequest(ApiClient
                            .makeJSONRequestBody(jsonObject)).enqueue(
                    new Callback<CancelTripResponse>() {
                        @Override
                        public void onFailure(Call<CancelTripResponse> call,
                                              Throwable t) {
                            AppLogger.logError(BookingActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(BookingActivity.this,
                                    0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<CancelTripResponse> call,
                                               Response<CancelTripResponse> response) {
                            if (parseContent.isSuccessful(response)) {
                                DialogUtils.hideProgressDialog();
                                if (response.body().isSuccess()) {
                                    trips.remove(selectedPosition);
                                    tripsAdapter.notifyDataSetChanged();
                                    if (trips.isEmpty()) {
                                        setTripsVisible(false);
                                    }
                                } else {
                                    DialogUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            BookingActivity.this
                                    );
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("BookingActivity", e);
        }
    }

    /**
     * Dismisses and clears the field only while the dialog is showing; a dialog that is already
     * hidden keeps its reference.
     */
    private void dismissReasonDialog() {
        if (reasonDialog != null && reasonDialog.isShowing()) {
            reasonDialog.dismiss();
            reasonDialog = null;
        }
    }

    /**
     * Sends the stored user id under the provider_id key, along with user_type 1 and the language
     * code. tripId is not sent; it is only carried through to showCancelReasons. A non-success
     * reply still opens the dialog, with an empty reason list, and shows the error toast.
     */
    private void fetchCancellationReasons(String tripId) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("provider_id", preferences.getUserId());
            jsonObject.put("user_type", 1);
            jsonObject.put("lang", preferences.getLanguageCode());
            ApiClient.getClient().create(ApiService.class)
                    .getCancellationReasons(ApiClient
                            .makeJSONRequestBody(jsonObject)).enqueue(
                    new Callback<CancellationReasonResponse>() {

                        @Override
                        public void onFailure(Call<CancellationReasonResponse> call,
                                              Throwable t) {
                            AppLogger.logError(tag, t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(BookingActivity.this, 0,
                                    t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<CancellationReasonResponse> call,
                                               Response<CancellationReasonResponse> response) {
                            DialogUtils.hideProgressDialog();
                            if (parseContent.isSuccessful(response)) {
                                // requireNonNull throws if the parsed body is null, rather than
                                // letting a later call fail.
                                if (Objects.requireNonNull(response.body()).isSuccess()) {
                                    showCancelReasons(response.body().getReasons(), tripId);
                                } else {
                                    ArrayList cancellation =
                                            new ArrayList<>();
                                    showCancelReasons(cancellation, tripId);
                                    DialogUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            BookingActivity.this
                                    );
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches Exception rather than only JSONException, so any failure while building or
            // enqueueing the request is just logged.
            AppLogger.logError(tag, e);
        }
    }

    /**
     * A successful reply appends to trips and builds a new adapter each time. A non-success reply
     * shows the empty-state text. The progress dialog is hidden only inside the isSuccessful
     * branch.
     */
    private void loadScheduledTrips() {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            ApiClient.getClient().create(ApiService.class)
                    .getScheduledTrips(ApiClient
                            .makeJSONRequestBody(jsonObject)).enqueue(
                    new Callback<SchedulesTripResponse>() {

                        @Override
                        public void onFailure(Call<SchedulesTripResponse> call,
                                              Throwable t) {
                            AppLogger.logError(BookingActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(BookingActivity.this,
                                    0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<SchedulesTripResponse> call,
                                               Response<SchedulesTripResponse> response) {
                            if (parseContent.isSuccessful(response)) {
                                DialogUtils.hideProgressDialog();
                                if (response.body().isSuccess()) {
                                    trips.addAll(response.body().getScheduledTrips());
                                    // The anonymous adapter closes over trips and this activity,
                                    // so its row callbacks can update selectedPosition and start
                                    // requests or screens.
                                    tripsAdapter = new BookingTripAdapter(trips) {

                                        @Override
                                        public void onCancel(int position) {
                                            selectedPosition = position;
                                            fetchCancellationReasons(
                                                    ((Trip) trips.get(position)).getId());
                                        }

                                        @Override
                                        public void onDetail(int position) {
                                            selectedPosition = position;
                                            Intent intent = new Intent(
                                                    BookingActivity.this, BookingDetailActivity.class
                                            );
                                            // The whole Trip object is attached as a Parcelable
                                            // under "trip_id". Any list entry that is not
                                            // Parcelable would throw ClassCastException here.
                                            intent.putExtra("trip_id", (Parcelable)
                                                    trips.get(position));
                                            startActivity(intent);
                                        }
                                    };
                                    tripsRecycler.setAdapter(tripsAdapter);
                                    setTripsVisible(true);
                                } else {
                                    setTripsVisible(false);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("BookingActivity", e);
        }
    }

    /**
     * The guard stops a second dialog from opening while one is visible. isFinishing prevents
     * showing the dialog on an activity that is closing, since its window may already be gone.
     */
    private void showCancelReasons(List reasonList, final String tripId) {
        if (reasonDialog == null || !reasonDialog.isShowing()) {
            reasonDialog = new CancelReasonDialog(this, reasonList, null) {
                @Override
                public void onReasonSelected(String reason) {
                    // cancelTrip only enqueues the request, so the dialog is closed right away
                    // rather than after the server replies.
                    cancelTrip(tripId, reason);
                    dismissReasonDialog();
                }

                @Override
                public void onCloseClick() {
                    dismissReasonDialog();
                }
            };
            if (!isFinishing()) {
                reasonDialog.show();
            }
        }
    }

    /**
     * Maps the provider status code to a text resource: for example 4 shows text_driver_arrvied
     * and 9 shows text_trip_completed. Codes other than 1, 2, 4, 6 and 9 leave the label as it
     * was.
     */
    private void showProviderStatus(int selectedProviderStatus) {
        switch (selectedProviderStatus) {
            case 1:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_accepted));
                break;
            case 2:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_started));
                break;
            case 4:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_arrvied));
                break;
            case 6:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_started));
                break;
            case 9:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_completed));
                break;
        }


    }

    /**
     * The list and the empty-state text are always opposite: one is VISIBLE and the other GONE.
     */
    private void setTripsVisible(boolean isVisible) {
        if (isVisible) {
            tripsRecycler.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        } else {
            tripsRecycler.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the ongoing-trip label and card together.
     */
    private void setOngoingTripVisible(boolean isVisible) {
        if (isVisible) {
            ongoingTripName.setVisibility(View.VISIBLE);
            ongoingTripCard.setVisibility(View.VISIBLE);
        } else {
            ongoingTripName.setVisibility(View.GONE);
            ongoingTripCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkChanged(boolean loading) {
        // true dismisses the no-internet dialog, false shows it.
        if (loading) {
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

    /**
     * super finishes the activity first; the slide animation then replaces the default exit
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Only the ongoing-trip card is given this listener, and tapping it just leaves the screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cvOngoingTrip) {
            onBackPressed();
        }
    }

    /**
     * trips must exist before loadScheduledTrips runs, because the callback appends to it.
     * setTripsVisible(false) runs right after the enqueue, but Retrofit delivers its callbacks
     * later on the main thread. So the empty state shows first and a successful load then switches
     * to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_my_booking));
        tripsRecycler = findViewById(R.id.rcvBooking);
        ongoingTripCard = findViewById(R.id.cvOngoingTrip);
        ongoingTripCard.setOnClickListener(this);
        ongoingTripName = findViewById(R.id.tvOngoingTrip);
        ongoingTripAddress = findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatus = findViewById(R.id.tvOngoingTripStatus);
        ongoingTripName = findViewById(R.id.tvOngoingTrip);
        noItemText = findViewById(R.id.tvNoItemBooking);
        trips = new ArrayList<>();
        tripsRecycler.setLayoutManager(new LinearLayoutManager(this));
        loadScheduledTrips();
        setTripsVisible(false);
        // The ongoing card is shown only for a trip that a provider accepted and that has neither
        // ended nor been cancelled. Its source address and mapped status text are filled in.
        if (currentTrip.getIsProviderAccepted() == 1
                && currentTrip.getIsTripEnd() == 0
                && currentTrip.getIsTripCanceled() == 0) {
            setOngoingTripVisible(true);
            int selectedProviderStatus = currentTrip.getIsProviderStatus();
            ongoingTripAddress.setText(currentTrip.getSrcAddress());
            showProviderStatus(selectedProviderStatus);
        } else {
            setOngoingTripVisible(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trip and network listeners are registered on every resume so that this activity receives
        // those callbacks while it is in the foreground.
        setTripListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onToolbarAction() {
        // The toolbar action shares back's slide-out animation.
        onBackPressed();
    }
}
