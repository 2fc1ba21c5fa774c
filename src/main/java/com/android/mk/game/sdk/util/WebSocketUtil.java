/*
 * Keeps one shared WebSocket connection that repeatedly sends a single stored message and passes
 * text replies to MKCommplatformSDK.onFcmMessage. wsInit must run first: it stores the message,
 * configures and starts the connection, and registers the listener, whose callbacks use manager
 * and sendMsg. The message is sent on every connect, ping and pong. onDestroy detaches the
 * listener and destroys the connection.
 */
package com.android.mk.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.mk.fcmsdk.websocket.SimpleListener;
import com.mk.fcmsdk.websocket.WebSocketHandler;
import com.mk.fcmsdk.websocket.WebSocketManager;
import com.mk.fcmsdk.websocket.WebSocketSetting;
import com.mk.fcmsdk.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

import org.java_websocket.framing.Framedata;

public class WebSocketUtil {

    private static WebSocketUtil instance;
    private static String TAG = "MKSDK";
    private Context mContext;

    private String sendMsg;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static WebSocketUtil getInstance() {
        if (instance == null) {
            instance = new WebSocketUtil();
        }
        return instance;
    }

    /**
     * Calling this again replaces sendMsg, so later sends from the listener use the newest
     * message.
     */
    public void wsInit(Context context, String ws, String msg) {
        mContext = context;
        sendMsg = msg;
        WebSocketSetting setting = new WebSocketSetting();
        setting.setConnectUrl(ws);
        setting.setConnectTimeout(10 * 1000);
        setting.setConnectionLostTimeout(60);
        setting.setReconnectFrequency(5);
        setting.setProcessDataOnBackground(true);
        setting.setReconnectWithNetworkChanged(true);
        manager = WebSocketHandler.init(setting);
        WebSocketHandler.getDefault().addListener(simpleListener);
    }
    private WebSocketManager manager;
    /**
     * Built when the instance is created, so it exists before wsInit registers it. Its callbacks
     * read manager, which stays null until wsInit has run.
     */
    private SimpleListener simpleListener = new SimpleListener() {
        @Override
        public void onConnected() {
            Log.e(TAG, "===onConnected===" + sendMsg);
            manager.send(sendMsg);
        }

        @Override
        public void onConnectFailed(Throwable e) {
            Log.e(TAG, "===onConnectFailed===");
        }

        @Override
        public void onDisconnect() {
            Log.e(TAG, "===onDisconnect===");
        }

        @Override
        public void onSendDataError(ErrorResponse errorResponse) {
            Log.e(TAG, "===onSendDataError===");
            errorResponse.release();
            // Not sent again here, where it would fail again at once: onConnected sends it when
            // the connection is back.
        }

        @Override
        public <T> void onMessage(String message, T data) {
            Log.e(TAG, "===onMessage==message=");
            MKCommplatformSDK.getInstance().onFcmMessage(message);
        }

        // Binary messages are only logged and never forwarded.
        @Override
        public <T> void onMessage(ByteBuffer bytes, T data) {
            Log.e(TAG, "===onMessage===");
        }

        @Override
        public void onPing(Framedata framedata) {
            Log.e(TAG, "===onPing===");
            manager.send(sendMsg);
        }

        @Override
        public void onPong(Framedata framedata) {
            Log.e(TAG, "===onPong===");
            manager.send(sendMsg);
        }
    };


    /**
     * Does nothing if wsInit never ran, since manager is then still null.
     */
    public void onDestroy() {
        if (manager != null) {
            manager.removeListener(simpleListener);
            manager.destroy();
        }
    }

}
