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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FcmSocketServer extends WebSocketServer {

    /** What one connection knows: the uid it reported and since when that uid counts as connected. */
    private static final class Session {
        String uid;
        long sinceNanos;

        Session(long sinceNanos) {
            this.sinceNanos = sinceNanos;
        }
    }

    private final Map<String, Integer> playtimeByUid = new ConcurrentHashMap<>();
    private volatile int playtime = 0;
    private final List<String> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** A server on 127.0.0.1 and a free port (see getPort() after startAndWait()). */
    public FcmSocketServer() {
        this(0);
    }

    public FcmSocketServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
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
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** playtime answered for every uid without a value of its own. */
    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    /** playtime answered for this uid. */
    public void setPlaytime(String uid, int playtime) {
        playtimeByUid.put(uid, playtime);
    }

    /** The text messages received so far, in order. */
    public List<String> getReceivedMessages() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void onStart() {
        System.out.println("[fcm-socket] listening on " + getUrl());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session(System.nanoTime()));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (received) {
            received.add(message);
        }
        String uid;
        try {
            uid = new JSONObject(message).optString("uid", "");
        } catch (JSONException e) {
            System.out.println("[fcm-socket] not JSON, ignored: " + message);
            return;
        }
        if (uid.isEmpty()) {
            System.out.println("[fcm-socket] no uid, ignored: " + message);
            return;
        }
        Session session = conn.getAttachment();
        long now = System.nanoTime();
        if (session.uid == null) {
            session.uid = uid;
        } else if (!session.uid.equals(uid)) {
            session.uid = uid;
            session.sinceNanos = now;
        }
        int onlinetime = (int) TimeUnit.NANOSECONDS.toSeconds(now - session.sinceNanos);
        Integer own = playtimeByUid.get(uid);
        try {
            JSONObject answer = new JSONObject();
            answer.put("onlinetime", onlinetime);
            answer.put("playtime", own != null ? own : playtime);
            conn.send(answer.toString());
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
