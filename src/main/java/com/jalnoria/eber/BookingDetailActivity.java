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

import c9.f_2;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import e9.g_2;
import e9.i_2;
import e9.j_2;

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
import utils.ImageLoader;

/**
 * This activity shows complete booking details from history
 */
public class BookingDetailActivity extends BaseActivity implements f_2 {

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
    private c9.c_2 googleMap;
    private ArrayList routePoints;
    private e9.f_2 sourceMarker;
    private e9.f_2 destinationMarker;
    private j_2 routePolyline;
    private View sourceDivider;
    private View destinationDivider;
    private LinearLayout pickupMarkerLayout;
    private LinearLayout destinationMarkerLayout;
    private Trip trip;
    private LinearLayout stopsLayout;
    private i_2 polylineTask;

    private void clearMap() {
        googleMap.b(routePolyline);
    }

    private void drawDirectionRoute(GoogleDirectionResponse directions) {
        if (directions.getStatus().equals("OK")) {
            try {
                for (RoutesItem route : directions.getRoutes()) {
                    for (LegsItem leg : route.getLegs()) {
                        for (StepsItem step : leg.getSteps()) {
                            routePolyline
                                    .s(dd.a_2
                                            .a(step.getPolyline().getPoints()));
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(tag, e);
            }
            if (polylineTask != null) {
                polylineTask.b();
            }
            polylineTask = googleMap.b(routePolyline);
        }
    }

    private void toggleDetails() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fetchTripPath(final LatLng startPoint, final LatLng endPoint) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", preferences.getSessionToken());
            params.put("user_id", preferences.getUserId());
            params.put("trip_id", trip.getId());
            ApiClient.getClient()
                    .create(ApiService.class)
                    .getTripPath(ApiClient.toRequestBody(params))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (ParseContent.getInstance().isValidResponse(response)) {
                                if (Objects.requireNonNull((TripPathResponse) response.body()).isSuccess()) {
                                    String locationToDestinationLocation =
                                            ((TripPathResponse) response.body()).getTriplocation().getGooglePickUpLocationToDestinationLocation();
                                    if (endPoint != null) {
                                        if (TextUtils.isEmpty(locationToDestinationLocation)) {
                                            fetchDirections(startPoint, endPoint, preferences.isTripPathEnabled());
                                        } else {
                                            try {
                                                GoogleDirectionResponse directionReponse = ApiClient.getGson().j(
                                                        locationToDestinationLocation,
                                                        GoogleDirectionResponse.class);
                                                drawDirectionRoute(directionReponse);
                                            } catch (Exception e) {
                                                AppLogger.logInfo(tag, e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    List<List<Double>> tripPath = ((TripPathResponse) response.body()).getTriplocation().getStartTripToEndTripLocations();
                                    int size = tripPath.size();
                                    if (routePolyline != null && routePolyline.J().isEmpty()) {
                                        for (int i = 0; i < size; i++) {
                                            List<Double> location = tripPath.get(i);
                                            LatLng point = new LatLng(location.get(0), location.get(1));
                                            routePolyline.r(point);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logWarning(BookingDetailActivity.class.getSimpleName(), t);
                            DialogUtils.showMessage(BookingDetailActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("MainDrawerActivity", e);
        }
    }

    private void initRoutePolyline() {
        routePolyline = new j_2();
        routePolyline.D(ResourcesCompat.getColor(getResources(),
                R.color.color_app_red_path, null));
        routePolyline.q0(15.0F);
    }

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

    private void fitMapBounds(ArrayList latLngArrayList) {

        final ArrayList markerList = latLngArrayList;
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final int size = markerList.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                builder.include((LatLng) markerList.get(i));
            }

            int mapPadding = 180;
            c9.a_2 cu = c9.b_2.c(
                    builder.build(), mapPadding);

            googleMap.i(cu);

            clearMap();
        }
    }

    private void drawMarkers(final LatLng srcLatLng, final LatLng desLatLng) {
        routePoints.clear();
        if (srcLatLng != null) {
            e9.f_2 sourceMarker = this.sourceMarker;
            g_2 markerOptions;
            if (sourceMarker == null) {
                markerOptions = new g_2();
                Bitmap bitmap = DialogUtils.drawableToBitmap(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.ic_source_pin, null));
                final e9.a_2 startIcon = e9.b_2.
                        a(tintBitmap(
                                Objects.requireNonNull(bitmap),
                                getResources().getColor(R.color.color_source_pin)));

                markerOptions.s0(srcLatLng)
                        .u0(getResources().getString(R.string.text_from))
                        .d0(startIcon).r(0.5F, 0.5F);
                this.sourceMarker = googleMap.a(markerOptions);
            } else {
                sourceMarker.f(srcLatLng);
            }
            routePoints.add(srcLatLng);
        } else {
            pickupMarkerLayout.setVisibility(View.INVISIBLE);
        }
        if (desLatLng != null) {
            e9.f_2 destinationMarker = this.destinationMarker;
            g_2 markerOptions;
            if (destinationMarker == null) {
                markerOptions = new g_2();
                Bitmap destinationBitmap = DialogUtils.drawableToBitmap(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.ic_destination_pin, null));
                final e9.a_2 endIcon = e9.b_2.
                        a(tintBitmap(Objects.requireNonNull(destinationBitmap),
                                getResources().getColor(R.color.color_destination_pin)));
                markerOptions.s0(desLatLng)
                        .u0(getResources().getString(R.string.text_to))
                        .d0(endIcon).r(0.5F, 0.5F);
                this.destinationMarker = googleMap.a(markerOptions);
            } else {
                destinationMarker.f(desLatLng);
            }
            routePoints.add(desLatLng);
        } else {
            sourceDivider.setVisibility(View.INVISIBLE);
            destinationMarkerLayout.setVisibility(View.INVISIBLE);
        }
        if (trip != null && trip.getTripStopAddresses() != null && !trip.getTripStopAddresses().isEmpty()) {
            for (TripStopAddresses tripStopAddress : trip.getTripStopAddresses()) {
                g_2 markerOptions;
                markerOptions = new g_2();
                final e9.a_2 markerIcon =
                        e9.b_2.a(DialogUtils.loadMarkerBitmap(this, R.drawable.ic_dot_pin));
                LatLng stopLatLng = new LatLng(tripStopAddress.getLocation().get(0),
                        tripStopAddress.getLocation().get(1));
                markerOptions.s0(stopLatLng)
                        .u0(getResources().getString(R.string.text_destination_stop))
                        .d0(markerIcon).r(0.5F, 0.5F);
                googleMap.a(markerOptions);
                routePoints.add(stopLatLng);
            }
        }
        fitMapBounds(routePoints);
    }

    private void setupTripDetails() {
        initRoutePolyline();
        toText.setText(trip.getDestinationAddress());
        fromText.setText(trip.getSourceAddress());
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
        Date createAt = new Date();
        try {
            createAt = parseContent.isoFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLogger.logError(tag, e);
        }
        if (createAt != null) {
            createTimeText.setText(parseContent.displayFormat.format(createAt));
            setDateText(parseContent.dateFormat.format(createAt));
        }
        tripNumberText.setText(String.format("%s%s",
                getResources().getString(R.string.text_trip_id),
                trip.getUniqueId()));
    }

    private void setDateText(final String date) {
        try {
            final Date dt = parseContent.dateFormat.parse(date);
            if (dt != null) {
                String day = DialogUtils.getDayName(Integer.parseInt(parseContent.hourFormat.format(dt)));
                dateText.setText(String.format("%s %s, %s", day, parseContent.dayFormat.format(dt), createTimeText.getText().toString()));
            }
        } catch (ParseException e) {
            AppLogger.logError("HistoryDetailActivity", e);
        }
    }

    private void setupMap() {
        googleMap.h().e(false);
        googleMap.h().d(false);
        googleMap.j(3);
        googleMap.l(new c9.c_2.c_3() {
                        final boolean consumesClick = true;

                        @Override
                        public boolean a(e9.f_2 marker) {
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
                if (source != null && destination != null && preferences.isTripPathEnabled()) {
                    fetchTripPath(source, destination);
                }
            }
        }
        googleMap.k(this::drawTripLocations);
    }

    private void setupDriverInfo() {
        driverNameText.setText(String.format("%s %s", preferences.getDriverFirstName(), preferences.getDriverLastName()));
        ImageLoader.with(this)
                .load(ApiUrls.BASE_IMAGE_URL + preferences.getDriverImage())
                .resize(200, 200)
                .placeholder(R.drawable.ellipse_placeholder)
                .error(R.drawable.ellipse_placeholder)
                .into(driverPhoto);
    }

    @Override
    public void onNetworkChanged(boolean status) {
        if (status) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {

    }

    public void fetchDirections(final LatLng sourceLatLng, final LatLng destLatLng, final boolean useExtraPoint) {

        if (sourceLatLng != null && (useExtraPoint & destLatLng != null)) {
            String source = sourceLatLng.latitude + "," + sourceLatLng.longitude;
            String destination = destLatLng.latitude + "," + destLatLng.longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origin", source);
            params.put("destination", destination);
            params.put("key", preferences.getGoogleApiKey());
            ApiClient.createClient(ApiUrls.GOOGLE_MAPS_URL)
                    .create(ApiService.class)
                    .getDirections(params)
                    .enqueue(new Callback() {

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (ParseContent.getInstance()
                                    .isValidResponse(response)) {

                                try {
                                    final String result =
                                            Objects.requireNonNull(((ResponseBody) response.body())).string();
                                    GoogleDirectionResponse googleDirectionResponse =
                                            ApiClient.getGson()
                                                    .j(result,
                                                            GoogleDirectionResponse.class);

                                    drawDirectionRoute(googleDirectionResponse);
                                } catch (Exception e) {
                                    AppLogger.logError(tag, e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            AppLogger.logWarning(tag, t);
                            DialogUtils.showMessage(
                                    BookingDetailActivity.this,
                                    0,
                                    t.getMessage());
                        }
                    });
        }
    }

    @Override
    public void m(c9.c_2 googleMapHandle) {
        googleMap = googleMapHandle;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(final View v) {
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
            trip = extraBundle.getParcelable("trip_id");
        }
        FrameLayout mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        mapView.a(this);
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
        mapView.b(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapOffset);
        stopsLayout = findViewById(R.id.llTripStops);
        setupTripDetails();
        setupDriverInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.d();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        mapView.e();
    }

    @Override
    public void onToolbarAction() {
        onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
