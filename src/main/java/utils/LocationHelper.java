/*
 * Wraps LocationManager. getLastLocation answers at once from cached fixes. startLocationUpdates
 * subscribes one shared listener on every enabled provider with delivery on the main looper, and
 * stopLocationUpdates removes all of those requests in one call. Each fix goes to whichever
 * OnLocationReceived listener is set when it arrives. checkLocationSetting only tests whether the
 * GPS or network provider is on.
 */
package utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The device's location from the platform LocationManager: the newest last-known fix, and
 * updates for the OnLocationReceived listener. Without the location permission there are no fixes.
 */
@SuppressLint("MissingPermission")
public class LocationHelper {
    /**
     * Both thresholds go to requestLocationUpdates: updates come no more often than about every
     * 5000 ms and after roughly 5 m of movement.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final float UPDATE_DISTANCE = 5;
    private final Context context;
    private final LocationManager locationManager;
    /**
     * One listener instance serves all providers, so the single removeUpdates call ends every
     * request at once.
     */
    private final LocationListener locationListener = this::onLocationUpdate;
    private OnLocationReceived locationReceivedListener;

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without either grant, getLastLocation reports null and startLocationUpdates does nothing,
     * and neither raises an error.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void onLocationUpdate(Location location) {
        if (locationReceivedListener != null) {
            locationReceivedListener.onLocationChanged(location);
        }
    }

    public void setLocationReceivedListener(OnLocationReceived locationReceivedListener) {
        this.locationReceivedListener = locationReceivedListener;
    }

    /**
     * The listener gets the newest fix of the enabled providers, or null when there is none.
     */
    public void getLastLocation(OnSuccessListener<Location> listener) {
        Location lastLocation = null;
        if (hasPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // While nothing is held, any value is taken, even null. Once a fix is held,
                // another replaces it only when its time is later: fixes at 1000 and 3000 ms keep
                // the 3000 one, and a later null changes nothing.
                if (lastLocation == null || location != null && location.getTime() > lastLocation.getTime()) {
                    lastLocation = location;
                }
            }
        }
        listener.onSuccess(lastLocation);
    }

    public void startLocationUpdates() {
        if (hasPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                // Calling start again with the same listener replaces the earlier request for each
                // provider instead of adding a second one.
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Calls onSuccess when the GPS or the network provider is on, otherwise onFailure.
     */
    public void checkLocationSetting(Activity activity, int requestCode, OnSuccessListener<LocationSettingsResponse> onSuccess, Runnable onFailure) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The success response is built here with a success status; it does not come from a
            // settings check.
            onSuccess.onSuccess(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
        } else {
            onFailure.run();
        }
    }

    public interface OnLocationReceived {
        void onLocationChanged(Location location);
    }
}
