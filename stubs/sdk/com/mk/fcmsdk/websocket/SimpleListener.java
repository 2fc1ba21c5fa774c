/* Stand-in for the anti-addiction websocket client library (com.mk.fcmsdk.websocket): listener with empty callbacks. */
package com.mk.fcmsdk.websocket;

import com.mk.fcmsdk.websocket.response.ErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

/** Every callback runs on the main thread; override the ones you need. */
public abstract class SimpleListener {

    /** The connection is open. */
    public void onConnected() {
    }

    /** A connect attempt failed (unreachable, refused, timed out, bad address). */
    public void onConnectFailed(Throwable e) {
    }

    /** An open connection was closed. */
    public void onDisconnect() {
    }

    /** send() was called while the connection was not open. */
    public void onSendDataError(ErrorResponse errorResponse) {
    }

    /** A text message; data is the message as received. */
    public <T> void onMessage(String message, T data) {
    }

    /** A binary message; data is the message as received. */
    public <T> void onMessage(ByteBuffer bytes, T data) {
    }

    /** The server pinged (the pong has been sent already). */
    public void onPing(Framedata framedata) {
    }

    /** The server answered our connection-lost ping. */
    public void onPong(Framedata framedata) {
    }
}
