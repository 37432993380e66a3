/*
 * Shows the details of one past trip. It fetches the trip from the server, then fills in the cost,
 * addresses, stops, time, distance, date and driver, draws the recorded path and pins on a map,
 * and offers a rating dialog and an invoice dialog. Control runs in a fixed order: onCreate binds
 * the views and asks for the map, onMapReady stores it, and setUpMap starts loadTripDetails. The
 * response callback then sets trip, cityType and currencyFormat before it calls
 * populateTripDetails, showDriverInfo and drawTripRoute. The invoice dialog reads these same
 * fields later.
 */
package com.jalnoria.eber;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InvoiceAdapter;
import app.adapter.SplitPaymentAdapter;

import utils.AppLogger;
import utils.ApiUrls;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.TripStopAddresses;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripHistoryDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady. Marker and camera code runs only from the trip response, and
     * that request is started from setUpMap after this field is set.
     */
    private GoogleMap googleMap;
    private CustomEventMapView mapView;
    private TextView tripTimeText, dateText, costText, tripDistanceText, sourceAddressText,
            destinationAddressText, driverNameText, tripNumberText, driverNameDialogText, createTimeText;
    private Dialog feedbackDialog;
    private MyFontEdittextView reviewEditText;
    private MyFontButton submitButton;
    /**
     * Created on the first call to showRouteMarkers and moved on later calls, so these two pins
     * are never duplicated. Stop pins are not kept here and are added again on every call.
     */
    private Marker sourceMarker, destinationMarker;
    private RatingBar ratingBar;
    private ImageView fullScreenButton, driverPhotoView;
    private LinearLayout rateLayout, detailsLayout, fromToLayout, timeAndDistanceLayout,stopsContainer;
    /**
     * Read from the intent extras in onCreate. If there are no extras, both stay null.
     */
    private String tripId, distanceUnit;
    /**
     * Points the camera must fit: the source, the destination, then each stop that has a location.
     * showRouteMarkers clears the list each time it runs.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Rebuilt by createRoutePolyline in populateTripDetails, filled with recorded points by
     * drawTripRoute, and handed to the map by fitBounds.
     */
    private PolylineOptions routePolyline;
    /**
     * Set from the response before populateTripDetails runs. showRouteMarkers reads its actual
     * stop list, and showInvoiceDialog fills the invoice only when this is non-null.
     */
    private Trip trip;
    private FrameLayout mapFrameLayout;
    /**
     * Receives the x and y screen position of the map frame from getLocationOnScreen in onCreate.
     */
    private final int[] mapLocationOnScreen = new int[2];
    /**
     * Static, so it is shared by every instance of this activity. resetBusyFlag clears it each
     * time the map camera goes idle.
     */
    private static boolean isBusy;
    /**
     * The trip service from the response. The invoice uses it for the minimum-fare line and the
     * invoice items, and the invoice is filled only when it is non-null.
     */
    private CityType cityType;
    /**
     * Built from the trip's currency code in the response callback, before populateTripDetails
     * formats the total with it.
     */
    private NumberFormat currencyFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_trip_history_detail));
        // getInt returns 0 when the "unit" key is absent. DialogUtils.getDistanceUnit turns that
        // int into the label printed after distances.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripId = extras.getString("trip_id");
            distanceUnit = DialogUtils.getDistanceUnit(this, extras.getInt("unit"));
        }
        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        // Map setup is deferred. onMapReady is called back later, and all drawing and the trip
        // request wait for it.
        mapView.getMapAsync(this);
        timeAndDistanceLayout = findViewById(R.id.llTimeAndDistance);
        costText = findViewById(R.id.tvHistoryDetailCost);
        destinationAddressText = findViewById(R.id.tvFareDest);
        tripTimeText = findViewById(R.id.tvHistoryDetailTripTime);
        tripDistanceText = findViewById(R.id.tvHistoryDetailDistance);
        createTimeText = findViewById(R.id.tvHistoryTripCreateTime);
        sourceAddressText = findViewById(R.id.tvFareSrc);
        dateText = findViewById(R.id.tvHistoryDetailDate);
        driverNameText = findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);
        detailsLayout = findViewById(R.id.llDetails);
        fromToLayout = findViewById(R.id.llFromAndTo);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        // The activity is the click listener for the full-screen icon, the rate row and the trip
        // number. onClick tells them apart by view id.
        fullScreenButton.setOnClickListener(this);

        routePoints = new ArrayList<>();
        rateLayout.setOnClickListener(this);
        tripNumberText.setOnClickListener(this);
        // MapView needs its host's lifecycle forwarded. This call, onResume, onPause and onDestroy
        // pass the matching events to it.
        mapView.onCreate(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapLocationOnScreen);
        stopsContainer = findViewById(R.id.llTripStops);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume so that onNetworkChanged receives connectivity changes
        // while the screen is visible.
        setTripListener(this);
        setNetworkListener(this);
        mapView.onResume();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The submit button id exists only inside the feedback dialog, so
        // ratingBar is always bound by the time that branch runs.
        int id = view.getId();
        if (id == R.id.llHistoryRate) {
            showFeedbackDialog();
        } else if (id == R.id.btnDialogSubmitFeedback) {
            // A rating of 0 means no star was picked. The request is refused with a toast, so the
            // server never receives a zero rating.
            if (ratingBar.getRating() != 0) {
                submitFeedback();
            } else {
                DialogUtils.showToast(getResources().getString(R.string.msg_give_ratting),
                        this);
            }
        } else if (id == R.id.ivFullScreen) {
            toggleDetailsVisibility();
        }
    }

    /**
     * Places the source, destination and stop pins, collects their positions in routePoints, and
     * ends in fitBounds, which moves the camera and adds the route line.
     */
    private void showRouteMarkers(LatLng sourceLatLng, LatLng destLatLng) {
        routePoints.clear();
        if (sourceLatLng != null) {
            if (sourceMarker == null) {
                // The source pin drawable is converted to a bitmap and passed with the source pin
                // color to tintBitmap. The result becomes the marker icon.
                Bitmap markerBitmap = tintBitmap(
                        DialogUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_source_pin, null)),
                        getResources().getColor(R.color.color_source_pin)
                );

                sourceMarker = googleMap.addMarker(new MarkerOptions()
                        .position(sourceLatLng)
                        .title(getResources().getString(R.string.text_from))
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                        .anchor(0.5f, 0.5f));
            } else {
                sourceMarker.setPosition(sourceLatLng);
            }
            // Only non-null ends are added, so a null source leaves just the destination and the
            // stops to fit.
            routePoints.add(sourceLatLng);
        }

        if (destLatLng != null) {
            if (destinationMarker == null) {
                Bitmap markerBitmap = tintBitmap(
                        DialogUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_dest_pin, null)),
                        getResources().getColor(R.color.color_destination_pin)
                );

                destinationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(destLatLng)
                        .title(getResources().getString(R.string.text_to))
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                        .anchor(0.5f, 0.5f));
            } else {
                destinationMarker.setPosition(destLatLng);
            }
            routePoints.add(destLatLng);
        }

        // Uses the trip's actual stop list for the map. This is a different list from
        // getTripStopAddresses, which populateTripDetails uses for the text rows.
        if (!trip.getActualTripStopAddress().isEmpty()){
            for (TripStopAddresses tripStopAddresses : trip.getActualTripStopAddress()){
                BitmapDescriptor iconDest =
                        BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromVector(this,R.drawable.ic_dot_pin));

                // Stops with an empty location are skipped. Index 0 is read as latitude and index
                // 1 as longitude, matching the LatLng constructor.
                if (!tripStopAddresses.getLocation().isEmpty()){

                    LatLng latLng = new LatLng(tripStopAddresses.getLocation().get(0),tripStopAddresses.getLocation().get(1));
                    googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(getResources().getString(R.string.text_destination))
                            .icon(iconDest)
                            .anchor(0.5f, 0.5f));

                    routePoints.add(latLng);
                }
            }
        }

        // With the source, the destination and two located stops, four points are fitted.
        fitBounds(routePoints);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * When the list is empty, the camera is not moved and the polyline is not added.
     */
    private void fitBounds(ArrayList<LatLng> routePoints) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int routePointsSize = routePoints.size();
        if (routePointsSize > 0) {
            for (int latLngPoint = 0; latLngPoint < routePointsSize; latLngPoint++) {
                bounds.include(routePoints.get(latLngPoint));
            }
            // The bounds are the smallest box holding every point, with 180 pixels of padding on
            // each side so the pins are not at the map edge.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), 180);
            googleMap.moveCamera(cu);
            addRoutePolyline();
        }
    }

    /**
     * The local trip comes from the same response as the field, so it is the same object the
     * callback just stored.
     */
    private void populateTripDetails(TripHistoryDetailResponse tripHistoryDetailResponse) {
        Trip trip = tripHistoryDetailResponse.getTrip();
        // Fresh polyline options are made on every populate. drawTripRoute, which runs right after
        // in the callback, fills them.
        createRoutePolyline();

        costText.setText(currencyFormat.format(trip.getTotal()));
        destinationAddressText.setText(trip.getDestinationAddress());
        sourceAddressText.setText(trip.getSourceAddress());
        // One stop row is inflated per stop. The autocomplete field is disabled and its background
        // removed so it reads as a plain label, and its clear icon is hidden.
        if (!trip.getTripStopAddresses().isEmpty()){
            // Both branches empty the container first, so a second populate never stacks duplicate
            // rows.
            stopsContainer.removeAllViews();
            for (int i = 0; i < trip.getTripStopAddresses().size(); i++) {
                TripStopAddresses tripStopAddresses = trip.getTripStopAddresses().get(i);

                View v = LayoutInflater.from(this).inflate(R.layout.layout_trip_stop,stopsContainer,false);
                MyFontAutocompleteView atStop = v.findViewById(R.id.acStopLocation);
                atStop.setText(tripStopAddresses.getAddress());
                atStop.setBackground(null);
                atStop.setEnabled(false);
                ImageView ivStopIndicator = v.findViewById(R.id.ivClearStopTextMap);
                ivStopIndicator.setVisibility(View.GONE);

                // setPadding takes left, top, right, bottom. This gives 0 on the left,
                // activity_margin_register above and below, and activity_horizontal_margin_extra
                // on the right.
                atStop.setPadding(0,getResources()
                        .getDimensionPixelOffset(R.dimen.activity_margin_register),
                        getResources()
                                .getDimensionPixelOffset(R.dimen.activity_horizontal_margin_extra),
                        getResources()
                                .getDimensionPixelOffset(R.dimen.activity_margin_register)
                );

                stopsContainer.addView(v);
            }

        }else {
            stopsContainer.removeAllViews();
        }

        tripTimeText.setText(String.format("%s %s", parseContent.decimalFormat.format(trip.getTotalTime()),
                getResources().getString(R.string.text_unit_mins)));
        tripDistanceText.setText(String.format("%s %s", parseContent.decimalFormat.format(trip.getTotalDistance()), distanceUnit));
        // Defaults to the current moment. If the user create time fails to parse, the time and
        // date labels show now instead of staying blank.
        Date createDate = new Date();
        try {
            createDate = parseContent.webFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLogger.logError(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeText.setText(parseContent.timeFormat.format(createDate));
        // The date is passed as a formatted string because setDateLabel compares it with today and
        // yesterday in that same format.
        setDateLabel(parseContent.dateFormat.format(createDate));
        tripNumberText.setText(String.format("%s%s", getResources().getString(R.string.text_trip_id), trip.getUniqueId()));
        // The rate row appears only for trips whose provider is not yet rated and which were not
        // cancelled.
        if (trip.getIsProviderRated() == 0 && trip.getIsTripCancelled() == 0) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        // A completed trip takes precedence. A trip that is not completed but carries a
        // cancellation fee gets the same invoice button. With neither, no action button is set
        // here.
        if (trip.getIsTripCompleted() == 1) {
            setActionButton(getResources().getString(R.string.text_invoice), this::onInvoiceClick);
        } else if (trip.getIsCancellationFee() == 1) {
            setActionButton(getResources().getString(R.string.text_invoice), this::onCancellationInvoiceClick);
        }
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    /**
     * Equality is tested on formatted strings, so two moments count as the same day whenever
     * dateFormat prints them the same. Any other date is parsed back, its day number is taken with
     * dayFormat, and DialogUtils.getDayWithSuffix result is joined with the month and year text.
     */
    private void setDateLabel(String dateReceive) {
        Date todayDate = new Date();
        if (dateReceive.equals(parseContent.dateFormat.format(todayDate))) {
            dateText.setText(getResources().getString(R.string.text_today));
        } else if (dateReceive.equals(getYesterdayDate())) {
            dateText.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                Date dateReceiveFormat = parseContent.dateFormat.parse(dateReceive);
                int day = Integer.parseInt(parseContent.dayFormat.format(dateReceiveFormat));
                String dayWithSuffix = DialogUtils.getDayWithSuffix(day);
                dateText.setText(String.format("%s %s", dayWithSuffix,
                        parseContent.monthYearFormat.format(dateReceiveFormat)));
            } catch (ParseException e) {
                // On a parse failure, dateText keeps whatever it showed before.
                AppLogger.logError("HistoryDetailActivity", e);
            }
        }
    }

    /**
     * Each recorded location is a list read as latitude at index 0 and longitude at index 1, added
     * to the polyline in order. A null list skips the path, but the pins are still placed.
     */
    private void drawTripRoute(TripHistoryDetailResponse tripHistoryDetailResponse) {
        if (tripHistoryDetailResponse.getStartTripToEndTripLocations() != null) {
            List<List<Double>> startTripToEndTripLocations =
                    tripHistoryDetailResponse.getStartTripToEndTripLocations();

            for (int i = 0, size = startTripToEndTripLocations.size(); i < size; i++) {
                List<Double> latLngList = startTripToEndTripLocations.get(i);
                LatLng newLatLng = new LatLng(latLngList.get(0), latLngList.get(1));
                routePolyline.add(newLatLng);
            }
        }
        // The points must be in routePolyline before showRouteMarkers runs, because that call ends
        // in fitBounds, which hands routePolyline to the map. The source and destination lists
        // each need at least two entries.
        Trip trip = tripHistoryDetailResponse.getTrip();
        showRouteMarkers(new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1)),
                new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1)));
    }

    private void showDriverInfo(Provider provider) {
        driverNameText.setText(String.format("%s %s", provider.getFirstName(),
                provider.getLastName()));
        // The image URL is the base image URL plus the provider's picture path. Glide loads it at
        // 200 by 200, showing ic_user while loading and on error.
        Glide.with(this).load(ApiUrls.BASE_IMAGE_URL + provider.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .into(driverPhotoView);
    }

    private void setUpMap() {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // Returning true marks each marker click as consumed, so the map skips its default
        // handling of the tap.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            final boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        // A static method reference, so every camera idle clears the shared flag whatever instance
        // it belongs to.
        googleMap.setOnCameraIdleListener(TripHistoryDetailActivity::resetBusyFlag);
        // Starting the request here is what guarantees googleMap is set before the response draws
        // on it.
        loadTripDetails(tripId);
    }

    private void addRoutePolyline() {
        // Each call adds a new polyline to the map from the current options.
        googleMap.addPolyline(routePolyline);
    }

    /**
     * fromToLayout's visibility serves as the toggle state. All three panels are hidden or shown
     * together, giving the map the full screen or sharing it again.
     */
    private void toggleDetailsVisibility() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            timeAndDistanceLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
            timeAndDistanceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadTripDetails(String tripId) {
        // The progress dialog is hidden in both callbacks, whether the request fails or a response
        // arrives.
        DialogUtils.showProgressDialog(this);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("user_id", preferences.getUserId());
            jsonRequest.put("token", preferences.getSessionToken());
            jsonRequest.put("trip_id", tripId);

            // The request body is the JSON of user id, session token and trip id.
            ApiClient.getClient().create(ApiService.class)
                    .getTripHistoryDetail(ApiClient.makeJSONRequestBody(jsonRequest))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(TripHistoryDetailActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(TripHistoryDetailActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Two checks in turn: the HTTP response through parseContent, then the
                            // body's own success flag. If either fails, nothing is shown and only
                            // the progress dialog is hidden.
                            if (parseContent.isSuccessful(response)) {
                                if (((TripHistoryDetailResponse) response.body()).isSuccess()) {
                                    cityType = ((TripHistoryDetailResponse) response.body()).getTripService();
                                    trip = ((TripHistoryDetailResponse) response.body()).getTrip();
                                    // The fields are set before the three view calls because
                                    // populateTripDetails formats with currencyFormat and
                                    // showRouteMarkers reads the trip field.
                                    currencyFormat = appHelper.getCurrencyFormat(trip.getCurrencycode());
                                    populateTripDetails((TripHistoryDetailResponse) response.body());
                                    showDriverInfo(((TripHistoryDetailResponse) response.body()).getProvider());
                                    // Runs last because it fills the polyline that
                                    // populateTripDetails just created.
                                    drawTripRoute((TripHistoryDetailResponse) response.body());
                                }
                            }
                            DialogUtils.hideProgressDialog();
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError("HistoryDetailActivity", e);
        }
    }

    /**
     * Calendar.add rolls the month and year over, so on the 1st of March this gives the last day
     * of February.
     */
    private String getYesterdayDate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return parseContent.dateFormat.format(calendar.getTime());
    }

    /**
     * Sends the rating, the review text (which may be empty) and the session for this trip. The
     * rating is the RatingBar float, for example 4.0 for four stars.
     */
    private void submitFeedback() {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("user_id", preferences.getUserId());
            jsonRequest.put("trip_id", tripId);
            jsonRequest.put("review", reviewEditText.getText().toString());
            jsonRequest.put("rating", ratingBar.getRating());
            jsonRequest.put("token", preferences.getSessionToken());

            ApiClient.getClient().create(ApiService.class)
                    .rateProvider(ApiClient.makeJSONRequestBody(jsonRequest))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(TripHistoryDetailActivity.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(TripHistoryDetailActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // The feedback dialog is dismissed on any HTTP-successful response,
                            // whether the server accepted the rating or not. Only on acceptance is
                            // the rate row hidden, which stops a second rating from this screen.
                            DialogUtils.hideProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {

                                feedbackDialog.dismiss();
                                if (!((IsSuccessResponse) response.body()).isSuccess()) {

                                    DialogUtils.showErrorToast(((IsSuccessResponse) response.body())
                                            .getErrorCode(), TripHistoryDetailActivity.this);
                                } else {
                                    DialogUtils.showToast(getResources().
                                            getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                                    rateLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * Width is in pixels. The options stay empty until drawTripRoute adds points.
     */
    private void createRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        routePolyline.width(15.0f);
    }

    private void onInvoiceClick(View v) {
        showInvoiceDialog();
    }

    private void onCancellationInvoiceClick(View v) {
        showInvoiceDialog();
    }

    /**
     * Builds a new dialog from fragment_invoice on every click.
     */
    private void showInvoiceDialog() {
        int padding = getResources()
                .getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_invoice);

        ImageView ivPaymentImage =
                dialog.findViewById(R.id.ivPaymentImage);
        TextView pamentText = dialog.findViewById(R.id.tvPaymentWith);
        TextView tvInvoiceNumber = dialog.findViewById(R.id.tvInvoiceNumber);
        MyFontTextViewMedium tvInvoiceTripType = dialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView tvInvoiceMinFareApplied = dialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView tvInvoiceDistance = dialog.findViewById(R.id.tvInvoiceDistance);
        TextView tvInvoiceTripTime = dialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView recyclerViewInvoice = dialog.findViewById(R.id.rcvInvoice);
        RecyclerView rcvSplitPaymentUsers = dialog.findViewById(R.id.rcvSplitPaymentUsers);
        CardView cvInvoiceDetails = dialog.findViewById(R.id.cvInvoiceDetails);
        // The card gets rounded corners and an equal horizontal margin on all four sides.
        cvInvoiceDetails.setRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_address_padding));
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cvInvoiceDetails.getLayoutParams();
        mlp.setMargins(padding, padding, padding, padding);
        cvInvoiceDetails.requestLayout();

        recyclerViewInvoice.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewInvoice.setNestedScrollingEnabled(false);

        rcvSplitPaymentUsers.setLayoutManager(new LinearLayoutManager(this));
        rcvSplitPaymentUsers.setNestedScrollingEnabled(false);

        TextView tvInvoiceTotal = dialog.findViewById(R.id.tvInvoiceTotal);
        TextView tvTotalText =  dialog.findViewById(R.id.tvTotalText);
        // The total and its label start hidden and are shown further down only when both trip and
        // cityType have loaded.
        tvTotalText.setVisibility(View.GONE);
        tvInvoiceTotal.setVisibility(View.GONE);
        dialog.findViewById(R.id.viewDiv).setVisibility(View.VISIBLE);

        LinearLayout llInvoiceInfo = dialog.findViewById(R.id.llInvoiceInfo);
        llInvoiceInfo.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        llInvoiceInfo.setElevation(0);

        if (this.trip != null && cityType != null) {
            String unit = DialogUtils.getDistanceUnit(this, trip.getUnit());
            // The minimum-fare line appears only when the minimum fare was used on a trip of type
            // 0.
            if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
                tvInvoiceMinFareApplied.setVisibility(View.VISIBLE);
                tvInvoiceMinFareApplied.setText(String.format("%s %s %s", getResources().getString(R.string.start_min_fare),
                        currencyFormat.format(cityType.getMinFare()),
                        getResources().getString(R.string.text_applied)));
            }
            // Payment mode 1 shows cash. Any other value shows card.
            if (trip.getPaymentMode() == 1) {
                ivPaymentImage.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.cash));
                pamentText.setText(getResources().getString(R.string.text_payment_with_cash));
            } else {
                ivPaymentImage.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.card));
                pamentText.setText(getResources().getString(R.string.text_payment_with_card));
            }

            tvInvoiceNumber.setText(trip.getInvoiceNumber());
            tvInvoiceDistance.setText(String.format("%s %s", parseContent.decimalFormat
                    .format(trip.getTotalDistance()), unit));
            tvInvoiceTripTime.setText(String.format("%s %s",
                    parseContent.decimalFormat.format(trip.getTotalTime()),
                    getResources().getString(R.string.text_unit_mins)));
            tvInvoiceTotal.setText(currencyFormat.format(trip.getTotal()));
            tvInvoiceTotal.setVisibility(View.VISIBLE);
            tvTotalText.setVisibility(View.VISIBLE);
            // Types 11, 12 and 13 get airport, zone and city labels. Any other type shows the
            // fixed price label when the fare was fixed and hides the label otherwise. For
            // example, type 12 shows the zone trip text.
            switch (trip.getTripType()) {
                case 11:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    tvInvoiceTripType.setVisibility(View.VISIBLE);
                    tvInvoiceTripType.setText(getResources().getString(R.string.text_city_trip));
                    break;
                default:
                    if (trip.isFixedFare()) {
                        tvInvoiceTripType.setVisibility(View.VISIBLE);
                        tvInvoiceTripType.setText(getResources().getString(R.string.text_fixed_price));
                    } else {
                        tvInvoiceTripType.setVisibility(View.GONE);
                    }
                    break;
            }
            // parseContent.getInvoiceItems builds the invoice rows from the trip, the service type
            // and the currency format.
            recyclerViewInvoice.setAdapter(new InvoiceAdapter(parseContent.getInvoiceItems(this,
                    trip, cityType, currencyFormat)));

            // Both callbacks are left empty, so tapping a split-payment row does nothing on this
            // screen.
            SplitPaymentAdapter splitPaymentAdapter = new SplitPaymentAdapter(this,trip.getSplitPaymentUsers(),trip.getCurrency()) {
                @Override
                public void onActionClick(int position) {

                }
                @Override
                public void onStatusClick(int position) {

                }
            };

            rcvSplitPaymentUsers.setAdapter(splitPaymentAdapter);

        }
        // The dialog is stretched to full width, and its window background is made transparent so
        // only the rounded card shows.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Static so setUpMap can pass it as a method reference to the camera idle listener.
     */
    private static void resetBusyFlag() {
        isBusy = false;
    }

    @Override
    public void onTripApproved() {

    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setUpMap because setUpMap and everything it triggers read this field.
        this.googleMap = googleMap;
        setUpMap();
    }

    private void showFeedbackDialog() {
        // if already showing, do nothing
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        // A new dialog is made whenever none is showing. ratingBar and reviewEditText are rebound
        // to its views, so submitFeedback always reads the dialog the user sees.
        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);
        driverNameDialogText = feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        ratingBar = feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        reviewEditText = feedbackDialog.findViewById(R.id.etDialogComment);
        submitButton = feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
        // The submit tap goes to onClick, which checks for a non-zero rating before calling
        // submitFeedback.
        submitButton.setOnClickListener(this);

        // Copied from the screen label, so the dialog shows whatever name showDriverInfo has set
        // by then.
        driverNameDialogText.setText(driverNameText.getText().toString());

        WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Hides the no-internet dialog when connected and shows it when the connection drops.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }
}
