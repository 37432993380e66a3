/*
 * Shows a past trip over a map: pickup, drop-off and stop addresses, the creation date and time,
 * the unique trip id, and the driver's name and photo. onCreate reads the Trip from the intent
 * extras and fills the text views straight away. The map is prepared asynchronously: onMapReady
 * configures it and may request the stored trip path, then waits for the map to finish loading
 * before it places markers and fits the camera. Route points come from the server, or from the
 * directions service when none were stored and trip paths are enabled. They build up in one shared
 * PolylineOptions, which is then drawn onto the map.
 */
package com.jalnoria.eber;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cheelax.user.R;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.models.datamodels.LegsItem;
import com.jalnoria.eber.models.datamodels.RoutesItem;
import com.jalnoria.eber.models.datamodels.StepsItem;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.TripStopAddresses;
import com.jalnoria.eber.models.responsemodels.GoogleDirectionResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.ApiUrls;
import utils.AppLogger;
import utils.DialogUtils;

/**
 * This activity shows complete booking details from history
 */
public class BookingDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * getLocationOnScreen fills this in onCreate with the map container's on-screen x and y
     * position.
     */
    private final int[] mapOffset = new int[2];
    private TextView fromText;
    private TextView toText;
    private TextView dateText;
    private TextView createTimeText;
    private TextView driverNameText;
    private TextView tripNumberText;
    private ImageView driverPhoto;
    private LinearLayout detailsLayout;
    private LinearLayout fromToLayout;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    /**
     * Holds the LatLng points the camera must frame: pickup, destination and each stop.
     * drawMarkers clears and refills it before every fit.
     */
    private ArrayList routePoints;
    /**
     * Kept so that a later drawMarkers call moves the existing pin instead of adding a second one;
     * destinationMarker works the same way.
     */
    private Marker sourceMarker;
    private Marker destinationMarker;
    /**
     * Shared route geometry that every decoded or server-supplied point is appended to.
     * setupTripDetails creates it in onCreate, before any map callback can use it.
     */
    private PolylineOptions routePolyline;
    private View sourceDivider;
    private View destinationDivider;
    private LinearLayout pickupMarkerLayout;
    private LinearLayout destinationMarkerLayout;
    private Trip trip;
    private LinearLayout stopsLayout;
    /**
     * The polyline last added by drawDirectionRoute. It is removed before the next one is drawn,
     * so redrawn directions replace this line rather than stacking on it.
     */
    private Polyline polylineTask;

    /**
     * Adds the current routePolyline options to the map as a new polyline. fitMapBounds calls it
     * after moving the camera, so any points appended by then appear on the map.
     */
    private void clearMap() {
        googleMap.addPolyline(routePolyline);
    }

    /**
     * Only a response whose status is exactly "OK" is drawn; any other status leaves the map
     * untouched.
     */
    private void drawDirectionRoute(GoogleDirectionResponse directions) {
        if (directions.getStatus().equals("OK")) {
            try {
                // Each step carries an encoded polyline string. PolyUtil.decode turns it into
                // LatLngs, appended in route, leg and step order so they form one continuous line
                // after any points already in routePolyline.
                for (RoutesItem route : directions.getRoutes()) {
                    for (LegsItem leg : route.getLegs()) {
                        for (StepsItem step : leg.getSteps()) {
                            routePolyline
                                    .addAll(PolyUtil
                                            .decode(step.getPolyline().getPoints()));
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed step stops decoding, but the points appended before it are still
                // drawn below.
                AppLogger.logError(tag, e);
            }
            // The previous direction line is removed first, and the new one contains every point
            // accumulated so far.
            if (polylineTask != null) {
                polylineTask.remove();
            }
            polylineTask = googleMap.addPolyline(routePolyline);
        }
    }

    private void toggleDetails() {
        // Both panels follow fromToLayout's state, so this method always hides or shows them
        // together.
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the app server for the trip's stored paths, sending the session token, user id and trip
     * id. The planned pickup-to-destination route is drawn from the stored directions JSON when
     * present; otherwise it is fetched from the directions service. The recorded start-to-end
     * locations are then appended to routePolyline.
     */
    private void fetchTripPath(final LatLng startPoint, final LatLng endPoint) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", preferences.getSessionToken());
            params.put("user_id", preferences.getUserId());
            params.put("trip_id", trip.getId());
            ApiClient.getClient()
                    .create(ApiService.class)
                    .getTripPath(ApiClient.makeJSONRequestBody(params))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                // requireNonNull throws on an empty body instead of carrying on
                                // with null.
                                if (Objects.requireNonNull((TripPathResponse) response.body()).isSuccess()) {
                                    String locationToDestinationLocation =
                                            ((TripPathResponse) response.body()).getTriplocation().getGooglePickUpLocationToDestinationLocation();
                                    if (endPoint != null) {
                                        // No stored directions. fetchDirections only sends a
                                        // request when the trip-path preference is also on;
                                        // otherwise nothing is drawn here.
                                        if (TextUtils.isEmpty(locationToDestinationLocation)) {
                                            fetchDirections(startPoint, endPoint, preferences.isTripPathEnabled());
                                        } else {
                                            try {
                                                // The stored string is parsed into the same
                                                // GoogleDirectionResponse model used for a live
                                                // directions request, and is drawn synchronously.
                                                GoogleDirectionResponse directionReponse = ApiClient.getGson().fromJson(
                                                        locationToDestinationLocation,
                                                        GoogleDirectionResponse.class);
                                                drawDirectionRoute(directionReponse);
                                            } catch (Exception e) {
                                                AppLogger.logDebug(tag, e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    List<List<Double>> tripPath = ((TripPathResponse) response.body()).getTriplocation().getStartTripToEndTripLocations();
                                    int size = tripPath.size();
                                    // If stored directions were just drawn above, the polyline is
                                    // non-empty and the recorded points are skipped. After an
                                    // asynchronous fetchDirections call it is still empty at this
                                    // point. Each entry is [latitude, longitude] and needs two
                                    // values, e.g. [12.97, 77.59] becomes LatLng(12.97, 77.59).
                                    // These points reach the map only when a later addPolyline
                                    // call draws the options.
                                    if (routePolyline != null && routePolyline.getPoints().isEmpty()) {
                                        for (int i = 0; i < size; i++) {
                                            List<Double> location = tripPath.get(i);
                                            LatLng point = new LatLng(location.get(0), location.get(1));
                                            routePolyline.add(point);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // Transport or conversion failures are logged and shown to the user as
                            // a toast carrying the exception message.
                            AppLogger.logError(BookingDetailActivity.class.getSimpleName(), t);
                            DialogUtils.showHttpErrorToast(BookingDetailActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            // Only building the request JSON can throw here, and in that case the request is never
            // sent.
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Red path colour, 15 pixels wide. Calling this again replaces the options and discards any
     * points gathered so far.
     */
    private void initRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(),
                R.color.color_app_red_path, null));
        routePolyline.width(15.0F);
    }

    /**
     * Runs once the map has loaded, and does nothing when no trip was passed in. A location list
     * needs at least two entries, read as latitude then longitude. A shorter or null list gives a
     * null point, which drawMarkers treats as missing.
     */
    private void drawTripLocations() {
        if (trip != null) {
            LatLng pickUp;
            LatLng destination;

            pickUp = trip.getSourceLocation() != null && trip.getSourceLocation().size() >= 2 ?
                    new LatLng(
                            trip.getSourceLocation().get(0),
                            trip.getSourceLocation().get(1)) :
                    null;

            destination = trip.getDestinationLocation() != null
                    && trip.getDestinationLocation().size() >= 2 ?
                    new LatLng(trip.getDestinationLocation().get(0),
                            trip.getDestinationLocation().get(1)) : null;


            drawMarkers(pickUp, destination);
        }
    }

    /**
     * Frames every collected point with 180 pixels of padding. An empty list leaves the camera and
     * the route untouched, and a single point yields bounds of that point alone.
     */
    private void fitMapBounds(ArrayList latLngArrayList) {

        final ArrayList markerList = latLngArrayList;
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final int size = markerList.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                builder.include((LatLng) markerList.get(i));
            }

            int mapPadding = 180;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                    builder.build(), mapPadding);

            // newLatLngBounds needs a laid-out map, which is why this runs from the map-loaded
            // callback rather than directly from onMapReady.
            googleMap.moveCamera(cu);

            // Draws the accumulated route after the camera has moved; see clearMap.
            clearMap();
        }
    }

    /**
     * Places the pickup, destination and stop markers and collects their positions into
     * routePoints. The list is cleared first, so a repeated call starts from an empty set before
     * fitting the camera.
     */
    private void drawMarkers(final LatLng srcLatLng, final LatLng desLatLng) {
        routePoints.clear();
        if (srcLatLng != null) {
            Marker sourceMarker = this.sourceMarker;
            MarkerOptions markerOptions;
            // The first call builds a tinted pin icon from the drawable, centred on the point by
            // the 0.5 anchors. Later calls only move the existing marker.
            if (sourceMarker == null) {
                markerOptions = new MarkerOptions();
                Bitmap bitmap = DialogUtils.drawableToBitmap(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.ic_source_pin, null));
                final BitmapDescriptor startIcon = BitmapDescriptorFactory.
                        fromBitmap(tintBitmap(
                                Objects.requireNonNull(bitmap),
                                getResources().getColor(R.color.color_source_pin)));

                markerOptions.position(srcLatLng)
                        .title(getResources().getString(R.string.text_from))
                        .icon(startIcon).anchor(0.5F, 0.5F);
                this.sourceMarker = googleMap.addMarker(markerOptions);
            } else {
                sourceMarker.setPosition(srcLatLng);
            }
            routePoints.add(srcLatLng);
        } else {
            // With no pickup, the matching legend row is made invisible but keeps its layout
            // space.
            pickupMarkerLayout.setVisibility(View.INVISIBLE);
        }
        if (desLatLng != null) {
            Marker destinationMarker = this.destinationMarker;
            MarkerOptions markerOptions;
            if (destinationMarker == null) {
                markerOptions = new MarkerOptions();
                Bitmap destinationBitmap = DialogUtils.drawableToBitmap(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.ic_destination_pin, null));
                final BitmapDescriptor endIcon = BitmapDescriptorFactory.
                        fromBitmap(tintBitmap(Objects.requireNonNull(destinationBitmap),
                                getResources().getColor(R.color.color_destination_pin)));
                markerOptions.position(desLatLng)
                        .title(getResources().getString(R.string.text_to))
                        .icon(endIcon).anchor(0.5F, 0.5F);
                this.destinationMarker = googleMap.addMarker(markerOptions);
            } else {
                destinationMarker.setPosition(desLatLng);
            }
            routePoints.add(desLatLng);
        } else {
            // With no destination, the divider before it and the destination legend row are
            // hidden.
            sourceDivider.setVisibility(View.INVISIBLE);
            destinationMarkerLayout.setVisibility(View.INVISIBLE);
        }
        // Each intermediate stop gets a dot marker and joins the camera bounds. Its location is
        // read as [latitude, longitude] and must have two entries. Stop markers are not kept in a
        // field.
        if (trip != null && trip.getTripStopAddresses() != null && !trip.getTripStopAddresses().isEmpty()) {
            for (TripStopAddresses tripStopAddress : trip.getTripStopAddresses()) {
                MarkerOptions markerOptions;
                markerOptions = new MarkerOptions();
                final BitmapDescriptor markerIcon =
                        BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromVector(this, R.drawable.ic_dot_pin));
                LatLng stopLatLng = new LatLng(tripStopAddress.getLocation().get(0),
                        tripStopAddress.getLocation().get(1));
                markerOptions.position(stopLatLng)
                        .title(getResources().getString(R.string.text_destination_stop))
                        .icon(markerIcon).anchor(0.5F, 0.5F);
                googleMap.addMarker(markerOptions);
                routePoints.add(stopLatLng);
            }
        }
        // The bounds include the stops, so the camera shows the whole planned path and not just
        // its two ends.
        fitMapBounds(routePoints);
    }

    /**
     * Expects a non-null trip with a non-null stop list. It must also run before any map callback,
     * because it creates routePolyline.
     */
    private void setupTripDetails() {
        initRoutePolyline();
        toText.setText(trip.getDestinationAddress());
        fromText.setText(trip.getSourceAddress());
        // Stop rows are rebuilt from scratch. Each one is a disabled address field with no
        // background and its clear icon hidden, so it reads as plain text.
        if (!trip.getTripStopAddresses().isEmpty()) {
            stopsLayout.removeAllViews();
            for (int i = 0; i < trip.getTripStopAddresses().size(); i++) {
                TripStopAddresses addresses = trip.getTripStopAddresses().get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.layout_trip_stop, stopsLayout, false);
                MyFontAutocompleteView acStopLocation = view.findViewById(R.id.acStopLocation);
                acStopLocation.setText(addresses.getAddress());
                acStopLocation.setBackground(null);
                acStopLocation.setEnabled(false);
                acStopLocation.setPadding(0,
                        getResources().getDimensionPixelOffset(R.dimen.activity_margin_register),
                        getResources().getDimensionPixelOffset(R.dimen.activity_margin_4),
                        getResources().getDimensionPixelOffset(R.dimen.activity_margin_register));
                ImageView ivClearStopTextMap = view.findViewById(R.id.ivClearStopTextMap);
                ivClearStopTextMap.setVisibility(View.GONE);
                stopsLayout.addView(view);
            }
        } else {
            stopsLayout.removeAllViews();
        }
        // Starts at the current time, so if the creation time fails to parse the screen shows the
        // present moment instead.
        Date createAt = new Date();
        try {
            createAt = parseContent.webFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLogger.logError(tag, e);
        }
        if (createAt != null) {
            // createTimeText is set before setDateText because that method appends this text to
            // the date line.
            createTimeText.setText(parseContent.timeFormat.format(createAt));
            setDateText(parseContent.dateFormat.format(createAt));
        }
        tripNumberText.setText(String.format("%s%s",
                getResources().getString(R.string.text_trip_id),
                trip.getUniqueId()));
    }

    /**
     * Parses the formatted date back with the same format and derives a weekday number through
     * weekdayFormat for DialogUtils.getDayName. It then writes the day name, the dayFormat text
     * and the time already shown in createTimeText as "%s %s, %s".
     */
    private void setDateText(final String date) {
        try {
            final Date dt = parseContent.dateFormat.parse(date);
            if (dt != null) {
                String day = DialogUtils.getDayName(Integer.parseInt(parseContent.weekdayFormat.format(dt)));
                dateText.setText(String.format("%s %s, %s", day, parseContent.dayFormat.format(dt), createTimeText.getText().toString()));
            }
        } catch (ParseException e) {
            AppLogger.logError("HistoryDetailActivity", e);
        }
    }

    /**
     * Called from onMapReady once googleMap has been set.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // Returning true consumes marker taps, so the map neither opens an info window nor
        // recentres on the tapped marker.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        final boolean consumesClick = true;

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return consumesClick;
                        }
                    }
        );
        if (trip.getSourceLocation() != null && trip.getSourceLocation().size() >= 2) {
            LatLng source = null, destination = null;
            if (trip != null) {
                if (trip.getSourceLocation() != null
                        && trip.getSourceLocation().size() >= 2) {
                    source = new LatLng(trip.getSourceLocation().get(0),
                            trip.getSourceLocation().get(1));
                }
                if (trip.getDestinationLocation() != null && trip.getDestinationLocation().size() >= 2) {
                    destination = new LatLng(trip.getDestinationLocation().get(0),
                            trip.getDestinationLocation().get(1));
                }
                // The stored path is requested only when both ends are known and the trip-path
                // preference is on.
                if (source != null && destination != null && preferences.isTripPathEnabled()) {
                    fetchTripPath(source, destination);
                }
            }
        }
        // Markers and camera wait for the map-loaded callback, because a bounds-based camera move
        // needs a finished layout.
        googleMap.setOnMapLoadedCallback(this::drawTripLocations);
    }

    /**
     * The driver's name and photo come from saved preferences, not from the trip object. The photo
     * URL is the image base URL plus the stored path, scaled to 200 by 200 pixels. The ellipse
     * placeholder shows while loading and on error.
     */
    private void setupDriverInfo() {
        driverNameText.setText(String.format("%s %s", preferences.getDriverFirstName(), preferences.getDriverLastName()));
        Glide.with(this)
                .load(ApiUrls.BASE_IMAGE_URL + preferences.getDriverImage())
                .override(200, 200)
                .placeholder(R.drawable.ellipse_placeholder)
                .error(R.drawable.ellipse_placeholder)
                .into(driverPhoto);
    }

    /**
     * Shows the no-internet dialog when connectivity drops and dismisses it when connectivity
     * returns.
     */
    @Override
    public void onNetworkChanged(boolean status) {
        if (status) {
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
     * Requests directions from the Google directions service, with origin and destination given as
     * "lat,lng" text (e.g. "12.97,77.59") and the stored server key. No request is made unless the
     * source is non-null, useExtraPoint is true and the destination is non-null.
     */
    public void fetchDirections(final LatLng sourceLatLng, final LatLng destLatLng, final boolean useExtraPoint) {

        if (sourceLatLng != null && (useExtraPoint & destLatLng != null)) {
            String source = sourceLatLng.latitude + "," + sourceLatLng.longitude;
            String destination = destLatLng.latitude + "," + destLatLng.longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origin", source);
            params.put("destination", destination);
            params.put("key", preferences.getGoogleServerKey());
            ApiClient.getClient(ApiUrls.GOOGLE_BASE_URL)
                    .create(ApiService.class)
                    .getDirections(params)
                    .enqueue(new Callback() {

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (ParseContent.getInstance()
                                    .isSuccessful(response)) {

                                try {
                                    // The raw body is read as a string and parsed with Gson. Any
                                    // failure, including a null body, is logged and nothing is
                                    // drawn.
                                    final String result =
                                            Objects.requireNonNull(((ResponseBody) response.body())).string();
                                    GoogleDirectionResponse googleDirectionResponse =
                                            ApiClient.getGson()
                                                    .fromJson(result,
                                                            GoogleDirectionResponse.class);

                                    drawDirectionRoute(googleDirectionResponse);
                                } catch (Exception e) {
                                    AppLogger.logError(tag, e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logError(tag, t);
                            DialogUtils.showHttpErrorToast(
                                    BookingDetailActivity.this,
                                    0,
                                    t.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map arrives here asynchronously after getMapAsync in onCreate; googleMap is only
        // usable from this point on.
        this.googleMap = googleMap;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right as it closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(final View v) {
        // Only the full-screen icon has an action: it toggles the detail panels. Clicks on the
        // trip number, which is also registered, do nothing.
        switch (v.getId()) {
            case R.id.ivFullScreen:
                toggleDetails();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_my_booking));
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            // The trip arrives as a parcelable under the "trip_id" key. setupTripDetails below
            // dereferences it, so the launching intent must supply it.
            trip = extraBundle.getParcelable("trip_id");
        }
        FrameLayout mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        mapView.getMapAsync(this);
        sourceDivider = findViewById(R.id.viewDivSource);
        destinationDivider = findViewById(R.id.viewDivDestination);
        pickupMarkerLayout = findViewById(R.id.llPickupMarker);
        destinationMarkerLayout = findViewById(R.id.llDestinationMarker);
        toText = findViewById(R.id.tvFareDest);
        createTimeText = findViewById(R.id.tvHistoryTripCreateTime);
        fromText = findViewById(R.id.tvFareSrc);
        dateText = findViewById(R.id.tvHistoryDetailDate);
        driverNameText = findViewById(R.id.tvHistoryDetailDriverName);
        driverPhoto = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = findViewById(R.id.tvHistoryTripNumber);
        detailsLayout = findViewById(R.id.llDetails);
        fromToLayout = findViewById(R.id.llFromAndTo);
        findViewById(R.id.ivFullScreen).setOnClickListener(this);
        routePoints = new ArrayList<>();
        tripNumberText.setOnClickListener(this);
        // MapView needs each activity lifecycle call forwarded to it: onCreate here, and onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapOffset);
        stopsLayout = findViewById(R.id.llTripStops);
        // The text details and driver info are filled now, independently of the map.
        setupTripDetails();
        setupDriverInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for connectivity changes each time the screen comes back to the foreground.
        setNetworkListener(this);
        mapView.onResume();
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
