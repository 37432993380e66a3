/*
 * Holds one socket.io client for ApiConfig.SOCKET_URL, created on the first getInstance call and
 * shared after that; connect() must be called before it talks, and getSocket hands the same client
 * out for listeners.
 */
package utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The one socket.io connection to the backend (ApiConfig.SOCKET_URL). The app only listens on it.
 */
public class SocketHelper {
    private static SocketHelper socketHelper;
    private final Socket socket;

    private SocketHelper() {
        try {
            socket = IO.socket(ApiConfig.SOCKET_URL);
        } catch (URISyntaxException e) {
            // A malformed URL surfaces here as an unchecked error on the first getInstance call.
            throw new IllegalStateException(e);
        }
    }

    public static SocketHelper getInstance() {
        if (socketHelper == null) {
            socketHelper = new SocketHelper();
        }
        return socketHelper;
    }

    public void connect() {
        socket.connect();
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public Socket getSocket() {
        return socket;
    }
}
