/*
 * Owns one Socket.IO client for the app. It is created against ApiConfig.BASE_URL on the first
 * getInstance call, so a later change to the base URL does not reach the existing socket. connect
 * attaches the connect, disconnect and error handlers and opens the socket if it is not already
 * connected. disconnect closes the socket and removes every handler.
 */
package app.util;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class SocketManager {

    private final String tag = getClass().getSimpleName();
    /**
     * Stays null if BASE_URL cannot be parsed as a URI, because the constructor only prints that
     * error.
     */
    private static Socket socket = null;
    private static SocketManager instance;
    private SocketListener listener;

    private final Emitter.Listener errorListener = args -> onConnectError(args);
    private final Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.logDebug(tag, "Socket Connected");
            if (null != listener)
                listener.onConnected();
        }
    };

    private final Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.logDebug(tag, "Socket Disconnected");
            if (null != listener)
                listener.onDisconnected();
        }
    };

    private SocketManager() {
        try {
            socket = IO.socket(ApiConfig.BASE_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public interface SocketListener {
        void onConnected();

        void onDisconnected();
    }

    public static SocketManager getInstance() {
        if (null == instance) {
            instance = new SocketManager();
        }
        return instance;
    }

    private void onConnectError(Object... args) {
        // Socket.IO passes the connection error as the first event argument.
        Exception e = (Exception) args[0];
        if (null != e) {
            Logger.logDebug(tag, "Socket ConnectError: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        return socket.connected();
    }

    /**
     * The "connect", "disconnect" and "connect_error" handlers are attached here, before
     * socket.connect() is called. Connect and disconnect events go to the one SocketListener, and only
     * if it is set.
     */
    public void connect() {
        if (!socket.connected()) {
            socket.on("connect", connectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("connect_error", errorListener);
            socket.connect();
        }
    }

    public void disconnect() {
        if (socket.connected()) {
            socket.disconnect();
            // off() with no arguments removes every handler, so the next connect attaches them
            // again.
            socket.off();
        }
    }

}
