package interfaces;

/**
 * Told by BaseActivity and EventHelper whenever the device gains or loses its connection.
 */
public interface NetworkListener {
    void onNetworkChanged(boolean isConnected);
}
