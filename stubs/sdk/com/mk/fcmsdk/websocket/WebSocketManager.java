/* Stand-in for the anti-addiction websocket client library (com.mk.fcmsdk.websocket): one connection, built on the
 * Java-WebSocket client, with connect timeout, connection-lost detection, reconnects and main-thread callbacks. */
package com.mk.fcmsdk.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mk.fcmsdk.websocket.response.ErrorResponse;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {

    private static final String TAG = "MKSDK";
    /** Pause before each reconnect attempt. */
    private static final long RECONNECT_DELAY_MS = 1000;

    private final WebSocketSetting setting;
    private final CopyOnWriteArrayList<SimpleListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean destroyed;
    private volatile Connection connection;
    private final Thread worker = new Thread(this::connectLoop, "fcm-websocket");

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    /** Starts connecting on a background thread; called by WebSocketHandler.init. */
    void start() {
        worker.setDaemon(true);
        worker.start();
    }

    public void addListener(SimpleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SimpleListener listener) {
        listeners.remove(listener);
    }

    /** Sends a text message; if the connection is not open the listeners get onSendDataError. */
    public void send(String text) {
        Connection c = connection;
        if (c != null && c.isOpen()) {
            try {
                c.send(text);
                return;
            } catch (WebsocketNotConnectedException e) {
                // closed in between: reported below
            }
        }
        final ErrorResponse response = new ErrorResponse(text, "connection not open");
        Log.w(TAG, "websocket send failed: " + response);
        deliver(l -> l.onSendDataError(response));
    }

    /** Closes the connection for good: no reconnects, no more callbacks. */
    public void destroy() {
        destroyed = true;
        listeners.clear();
        worker.interrupt();
        Connection c = connection;
        if (c != null) {
            c.close();
        }
    }

    private void connectLoop() {
        URI uri = URI.create(setting.getConnectUrl());
        int reconnects = 0;
        while (!destroyed) {
            boolean wasOpen;
            try {
                wasOpen = connectOnce(uri);
            } catch (InterruptedException e) {
                break;
            }
            if (wasOpen) {
                reconnects = 0;
            }
            if (reconnects >= setting.getReconnectFrequency()) {
                Log.w(TAG, "websocket gave up after " + reconnects + " reconnect(s): " + uri);
                break;
            }
            reconnects++;
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                break;
            }
            Log.i(TAG, "websocket reconnect " + reconnects + "/" + setting.getReconnectFrequency() + ": " + uri);
        }
    }

    /** One connection: returns true if it opened (and has closed since), false if the connect failed. */
    private boolean connectOnce(URI uri) throws InterruptedException {
        Connection c = new Connection(uri, setting.getConnectTimeout());
        c.setConnectionLostTimeout(setting.getConnectionLostTimeout());
        c.setDaemon(true);
        connection = c;
        boolean open;
        try {
            open = c.connectBlocking(setting.getConnectTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            c.close();
            throw e;
        }
        if (!open) {
            c.close();
            Throwable cause = c.error != null ? c.error
                    : new SocketTimeoutException("connect timed out after " + setting.getConnectTimeout() + " ms");
            Log.w(TAG, "websocket connect failed: " + uri + " " + cause);
            deliver(l -> l.onConnectFailed(cause));
            return false;
        }
        try {
            c.closed.await();
        } catch (InterruptedException e) {
            c.close();
            throw e;
        }
        return true;
    }

    private interface Call {
        void to(SimpleListener listener);
    }

    /** Runs the callback for each listener on the main thread, unless destroyed by then. */
    private void deliver(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                for (SimpleListener l : listeners) {
                    call.to(l);
                }
            }
        });
    }

    private class Connection extends WebSocketClient {
        final CountDownLatch closed = new CountDownLatch(1);
        volatile Exception error;
        private volatile boolean opened;

        Connection(URI uri, int connectTimeout) {
            super(uri, new Draft_6455(), null, connectTimeout);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            Log.i(TAG, "websocket open: " + getURI());
            deliver(SimpleListener::onConnected);
        }

        @Override
        public void onMessage(String message) {
            deliver(l -> l.onMessage(message, message));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            deliver(l -> l.onMessage(bytes, bytes));
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            deliver(l -> l.onPing(f));
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            deliver(l -> l.onPong(f));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (opened) {
                Log.i(TAG, "websocket closed: " + code + " " + reason + (remote ? " (by server)" : ""));
                deliver(SimpleListener::onDisconnect);
            }
            closed.countDown();
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
            Log.w(TAG, "websocket error: " + ex);
        }
    }
}
