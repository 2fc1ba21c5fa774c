/* Stand-in for the Unity engine's UnityPlayer: UnitySendMessage records each message the game
 * side would receive, in order, and logs it. */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** One message to the game side: the GameObject, its method and the argument. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String arg;

        Message(String gameObject, String method, String arg) {
            this.gameObject = gameObject;
            this.method = method;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + arg + ")";
        }
    }

    /** Every message sent, in order. Read it with getMessages(), empty it with clearMessages(). */
    private static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * Unity's native version has the engine call the method on the named GameObject; this stub
     * delivers nothing and only records and logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Message message = new Message(gameObject, method, arg);
        messages.add(message);
        Log.i("Unity", "UnitySendMessage " + message);
    }

    /** A copy of the messages sent so far, in order. */
    public static List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        messages.clear();
    }
}
