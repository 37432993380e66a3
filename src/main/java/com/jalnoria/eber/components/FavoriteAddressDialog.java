/*
 * A full-screen map picker. The user chooses an address by dragging the map or picking a Places
 * suggestion, and the text and coordinates go to onAddressConfirmed. onCreate binds the views and
 * starts the map. onMapReady configures it and asks LocationHelper for the last location, and
 * onInitialLocation builds the PlacesAdapter and centres the camera. Each camera idle
 * reverse-geocodes the centre in GeocodeAddressTask, which fills the text field and enables
 * confirm only for an address in the app's country. The static skipNextGeocode flag suppresses one
 * geocode after moves that already carry an address, such as a fetched suggestion.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import utils.AppLogger;
import utils.DialogUtils;
import utils.LocationHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.adapter.PlacesAdapter;

public abstract class FavoriteAddressDialog extends Dialog implements View.OnClickListener, OnMapReadyCallback, LocationHelper.OnLocationReceived {

    // While set, the next camera idle event skips reverse geocoding.
    private static boolean skipNextGeocode = false;
    private final String logTag = getClass().getSimpleName();
    private final Context context;
    /**
     * Passed back unchanged in onAddressConfirmed.
     */
    private final int addressType;
    private final String initialAddress;
    /**
     * Raw text last chosen or geocoded. This, not the formatted text shown in the field, is what
     * confirm reports.
     */
    private String selectedAddress;
    /**
     * Formatted form from DialogUtils.formatAddress, used for the text shown in the field.
     */
    private String normalizedAddress;
    private ImageView backButton;
    private FrameLayout mapContainer;
    private CustomEventMapView mapView;
    private MyFontAutocompleteView addressInput;
    private MyFontButton confirmButton;
    private ImageView clearButton;
    /**
     * Starts as the constructor point and is replaced by a geocoded camera target or a fetched
     * place. Confirm reports it as is.
     */
    private LatLng selectedLatLng;
    private GoogleMap googleMap;
    private FloatingActionButton locationButton;
    private LocationHelper locationHelper;
    private CameraPosition cameraPosition;
    private PlacesAdapter placesAdapter;
    private String countryName = "";


    public FavoriteAddressDialog(final Context context, final LatLng initialLatLng, final String address, final int type) {
        // The light no-title theme and the MATCH_PARENT width and height make the dialog cover the
        // screen.
        super(context, android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.dialog_fav_address);
        this.context = context;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.initialAddress = address;
        this.selectedLatLng = initialLatLng;
        this.addressType = type;
        getWindow().setAttributes(lp);
    }

    /**
     * Hands bounds built from the location, plus the country code, to the adapter. Does nothing
     * before onInitialLocation has created the adapter.
     */
    private void setSearchArea(final String countryCode, final Location location) {
        if (placesAdapter != null) {
            final LatLng sw = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng ne = new LatLng(location.getLatitude(), location.getLongitude());
            final RectangularBounds bounds = RectangularBounds.newInstance(sw, ne);
            placesAdapter.setBounds(bounds);
            placesAdapter.setCountry(countryCode);
        }
    }

    private void setupMap() {
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // Returning true consumes marker taps, so the map's default marker behaviour does not run.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                return true;
            }
        });
        googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addressInput, 0);
    }

    /**
     * Dims the button to half alpha while disabled, so the state is visible as well as enforced.
     */
    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setAlpha(1f);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * An empty id or a missing adapter shows an error toast and leaves the current selection as it
     * is.
     */
    private void fetchPlaceById(final String placeId) {
        if (!TextUtils.isEmpty(placeId) && placesAdapter != null) {
            placesAdapter.fetchPlace(placeId, this::onPlaceFetched);
        } else {
            DialogUtils.showToast(context.getResources().getString(R.string.error_place_id), context);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
    }

    private void setupAutocomplete() {
        addressInput.setAdapter(placesAdapter);
        addressInput.setOnItemClickListener(this::onSuggestionClick);
        // This listener only toggles the clear icon. Typing alone never changes selectedLatLng or
        // the confirm state.
        addressInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {

            }

            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                if (charSequence.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void onPlaceFetched(final FetchPlaceResponse response) {
        // The fetched place supplies the coordinates; the text was already taken from the field in
        // onSuggestionClick.
        selectedLatLng = response.getPlace().getLatLng();
        final Location location = new Location("");
        location.setLatitude(selectedLatLng.latitude);
        location.setLongitude(selectedLatLng.longitude);
        // Set before moving, so the camera idle that follows skips geocoding and does not replace
        // the chosen suggestion's text.
        setSkipNextGeocode(true);
        moveCamera(location);
        // A fresh token starts a new autocomplete session, since fetching a place ends the current
        // one.
        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        setConfirmEnabled(true);
    }

    /**
     * Handles touches on the map container. A drag (MOVE) sets the skip flag and lifting the
     * finger (UP) clears it, so the idle after a drag still geocodes. Returning true consumes each
     * event that reaches this listener.
     */
    private static boolean onMapTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                setSkipNextGeocode(false);
                break;
            case MotionEvent.ACTION_MOVE:
                setSkipNextGeocode(true);
                break;
        }
        return true;
    }

    private void onSuggestionClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        hideKeyboard();
        // AutoCompleteTextView has already put the chosen suggestion into the field, so both
        // values come from that text.
        selectedAddress = addressInput.getText().toString();
        normalizedAddress = DialogUtils.formatAddress(addressInput.getText().toString());
        fetchPlaceById(placesAdapter.getPlaceId(position));
    }

    private void onCurrentLocation(final Location location) {
        if (location != null) {
            moveCamera(location);
        } else {
            DialogUtils.showToast(context.getResources().getString(R.string.text_location_not_found), context);
        }
    }

    /**
     * Handles the first location fix after the map is ready. The Places adapter and autocomplete
     * exist only from here on, so no suggestions can appear earlier.
     */
    private void onInitialLocation(final Location location) {
        if (location != null) {
            placesAdapter = new PlacesAdapter(context);
            setupAutocomplete();
            setSearchArea(AddressUtilsEber.getInstance().getCountryCode(), location);
            // With an initial address and point, the point is geocoded directly and the camera
            // move is marked to skip, so the idle after it does not geocode a second time.
            // Otherwise the camera centres on the device and the following idle geocodes that
            // spot.
            if (!TextUtils.isEmpty(initialAddress) && selectedLatLng != null) {
                new GeocodeAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedLatLng);
                setSkipNextGeocode(true);
                final Location selectedLatLngLocation = new Location("selectedAddress");
                selectedLatLngLocation.setLongitude(selectedLatLng.longitude);
                selectedLatLngLocation.setLatitude(selectedLatLng.latitude);
                moveCamera(selectedLatLngLocation);
            } else {
                moveCamera(location);
            }
        } else {
            DialogUtils.showToast(context.getResources().getString(R.string.text_location_not_found), context);
        }
    }

    /**
     * Called after the dialog has dismissed itself, with the raw address, the chosen point and the
     * type given to the constructor.
     */
    public abstract void onAddressConfirmed(final String addressText, final LatLng location, final int addressType);

    private void onCameraIdle() {
        // The flag is cleared after every idle, so it suppresses one idle at a time. Example: a
        // fetched place sets it, the move ends in an idle that skips, and the next drag geocodes
        // again.
        if (!skipNextGeocode) {
            selectedLatLng = googleMap.getCameraPosition().target;
            // Lookups run on the shared pool, so they can overlap. Whichever finishes last
            // sets the text.
            new GeocodeAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedLatLng);
        }
        setSkipNextGeocode(false);
    }

    private void moveCamera(final Location location) {
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Every move uses zoom 17 and jumps without animation.
            cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    private void setAddressText(String text) {
        // Focus is switched off while the text is replaced and restored afterwards.
        addressInput.setFocusable(false);
        this.selectedAddress = text;
        addressInput.setFocusableInTouchMode(false);
        this.normalizedAddress = DialogUtils.formatAddress(text);
        // Passing false sets the text without running the autocomplete filter, so geocoded text
        // opens no suggestion list.
        addressInput.setText(this.normalizedAddress, false);
        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
    }

    /**
     * Static, so the flag is shared by every instance of this dialog.
     */
    private static void setSkipNextGeocode(final boolean skipNextGeocode) {
        FavoriteAddressDialog.skipNextGeocode = skipNextGeocode;
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap();
        // Clears any markers or shapes before the location lookup starts.
        googleMap.clear();
        locationHelper.getLastLocation(this::onInitialLocation);
    }

    public void setupTouchListener() {
        mapContainer.setOnTouchListener(FavoriteAddressDialog::onMapTouch);
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();
        if (id == R.id.ivDialogBack) {
            hideKeyboard();
            dismiss();
        } else if (id == R.id.btnConfirmFavAddress) {
            // Dismisses first, then hides the pin and reports the raw selectedAddress,
            // selectedLatLng and addressType.
            dismiss();
            findViewById(R.id.llMapPin).setVisibility(View.GONE);
            onAddressConfirmed(selectedAddress, selectedLatLng, addressType);
        } else if (id == R.id.ivClearAddress) {
            // Clearing fires onTextChanged, which hides the clear icon. Focus and the keyboard
            // then let the user type a new search.
            addressInput.getText().clear();
            addressInput.requestFocus();
            showKeyboard();
        } else if (id == R.id.ivDialogLocation) {
            // Recentres on the device. The idle that follows geocodes it unless the skip flag is
            // set.
            locationHelper.getLastLocation(this::onCurrentLocation);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton = findViewById(R.id.ivDialogBack);
        mapContainer = findViewById(R.id.frameMap);
        mapView = findViewById(R.id.favAddressMapView);
        addressInput = findViewById(R.id.acFavAddress);
        confirmButton = findViewById(R.id.btnConfirmFavAddress);
        clearButton = findViewById(R.id.ivClearAddress);
        locationButton = findViewById(R.id.ivDialogLocation);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        locationHelper = new LocationHelper(context);
        locationHelper.setLocationReceivedListener(this);
        // MapView needs lifecycle calls forwarded: onCreate here, and onStart, onResume and
        // onDestroy in the matching dialog callbacks.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, so googleMap stays null until then, and camera code depends on
        // it.
        mapView.getMapAsync(this);
        setupTouchListener();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mapView.onDestroy();
    }

    @Override
    protected void onStart() {
        mapView.onStart();
        super.onStart();
        mapView.onResume();
        // Location updates start with the dialog and stop in onStop.
        locationHelper.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stopLocationUpdates();
    }

    private class GeocodeAddressTask extends AsyncTask<LatLng, String, Address> {

        /**
         * Returns null when there is no result or the lookup throws IOException. onPostExecute
         * then keeps the previous text and disables confirm, as it no longer fits the point.
         */
        protected Address doInBackground(final LatLng... params) {

            // Locale.US fixes the language of the returned address lines.
            final Geocoder geocoder = new Geocoder(context, Locale.US);
            final LatLng location = params[0];
            List<Address> addresses;
            try {
                // At most one result is requested, and the first is used.
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                if (addresses != null) {
                    if (!addresses.isEmpty()) {
                        return addresses.get(0);
                    }
                }
            } catch (final IOException e) {
                AppLogger.logError(logTag, e);
            }
            return null;
        }

        protected void onPostExecute(final Address address) {
            super.onPostExecute(address);
            final StringBuilder addressText = new StringBuilder();
            if (address != null) {
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0, index = address.getMaxAddressLineIndex(); i < index; i++) {
                        addressText.append(address.getAddressLine(i)).append(",").append("\n");
                    }
                    addressText.append(address.getCountryName());
                } else {
                    addressText.append(address.getAddressLine(0));
                }
                String address1 = addressText.toString();
                try {
                    // ",null" goes first so a null part is removed with its comma; the bare "null"
                    // pass catches the rest.
                    address1 = address1.replace(",null", "");
                    address1 = address1.replace("null", "");
                    address1 = address1.replace("Unnamed", "");
                    address1 = address1.replace("\n", "");
                } catch (final Exception ignore) {

                }
                // Accepted only when non-empty after cleanup and in the same country as
                // AddressUtilsEber's code. Otherwise the field keeps its previous text and confirm
                // is disabled.
                if (!TextUtils.isEmpty(address1) && TextUtils.equals(address.getCountryCode(), AddressUtilsEber.getInstance().getCountryCode())) {
                    setAddressText(address1);
                    countryName = address.getCountryName();
                    setConfirmEnabled(true);
                } else {
                    DialogUtils.showToast(context.getResources().getString(R.string.text_select_valid_address), context);
                    setConfirmEnabled(false);
                }
            } else {
                setConfirmEnabled(false);
            }
        }
    }
}
