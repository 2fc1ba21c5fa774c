/*
 * Stand-in for the ThinkingData analytics SDK. Nothing is sent anywhere: every call is appended, in order,
 * to the public list `records` (call name, event name and a copy of the properties) and logged.
 */
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "TAStandIn";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    /** One recorded call. */
    public static final class Record {
        /** "calibrateTimeWithNtp", "calibrateTime", "setSuperProperties", "identify", "login", "enableAutoTrack",
         *  "track", "track_first", "user_set", "user_setOnce" or "user_add". */
        public final String call;
        /** Event name for track / track_first, otherwise null. */
        public final String eventName;
        /** A copy of the properties passed (or of the call's argument), never null. */
        public final JSONObject properties;

        Record(String call, String eventName, JSONObject properties) {
            this.call = call;
            this.eventName = eventName;
            this.properties = properties;
        }

        /** "call [event] properties" */
        @Override
        public String toString() {
            return call + (eventName != null ? " " + eventName : "") + " " + properties;
        }
    }

    /** Every call so far, in order, from all instances and the static calls. */
    public static final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private ThinkingAnalyticsSDK() {
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            INSTANCES.put(config.appId, sdk);
            Log.i(TAG, "instance for app " + config.appId + " (" + config.serverUrl + ")");
        }
        return sdk;
    }

    public static void calibrateTimeWithNtp(String ntpServer) {
        record("calibrateTimeWithNtp", null, object("ntp_server", ntpServer));
    }

    public static void calibrateTime(long timestamp) {
        record("calibrateTime", null, object("timestamp", timestamp));
    }

    public void setSuperProperties(JSONObject properties) {
        // Only recorded: later track records don't carry these properties, unlike the real SDK,
        // which adds super properties to every event it sends.
        record("setSuperProperties", null, properties);
    }

    public void identify(String identity) {
        record("identify", null, object("distinct_id", identity));
    }

    public void login(String loginId) {
        record("login", null, object("account_id", loginId));
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        JSONArray names = new JSONArray();
        for (AutoTrackEventType t : types) {
            names.put(t.name());
        }
        // Only recorded, unlike the real SDK, which then tracks the chosen automatic events, such
        // as app start and end, on its own.
        record("enableAutoTrack", null, object("types", names));
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public void track(TDFirstEvent event) {
        record("track_first", event.eventName, event.properties);
    }

    public void user_set(JSONObject properties) {
        record("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add", null, properties);
    }

    private static void record(String call, String eventName, JSONObject properties) {
        JSONObject copy = new JSONObject();
        // A null properties object throws NullPointerException here, unlike the real SDK, which
        // accepts null properties on track and sends the event without them.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(copy, key, properties.opt(key));
        }
        Record r = new Record(call, eventName, copy);
        records.add(r);
        Log.i(TAG, r.toString());
    }

    private static JSONObject object(String key, Object value) {
        JSONObject out = new JSONObject();
        put(out, key, value);
        return out;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "bad value for " + key + ": " + e);
        }
    }
}
