package app.listener;

/**
 * Told by NetworkMonitor when the default network comes or goes.
 */
public interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
}
