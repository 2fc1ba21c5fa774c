/* Stand-in for the anti-addiction websocket client library (com.mk.fcmsdk.websocket): holds the default connection. */
package com.mk.fcmsdk.websocket;

public class WebSocketHandler {

    private static WebSocketManager defaultManager;

    /**
     * Creates the default connection with these settings and starts connecting. A previous default
     * connection is destroyed first, so there is one default connection at a time.
     */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.destroy();
        }
        defaultManager = new WebSocketManager(setting);
        defaultManager.start();
        return defaultManager;
    }

    /** The connection made by the last init, or null before any init. */
    public static synchronized WebSocketManager getDefault() {
        return defaultManager;
    }
}
