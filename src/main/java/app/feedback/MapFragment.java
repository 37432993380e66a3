/*
 * Drives the home screen from a pickup to a requested trip. The pickup comes from the device
 * location or from a city picked in CityDialog; each new pickup is geocoded, marked on the map and
 * sent to the server. The server's answer fills in the city, currency, unit and vehicle types.
 * Tapping a type shows its rental packages, and the ride request adds the destination, any chosen
 * package and, in a bidding city, a price. A bid trip listens on its socket and reloads bids until
 * one is accepted; every server call goes through send.
 */
package app.feedback;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BidAdapter;
import app.adapter.RentalPackageAdapter;
import app.adapter.VehicleTypeAdapter;

import com.cheelax.user.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.CityDialog;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.FavoriteAddressDialog;
import com.jalnoria.eber.components.TripBidDialog;
import com.jalnoria.eber.models.datamodels.Bids;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.CityTypeRental;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.DialogUtils;

/**
 * The home: the pickup at the user's location (or in a city picked from the list), a destination
 * picked on the address dialog, the vehicle types of the pickup's city with a type's rental
 * packages, and the ride request. In a bidding city the request carries the user's price and the
 * drivers' bids are answered here; an accepted bid, like a plain request, goes on to TripFragment.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.TripUpdateListener {

    /**
     * Only the first entry, fine location, is checked before loading, but both are requested
     * together.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * This list and alternateVehicles are both given to VehicleTypeAdapter and are cleared and
     * refilled in place, so the adapter keeps the same list objects.
     */
    private final ArrayList<CityType> vehicles = new ArrayList<>();
    private final ArrayList<CityType> alternateVehicles = new ArrayList<>();
    /**
     * Given to each RentalPackageAdapter made in selectType and refilled in place; its emptiness
     * decides whether the packages list shows.
     */
    private final ArrayList<CityTypeRental> rentals = new ArrayList<>();
    /**
     * Shared with bidAdapter: loadBids replaces its contents, and a rejected bid is removed from
     * it.
     */
    private final ArrayList<Bids> bids = new ArrayList<>();
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private TextView cityView, pickupView, destinationView;
    private RecyclerView packagesView, bidsView;
    private VehicleTypeAdapter typeAdapter;
    private RentalPackageAdapter packageAdapter;
    private BidAdapter bidAdapter;
    /**
     * Set from the vehicle-types answer; requestRide reads its bidding flag from it.
     */
    private CityDetail city;
    /**
     * Null until a type is tapped and reset to null whenever the types reload, so requestRide
     * refuses until a type is picked again.
     */
    private CityType selectedType;
    private LatLng pickupLatLng, destLatLng;
    /**
     * bidTripId is non-null only while a bid trip waits for bids: it is set when a bid trip is
     * created and cleared when a bid is accepted.
     */
    private String pickupAddress, destAddress, bidTripId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.homeMapView);
        cityView = view.findViewById(R.id.tvHomeCity);
        pickupView = view.findViewById(R.id.tvHomePickup);
        destinationView = view.findViewById(R.id.tvHomeDestination);
        packagesView = view.findViewById(R.id.rcvRentalPackages);
        bidsView = view.findViewById(R.id.rcvBids);
        RecyclerView typesView = view.findViewById(R.id.rcvVehicleTypes);
        Button requestButton = view.findViewById(R.id.btnRequestRide);
        cityView.setOnClickListener(this);
        destinationView.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        typeAdapter = new VehicleTypeAdapter(activity, vehicles, alternateVehicles);
        typesView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        typesView.setAdapter(typeAdapter);
        // The tapped position is passed to selectType, which treats it as an index into whichever
        // list the current price type selects.
        typesView.addOnItemTouchListener(new RecyclerTouchListener(activity, typesView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectType(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        packagesView.setLayoutManager(new LinearLayoutManager(activity));
        // Hides the packages list at first, since rentals is still empty.
        showPackages();
        // Accept and reject both go through answerBid for the pending bid trip.
        bidAdapter = new BidAdapter(activity, bids) {
            @Override
            public void onAccept(int position, Bids bidData) {
                answerBid(bidData, true);
            }

            @Override
            public void onReject(int position, Bids bidData) {
                answerBid(bidData, false);
            }
        };
        bidsView.setLayoutManager(new LinearLayoutManager(activity));
        bidsView.setAdapter(bidAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView needs its lifecycle calls forwarded; getMapAsync later calls onMapReady,
        // which draws any pickup already known.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // The fields outlive a recreated view, so the earlier city and addresses are shown again.
        if (city != null) {
            cityView.setText(city.getCityname());
        }
        pickupView.setText(pickupAddress);
        destinationView.setText(destAddress);
        if (ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            loadLocation();
        } else {
            // Whatever the user answers, onRequestPermissionsResult calls loadLocation, so it runs
            // on both paths.
            requestPermissions(LOCATION_PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code and any result lead here.
        loadLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // Detaching the adapter lets the RecyclerView let go of it when the view goes.
        bidsView.setAdapter(null);
        // The trip listener is cleared only when bidTripId shows that this fragment registered it.
        if (bidTripId != null) {
            activity.setTripUpdateListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The map and the pickup can become ready in either order, and showMarkers draws only once
        // both exist.
        showMarkers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvHomeCity) {
            openCityPicker();
        } else if (id == R.id.tvHomeDestination && pickupLatLng != null) {
            new FavoriteAddressDialog(activity, destLatLng != null ? destLatLng : pickupLatLng, destAddress, 2) {
                @Override
                public void onAddressConfirmed(String addressText, LatLng location, int addressType) {
                    destAddress = addressText;
                    destLatLng = location;
                    destinationView.setText(addressText);
                    showMarkers();
                }
            }.show();
        } else if (id == R.id.btnRequestRide) {
            requestRide();
        }
    }

    @Override
    public void onTripUpdated(TripDetailOnSocket tripDetail) {
        // Only updates flagged as trip updates reload the bids, and only while a bid trip is
        // pending.
        if (tripDetail.isTripUpdated() && bidTripId != null) {
            loadBids();
        }
    }

    /**
     * A view made again with a pickup (back from a trip, whose end clears the trip's currency and
     * unit) loads that pickup's vehicle types again.
     */
    private void loadLocation() {
        if (pickupLatLng == null) {
            // Both the ongoing listener and the last known location report through onLocation.
            activity.setLocationListener(this::onLocation);
            activity.locationHelper.getLastLocation(this::onLocation);
        } else {
            // A pickup already set skips the location lookup and goes straight to reloading types.
            loadVehicleTypes();
        }
    }

    private void onLocation(Location location) {
        // isAdded drops fixes that arrive after the fragment has left. Once a pickup is set, later
        // fixes are ignored, so a city picked by hand is not overwritten.
        if (location != null && isAdded() && pickupLatLng == null) {
            setPickup(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * The pickup's address is its geocoded first line, else its coordinates.
     */
    private void setPickup(LatLng latLng) {
        pickupLatLng = latLng;
        // Starts as coordinates formatted with Locale.US so the decimal mark is a dot; for example
        // 12.345678, 76.5 gives "12.34568, 76.50000". It is replaced only when the geocoder
        // returns at least one address.
        pickupAddress = String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
        try {
            List<Address> addresses = new Geocoder(activity).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                pickupAddress = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // Any geocoder exception is logged, and the coordinate text is kept.
            AppLogger.logError(TAG, e);
        }
        pickupView.setText(pickupAddress);
        // Each new pickup redraws the markers and asks the server for that place's vehicle types.
        showMarkers();
        loadVehicleTypes();
    }

    private void showMarkers() {
        if (googleMap != null && pickupLatLng != null) {
            // Clearing first leaves at most a pickup and a destination marker. The camera always
            // recentres on the pickup at zoom 15.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(pickupLatLng).title(pickupAddress));
            if (destLatLng != null) {
                googleMap.addMarker(new MarkerOptions().position(destLatLng).title(destAddress));
            }
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pickupLatLng).zoom(15).build()));
        }
    }

    /**
     * Types of price type 2 make the alternate list, which is shown when the city has no other
     * types.
     */
    private void loadVehicleTypes() {
        JSONObject request = userRequest();
        try {
            // Both callers get here only after pickupLatLng has been set.
            request.put("latitude", pickupLatLng.latitude);
            request.put("longitude", pickupLatLng.longitude);
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
        send(api().getVehicleTypes(ApiClient.makeJSONRequestBody(request)), response -> {
            city = response.cityDetail;
            cityView.setText(city.getCityname());
            // The trip's currency and unit come from the pickup's city each time the types load.
            activity.currentTrip.setCurrencyCode(response.currencyCode);
            activity.currentTrip.setUnit(response.unit);
            AddressUtilsEber.getInstance().setCountryCode(response.countryCode);
            vehicles.clear();
            alternateVehicles.clear();
            // Each type goes to exactly one list: price type 2 to the alternate list, and any
            // other value to vehicles.
            for (CityType type : response.cityTypes) {
                (type.getVehiclePriceType() == 2 ? alternateVehicles : vehicles).add(type);
            }
            // Price type 2 is chosen only when there are no regular types and at least one
            // alternate type. For example, 0 regular and 3 alternate types give 2, while 1 regular
            // and 3 alternate give 0.
            activity.currentTrip.setVehiclePriceType(vehicles.isEmpty() && !alternateVehicles.isEmpty() ? 2 : 0);
            // A new city's types make the old selection and packages stale, so both are dropped
            // and the packages list hides.
            selectedType = null;
            rentals.clear();
            packageAdapter = null;
            showPackages();
            typeAdapter.notifyDataSetChanged();
        });
    }

    private void selectType(int position) {
        // Uses the same stored price type as loadVehicleTypes set, so the position indexes the
        // list currently in use.
        ArrayList<CityType> types = activity.currentTrip.getVehiclePriceType() == 2 ? alternateVehicles : vehicles;
        // Only the tapped type in that list stays marked as selected.
        for (CityType type : types) {
            type.isSelected = false;
        }
        selectedType = types.get(position);
        selectedType.isSelected = true;
        typeAdapter.notifyDataSetChanged();
        rentals.clear();
        // A type without rentals leaves the list empty, and showPackages hides it.
        if (selectedType.getCarRentals() != null) {
            rentals.addAll(selectedType.getCarRentals());
        }
        // A new adapter replaces the old one, so the selection that createTrip reads belongs to
        // this type's packages.
        packageAdapter = new RentalPackageAdapter(rentals);
        showPackages();
    }

    private void showPackages() {
        packagesView.setAdapter(packageAdapter);
        // The list shows only when the selected type has packages.
        packagesView.setVisibility(rentals.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The cities of every served country; a picked city becomes the pickup.
     */
    private void openCityPicker() {
        api().getCountries().enqueue(new Callback<CountryDetailResponse>() {
            @Override
            public void onResponse(Call<CountryDetailResponse> call, Response<CountryDetailResponse> response) {
                // Returns silently when the fragment is gone or the answer isn't a success; this
                // call bypasses send, so no progress dialog shows.
                if (!isAdded() || !activity.parseContent.isSuccessful(response) || !response.body().getSuccess()) {
                    return;
                }
                ArrayList<CityDetail> cities = new ArrayList<>();
                // The cities of all countries are merged into one list for the dialog.
                for (Country country : response.body().getCountries()) {
                    cities.addAll(country.getCityList());
                }
                new CityDialog(activity, cities) {
                    @Override
                    public void onCitySelected(int position, ArrayList citiesList) {
                        dismiss();
                        CityDetail picked = (CityDetail) citiesList.get(position);
                        // The picked city's coordinates go through setPickup, which geocodes them
                        // and reloads the vehicle types.
                        setPickup(new LatLng(picked.getLatitude(), picked.getLongitude()));
                    }
                }.show();
            }

            @Override
            public void onFailure(Call<CountryDetailResponse> call, Throwable t) {
                AppLogger.logError(TAG, t);
            }
        });
    }

    private void requestRide() {
        // With no type chosen, a toast shows and nothing is sent.
        if (selectedType == null) {
            DialogUtils.showToast(getString(R.string.msg_plz_select_type), activity);
        } else if (city.getIsBidding() == 1) {
            new TripBidDialog(activity, 0, selectedType.getMinFare(), 0) {
                @Override
                public void onBidCancelled() {
                    dismiss();
                }

                @Override
                public void onBidSubmitted(double amount) {
                    dismiss();
                    createTrip(amount);
                }
            }.show();
        } else {
            // A price of 0 marks a plain request: no bid_price is sent, and the answer goes
            // straight to the trip status check.
            createTrip(0);
        }
    }

    /**
     * A bid request waits here for the drivers' bids; any other goes on to the trip.
     */
    private void createTrip(double bidPrice) {
        JSONObject request = userRequest();
        try {
            request.put("service_type_id", selectedType.getId());
            request.put("latitude", pickupLatLng.latitude);
            request.put("longitude", pickupLatLng.longitude);
            request.put("source_address", pickupAddress);
            if (destLatLng != null) {
                request.put("d_latitude", destLatLng.latitude);
                request.put("d_longitude", destLatLng.longitude);
                request.put("destination_address", destAddress);
            }
            // car_rental_id is sent only when a package adapter exists and one of its rows is
            // selected; that index is looked up in rentals.
            if (packageAdapter != null && packageAdapter.getSelectedPosition() >= 0) {
                request.put("car_rental_id", rentals.get(packageAdapter.getSelectedPosition()).getId());
            }
            // The price is sent only when it is positive, and the same test later decides whether
            // to wait for bids.
            if (bidPrice > 0) {
                request.put("bid_price", bidPrice);
            }
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
        send(api().createTrip(ApiClient.makeJSONRequestBody(request)), response -> {
            if (bidPrice > 0) {
                bidTripId = response.tripId;
                // Subscribing and registering as the listener let onTripUpdated reload the bids as
                // they change.
                activity.subscribeTripSocket(bidTripId);
                activity.setTripUpdateListener(this);
                loadBids();
            } else {
                activity.checkTripStatus();
            }
        });
    }

    private void loadBids() {
        JSONObject request = userRequest();
        try {
            request.put("trip_id", bidTripId);
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
        send(api().getTripBids(ApiClient.makeJSONRequestBody(request)), response -> {
            // Each load replaces the whole list with the server's current bids.
            bids.clear();
            bids.addAll(response.bids);
            bidsView.setVisibility(View.VISIBLE);
            bidAdapter.notifyDataSetChanged();
        });
    }

    private void answerBid(Bids bid, boolean accept) {
        JSONObject request = userRequest();
        try {
            request.put("trip_id", bidTripId);
            request.put("provider_id", bid.getProviderId());
            request.put("is_accept", accept ? 1 : 0);
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
        send(api().answerBid(ApiClient.makeJSONRequestBody(request)), response -> {
            if (accept) {
                // Clearing the id stops onTripUpdated from reloading bids and stops onDestroyView
                // from clearing the listener; the activity's trip status check takes over.
                bidTripId = null;
                activity.checkTripStatus();
            } else {
                // A rejected bid is taken out locally, without reloading from the server.
                bids.remove(bid);
                bidAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every request body starts with the user id and the session token.
     */
    private JSONObject userRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", activity.preferences.getUserId());
            request.put("token", activity.preferences.getSessionToken());
        } catch (JSONException e) {
            AppLogger.logError(TAG, e);
        }
        return request;
    }

    /**
     * A new service is created from ApiClient's client on each call.
     */
    private static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /**
     * Shows the progress while the call runs; a successful answer goes to onSuccess, any other
     * shows its error.
     */
    private <T extends IsSuccessResponse> void send(Call<T> call, Consumer<T> onSuccess) {
        // The progress dialog shows before the call is queued and is hidden on both success and
        // failure.
        DialogUtils.showProgressDialog(activity);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                DialogUtils.hideProgressDialog();
                // Answers that arrive after the fragment has left are dropped, as are those that
                // parseContent.isSuccessful rejects.
                if (isAdded() && activity.parseContent.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        onSuccess.accept(response.body());
                    } else {
                        // A body with a false success flag shows an error toast for its error
                        // code.
                        DialogUtils.showErrorToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                AppLogger.logError(TAG, t);
                DialogUtils.hideProgressDialog();
                // A network failure is logged and shown as a short HTTP error toast with the
                // exception's message.
                DialogUtils.showHttpErrorToast(activity, Toast.LENGTH_SHORT, t.getMessage());
            }
        });
    }

    /**
     * The answer of the home's calls: the pickup city's vehicle types, a new trip's id, the bids on
     * it.
     */
    public static class HomeResponse extends IsSuccessResponse {
        /**
         * Each caller reads only its own fields: the types load uses the city, types, currency,
         * unit and country code; createTrip uses tripId; and loadBids uses bids.
         */
        @SerializedName("city_detail")
        CityDetail cityDetail;
        @SerializedName("citytypes")
        ArrayList<CityType> cityTypes;
        @SerializedName("currency_code")
        String currencyCode;
        @SerializedName("unit")
        int unit;
        @SerializedName("country_code")
        String countryCode;
        @SerializedName("trip_id")
        String tripId;
        @SerializedName("bids")
        ArrayList<Bids> bids;
    }
}
