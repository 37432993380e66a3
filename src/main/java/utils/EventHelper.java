/*
 * Keeps one process-wide watcher. register asks the ConnectivityManager for callbacks on networks
 * that have the internet capability. Each callback is posted to the main thread, where the
 * listener set at that moment receives true from onAvailable or false from onLost.
 * isNetworkConnected reads the active network directly and returns false until register has run.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import interfaces.NetworkListener;

/**
 * Watches the device's connection and tells the current NetworkListener, on the main thread,
 * when it comes or goes.
 */
public class EventHelper {
    private static EventHelper eventHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private NetworkListener listener;

    private EventHelper() {
    }

    public static EventHelper getInstance() {
        if (eventHelper == null) {
            eventHelper = new EventHelper();
        }
        return eventHelper;
    }

    /**
     * Only the first call registers; later calls keep the first registration.
     */
    public void register(Context context) {
        // A non-null manager marks the callback as already registered, so repeated calls from
        // screens never add a second callback.
        if (connectivityManager != null) {
            return;
        }
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListener(true);
            }

            @Override
            public void onLost(Network network) {
                notifyListener(false);
            }
        });
    }

    private void notifyListener(boolean isConnected) {
        // The listener is read when the posted task runs, not when the event arrives. A listener
        // swapped in through setListener in the meantime gets the event, and a null listener drops
        // it.
        handler.post(() -> {
            if (listener != null) {
                listener.onNetworkChanged(isConnected);
            }
        });
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
