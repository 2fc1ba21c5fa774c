/*
 * Stand-in for the AppsFlyer attribution SDK. Nothing is sent anywhere.
 * start() reports this install's conversion data once per install (organic:
 * {"af_status":"Organic","is_first_launch":true}) to the listener given to init, posted to the main looper.
 * The UID is generated once per install. Both are kept in the stand-in's own SharedPreferences file.
 * logEvent appends the event name, a copy of its values and the customer user id of that moment to the
 * public list `loggedEvents`.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final String TAG = "AFStandIn";
    private static final String PREFS = "appsflyer_standin";
    private static final String KEY_UID = "uid";
    private static final String KEY_CONVERSION_REPORTED = "conversion_reported";

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        LoggedEvent(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }

        @Override
        public String toString() {
            return name + " " + values + " customer_user_id=" + customerUserId;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every logEvent so far, in order. */
    public final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private String devKey;
    private AppsFlyerConversionListener listener;
    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        Log.i(TAG, "init key=" + key);
        return this;
    }

    public void setCollectOaid(boolean collect) {
        Log.i(TAG, "setCollectOaid " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i(TAG, "setCollectAndroidID " + collect);
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public void start(Context context) {
        Log.i(TAG, "start key=" + devKey + " uid=" + getAppsFlyerUID(context));
        SharedPreferences prefs = prefs(context);
        // Later starts report nothing here, unlike the real SDK, which delivers conversion data on
        // every launch, with is_first_launch false after the first.
        if (prefs.getBoolean(KEY_CONVERSION_REPORTED, false)) {
            return;
        }
        prefs.edit().putBoolean(KEY_CONVERSION_REPORTED, true).commit();
        AppsFlyerConversionListener l = listener;
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", true);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "conversion data " + data);
            l.onConversionDataSuccess(data);
        });
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            long low = new Random().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + low;
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        LoggedEvent e = new LoggedEvent(eventName, new HashMap<>(eventValues), customerUserId);
        loggedEvents.add(e);
        Log.i(TAG, "logEvent " + e);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
