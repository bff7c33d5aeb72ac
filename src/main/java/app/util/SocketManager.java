package app.util;

import java.net.URISyntaxException;

public class SocketManager {

    private final String tag = getClass().getSimpleName();
    private static vd.e_2 socket = null;
    private static SocketManager instance;
    private SocketListener listener;

    private final wd.a_2.a_3 errorListener = os -> onConnectError(os);
    private final wd.a_2.a_3 connectListener = new wd.a_2.a_3() {
        @Override
        public void call(Object... os) {
            Logger.logDebug(tag, "Socket Connected");
            if (null != listener)
                listener.onConnected();
        }
    };

    private final wd.a_2.a_3 disconnectListener = new wd.a_2.a_3() {
        @Override
        public void call(Object... os) {
            Logger.logDebug(tag, "Socket Disconnected");
            if (null != listener)
                listener.onDisconnected();
        }
    };

    /**
     * The socket is built once from BASE_URL as it is at that moment, so a later updateBaseUrl
     * does not reach it. If the URL is rejected, socket stays null.
     */
    private SocketManager() {
        try {
            socket = vd.b_2.a(ApiConfig.BASE_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public interface SocketListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Lazy singleton: the first call builds the socket.
     */
    public static SocketManager getInstance() {
        if (null == instance) {
            instance = new SocketManager();
        }
        return instance;
    }

    private void onConnectError(Object... os) {
        // Assumes the first argument is an Exception. The cast runs before the null check.
        Exception e = (Exception) os[0];
        if (null != e) {
            Logger.logDebug(tag, "Socket ConnectError: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public vd.e_2 getSocket() {
        return socket;
    }

    public boolean isConnected() {
        return socket.v();
    }

    /**
     * The "connect", "disconnect" and "connect_error" handlers are attached here, before
     * socket.u() is called. Connect and disconnect events go to the one SocketListener, and only
     * if it is set.
     */
    public void connect() {
        if (!socket.v()) {
            socket.e("connect", connectListener);
            socket.e("disconnect", disconnectListener);
            socket.e("connect_error", errorListener);
            socket.u();
        }
    }

    public void disconnect() {
        if (socket.v()) {
            socket.x();
            socket.b();
        }
    }

}
