/* Stand-in for the anti-addiction websocket client library (com.mk.fcmsdk.websocket): the connection settings. */
package com.mk.fcmsdk.websocket;

public class WebSocketSetting {

    private String connectUrl;
    private int connectTimeout = 10 * 1000;
    private int connectionLostTimeout = 60;
    private int reconnectFrequency = 5;

    /** Address of the socket, e.g. "ws://host:port". */
    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    /** Connect timeout in milliseconds. */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /** Connection-lost detection interval in seconds (ping/pong); 0 or less turns it off. */
    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    /** How many reconnect attempts follow a failed connect or a dropped connection. */
    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    /**
     * Ignored. Received data is handed to the listener as it arrives (nothing to decode here);
     * listener callbacks always run on the main thread.
     */
    public void setProcessDataOnBackground(boolean processDataOnBackground) {
    }

    /**
     * Ignored. The handler gets no Context, so this stand-in watches no network state;
     * reconnects come from the reconnect frequency only.
     */
    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
    }

    String getConnectUrl() {
        return connectUrl;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getConnectionLostTimeout() {
        return connectionLostTimeout;
    }

    int getReconnectFrequency() {
        return reconnectFrequency;
    }
}
