/*
 * Stand-in for the ThinkingData analytics SDK. Nothing is sent anywhere: every call is appended, in order,
 * to the public list `records` (call name, event name, properties, and the distinct id and account id of
 * that moment) and logged. User properties are kept per instance with their set / set-once / add meaning
 * (add sums numbers) and logged after each change.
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
import java.util.UUID;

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
        public final String distinctId;
        public final String accountId;

        Record(String call, String eventName, JSONObject properties, String distinctId, String accountId) {
            this.call = call;
            this.eventName = eventName;
            this.properties = properties;
            this.distinctId = distinctId;
            this.accountId = accountId;
        }

        @Override
        public String toString() {
            return call + (eventName != null ? " " + eventName : "") + " " + properties
                    + " distinct_id=" + distinctId + " account_id=" + accountId;
        }
    }

    /** Every call so far, in order, from all instances and the static calls. */
    public static final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private String distinctId = UUID.randomUUID().toString();
    private String accountId;
    private final JSONObject userProperties = new JSONObject();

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
        add(new Record("calibrateTimeWithNtp", null, object("ntp_server", ntpServer), null, null));
    }

    public static void calibrateTime(long timestamp) {
        add(new Record("calibrateTime", null, object("timestamp", timestamp), null, null));
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        record("setSuperProperties", null, properties);
    }

    public synchronized void identify(String identity) {
        distinctId = identity;
        record("identify", null, object("distinct_id", identity));
    }

    public synchronized void login(String loginId) {
        accountId = loginId;
        record("login", null, object("account_id", loginId));
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        JSONArray names = new JSONArray();
        for (AutoTrackEventType t : types) {
            names.put(t.name());
        }
        record("enableAutoTrack", null, object("types", names));
    }

    public synchronized void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public synchronized void track(TDFirstEvent event) {
        record("track_first", event.eventName, event.properties);
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        record("user_set", null, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                put(userProperties, key, properties.opt(key));
            }
        }
        record("user_setOnce", null, properties);
    }

    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (!(value instanceof Number)) {
                Log.w(TAG, "user_add: " + key + " is not a number, ignored");
                continue;
            }
            Object old = userProperties.opt(key);
            put(userProperties, key, sum(old instanceof Number ? (Number) old : null, (Number) value));
        }
        record("user_add", null, properties);
    }

    private void record(String call, String eventName, JSONObject properties) {
        add(new Record(call, eventName, copy(properties), distinctId, accountId));
        if (call.startsWith("user_")) {
            Log.i(TAG, "user properties " + userProperties);
        }
    }

    private static void add(Record r) {
        records.add(r);
        Log.i(TAG, r.toString());
    }

    private static Number sum(Number a, Number b) {
        if (a == null) {
            return b;
        }
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() + b.longValue();
        }
        return a.doubleValue() + b.doubleValue();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject out = new JSONObject();
        merge(out, source);
        return out;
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
