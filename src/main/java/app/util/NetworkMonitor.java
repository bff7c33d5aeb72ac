/*
 * A process-wide singleton that tracks whether a network is available and reports changes to one
 * listener. registerCallback subscribes once: to the default network on API 24 and above, and
 * otherwise through a request with default capabilities. The callback then keeps the connected
 * flag current and notifies the listener when a network is gained or lost. isConnected stays false
 * until the first onAvailable arrives.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import app.listener.ConnectivityListener;

public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final NetworkRequest networkRequest;

    private ConnectivityManager connectivityManager;
    private ConnectivityListener connectionListener;
    private boolean connected;

    private NetworkMonitor() {
        networkRequest = new NetworkRequest.Builder().build();
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Register network callback
     *
     * @param context context
     */
    public void registerCallback(Context context) {
        // Once a manager is stored, later calls do nothing, so the callback is registered only
        // once per process. If the service lookup returns null, nothing is stored and a later call
        // tries again.
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivityManager) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Tracking the default network reports a loss only when the system's active
                // network goes away.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                return;
            }
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    /**
     * Network callback
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            connected = true;
            if (connectionListener != null) {
                connectionListener.onConnectivityChanged(true);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            connected = false;
            if (connectionListener != null) {
                connectionListener.onConnectivityChanged(false);
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            connected = false;
        }
    };

    public boolean isConnected() {
        return connected;
    }

    public void setConnectionListener(ConnectivityListener listener) {
        this.connectionListener = listener;
    }

}
