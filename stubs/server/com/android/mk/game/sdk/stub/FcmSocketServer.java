/* Stand-in for the anti-addiction socket server (ws://api-prevent.example:9012): a Java-WebSocket server on
 * 127.0.0.1 that answers each {platform_id, uid, game_id} with {"onlinetime": seconds connected, "playtime": n}. */
package com.android.mk.game.sdk.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FcmSocketServer extends WebSocketServer {

    private volatile int playtime = 0;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** A server on 127.0.0.1 and a free port (see getUrl() after startAndWait()). */
    public FcmSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setDaemon(true);
    }

    /** Starts the server and returns once it is listening. */
    public void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("anti-addiction socket server did not start in 10 s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        if (startError != null) {
            throw new IOException("anti-addiction socket server failed to start", startError);
        }
    }

    /** The address for the mk.ws.host setting, e.g. "ws://127.0.0.1:PORT". */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Stops the server and closes every connection. */
    @Override
    public void stop() {
        // Unlike WebSocketServer.stop(), which throws InterruptedException, this passes a 1000 ms
        // timeout to stop(int) and keeps an interrupt only as the thread's interrupt flag.
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The playtime every answer carries from now on. */
    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    /** The text messages received so far, in order. */
    public List<String> getReceivedMessages() {
        return new ArrayList<>(received);
    }

    @Override
    public void onStart() {
        System.out.println("[fcm-socket] listening on " + getUrl());
        started.countDown();
    }

    /** A connection carries one uid (the client sends the same message on it each time): it counts from its open. */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(System.nanoTime());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        long openedAt = conn.getAttachment();
        try {
            conn.send(new JSONObject()
                    .put("onlinetime", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - openedAt))
                    .put("playtime", playtime).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed (e.g. could not bind)
            startError = ex;
            started.countDown();
        }
        System.out.println("[fcm-socket] error: " + ex);
    }
}
