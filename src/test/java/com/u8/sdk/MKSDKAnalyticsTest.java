/*
 * Tests what MKSDK sends to ThinkingData, AppsFlyer and the game listeners. launch() and logIn()
 * bring the game to a known state, then clearRecords() drops everything that setup recorded, so
 * each assertion sees only the calls of the step under test. MKSDK is a singleton whose fields and
 * parsed params survive between tests. For that reason tearDown re-parses U8SDK's params and
 * restores the default time zone, which the day-count test changes.
 */
package com.u8.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.appsflyer.AppsFlyerLib;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.u8.sdk.ad.DJAccountLoginListener;
import com.u8.sdk.ad.RewardVideoAdInfo;
import com.u8.sdk.ad.RewardVideoAdListener;
import com.u8.sdk.analytics.UDAgent;
import com.u8.sdk.utils.GUtils;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** What MKSDK hands to analytics (ThinkingData), attribution (AppsFlyer) and the game. */
public class MKSDKAnalyticsTest extends GameHarness {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * Captured per test instance before any test changes the default, so that tearDown can put it
     * back.
     */
    private final TimeZone zoneBefore = TimeZone.getDefault();
    private final MKSDK sdk = MKSDK.getInstance();
    private Activity game;

    @After
    public void tearDown() {
        TimeZone.setDefault(zoneBefore);
        // Restores the full config, MK_TA_APP_ID included, after a test has re-initialised MKSDK
        // with a reduced one.
        sdk.parseSDKParams(U8SDK.getInstance().getSDKParams());
    }

    private void launch() {
        game = launchInited().get();
        clearRecords();
    }

    private void logIn(int idCardState, String birthday) {
        // Added before launch, so that the login which follows gets this account's id card state
        // and birthday.
        PlatformApiServer.Account account = api.addAccount(0, ANDROID_ID);
        account.idCardState = idCardState;
        account.birthday = birthday;
        launch();
        sdk.login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        clearRecords();
    }

    private static void clearRecords() {
        // Runs queued work first, so that records from the previous step land before they are
        // cleared, not after.
        idle();
        ThinkingAnalyticsSDK.records.clear();
        AppsFlyerLib.getInstance().loggedEvents.clear();
    }

    /** The analytics calls so far as "call [event] properties". */
    private static List<String> ta() {
        List<String> out = new ArrayList<>();
        synchronized (ThinkingAnalyticsSDK.records) {
            for (ThinkingAnalyticsSDK.Record r : ThinkingAnalyticsSDK.records) {
                out.add(r.toString());
            }
        }
        return out;
    }

    private void submit(int type, int server, String role) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setServerID(server);
        data.setServerName("三区");
        data.setRoleID(role);
        data.setRoleName("勇者");
        sdk.submitExtraData(data);
    }

    /** Attribution's customer user id now. */
    private String attributionUserId() {
        // Any gameEvent carries the current customerUserId. The probe event is removed again so
        // that later checks of loggedEvents do not see it.
        sdk.gameEvent("probe", null);
        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.getInstance().loggedEvents;
        return events.remove(events.size() - 1).customerUserId;
    }

    private String storedDayStart(String role) throws Exception {
        // role_active_time holds a JSON object from role id to that role's stored day start in
        // milliseconds; optString gives "" for an unknown role.
        return new JSONObject((String) pref("role_active_time", "")).optString(role);
    }

    @Test
    public void gameEventGoesToAttributionWithTheDeviceId() {
        launch();
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(game);
        Map<String, Object> data = new HashMap<>();
        data.put("level", 12);
        sdk.gameEvent("af_level_up", data);
        sdk.gameEvent("af_open_shop", null);
        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.getInstance().loggedEvents;
        // The SDK adds the AppsFlyer uid as device_id to every event's values; a null map becomes
        // a map holding only device_id.
        data.put("device_id", uid);
        assertEquals(asList("af_level_up", data, "af_open_shop", Collections.singletonMap("device_id", uid)),
                asList(events.get(0).name, events.get(0).values, events.get(1).name, events.get(1).values));
    }

    @Test
    public void roleLoginIsRecordedUnderServerAndRole() {
        logIn(3, "1990-02-03");
        submit(3, 7, "r1");
        List<String> ta = ta();
        // Type 3 is a role login. The account id is server, "_", role, so server 7 and role r1
        // give "7_r1". The certificate flag is true for id card state 3.
        assertEquals(asList("login {\"account_id\":\"7_r1\"}", "track mj_login_role {\"mj_certificate_age\":true}",
                "user_add {\"mj_activedays\":1}"), ta.subList(0, 3));
        // mj_last_login holds the current time, so only its prefix is checked.
        assertTrue(ta.get(3), ta.get(3).startsWith("user_set {\"mj_last_login\":\""));
        assertEquals(asList("user_add {\"mj_total_login_num\":1}"), ta.subList(4, ta.size()));
        assertEquals("7_r1", attributionUserId());
    }

    @Test
    public void onlyAnAdultCountsAsAgeCertified() {
        launch();
        for (int state : new int[] {0, 1, 2, 4, 3}) {
            MKCommplatformSDK.getInstance().setIdCardState(state);
            clearRecords();
            submit(3, 1, "r1");
            // Index 1, because the login call comes first. Of the states 0 to 4, only 3 is
            // expected to give true.
            assertEquals("track mj_login_role {\"mj_certificate_age\":" + (state == 3) + "}", ta().get(1));
        }
    }

    private int activeDays(int server, String role) {
        clearRecords();
        submit(3, server, role);
        return (int) ta().stream().filter("user_add {\"mj_activedays\":1}"::equals).count();
    }

    @Test
    public void eachRoleCountsOneActiveDayPerLocalDay() throws Exception {
        launch();
        // a zone whose date now differs from the UTC date (local time 00:xx, or 22:xx the day before)
        int utcHour = (int) (System.currentTimeMillis() % DAY / 3600_000);
        TimeZone.setDefault(new SimpleTimeZone((utcHour >= 11 ? 24 - utcHour : -utcHour - 2) * 3600_000, "test"));
        Calendar day = Calendar.getInstance();
        // Local midnight today, the exact value the SDK is expected to store for a role counted
        // today.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        String today = String.valueOf(day.getTimeInMillis());

        assertEquals("first role", 1, activeDays(1, "r1"));
        assertEquals(today, storedDayStart("r1"));
        assertEquals("same role, same day", 0, activeDays(1, "r1"));
        // Storage is keyed by role id alone, so the same role on another server is not counted
        // again.
        assertEquals("same role on another server", 0, activeDays(2, "r1"));
        assertEquals("second role", 1, activeDays(1, "r2"));

        JSONObject stored = new JSONObject((String) pref("role_active_time", ""));
        // Moving r1's stored start back one day makes it look as if r1 last played yesterday. The
        // next login counts again and stores today.
        setPref("role_active_time", stored.put("r1", day.getTimeInMillis() - DAY).toString());
        assertEquals("next day", 1, activeDays(1, "r1"));
        assertEquals(today, storedDayStart("r1"));
    }

    @Test
    public void roleCreationSetsTheRolePropertiesOnce() throws Exception {
        logIn(2, "2012-05-06");
        // The stored displayName is expected to come back as mj_passport.
        String passport = (String) pref("displayName", "");
        submit(2, 3, "r9");
        List<String> ta = ta();
        assertEquals("login {\"account_id\":\"3_r9\"}", ta.get(0));
        // The call name is cut off to parse the JSON. The creation time varies, so it is removed
        // and only required to be non-empty.
        JSONObject set = new JSONObject(ta.get(1).substring("user_setOnce ".length()));
        assertTrue(set.remove("mj_role_create_time").toString().length() > 0);
        // Both sides are compared as strings, and org.json keeps insertion order, so the SDK must
        // put these keys in exactly this order.
        assertEquals(new JSONObject().put("mj_role_id", "r9").put("mj_birth", "2012-05-06").put("mj_role_name", "勇者")
                .put("mj_rolename", "勇者").put("mj_passport", passport).put("mj_server_id", 3).put("mj_location", "三区")
                .put("mj_channel_id", 10001).put("mj_version_sdk", "1.3.1").put("mj_version_game", GUtils.getVersionName())
                .toString(), set.toString());
        assertEquals(asList("track mj_create_role {}"), ta.subList(2, ta.size()));
        assertEquals("3_r9", attributionUserId());
    }

    @Test
    public void rewardVideoShowsAReadyAdOrReports1000AndLoads() {
        List<String> calls = new ArrayList<>();
        RewardVideoAdListener listener = new RewardVideoAdListener() {
            public void onRequestADSuccess() { calls.add("loaded"); }
            public void onRequestADFail(int code) { calls.add("fail " + code); }
            public void onRewardVideoAdComplete() { calls.add("complete"); }
            public void onRewardVideoAdClose() { calls.add("close"); }
        };
        // a new process, asked for an ad before any login: no ad yet
        ReflectionHelpers.setField(sdk, "mRewardVideoAd", null);
        launch();
        sdk.gameRewardVideoAd(game, new RewardVideoAdInfo(), listener);
        assertEquals(asList("fail 1000"), calls);

        logIn(3, "1990-02-03");
        calls.clear();
        UDAgent.getInstance().submittedUserInfo.clear();
        sdk.gameRewardVideoAd(game, new RewardVideoAdInfo(), listener);
        idle();
        // Closing the ad starts loading the next one, so "loaded" comes after "close". The shown
        // ad is also reported to UDAgent as data type 6.
        assertEquals(asList("complete", "close", "loaded"), calls);
        assertEquals(asList("track mj_ad_init {}", "track mj_ad_finish {}"), ta());
        assertEquals(6, UDAgent.getInstance().submittedUserInfo.get(0).getDataType());

        calls.clear();
        sdk.loadingAD(); // as on the next login: asked for while that ad is still loading
        sdk.gameRewardVideoAd(game, new RewardVideoAdInfo(), listener);
        assertEquals(asList("fail 1000"), calls);
        idle();
        // The ad that was still loading later reports its success to the listener from the failed
        // request.
        assertTrue(calls.contains("loaded"));
    }

    @Test
    public void realNameVerifyReportsTheStateOfTheLogin() {
        logIn(4, "2009-01-01");
        int[] state = {-1};
        sdk.realNameVerify(s -> state[0] = s);
        // The callback receives the logged-in account's id card state unchanged.
        assertEquals(4, state[0]);
    }

    @Test
    public void djAccountLoginReportsSuccessWithAnEmptyAccount() {
        List<String> got = new ArrayList<>();
        sdk.djAccountLogin(new DJAccountLoginListener() {
            public void onAccountLoginSuccess(String result) { got.add(result); }
            public void onAccountLoginFail(String error) { got.add("fail " + error); }
        });
        // Answers at once with a success whose account is an empty string.
        assertEquals(asList("{\"account\":\"\"}"), got);
    }

    @Test
    public void submitTAUserInfoSendsEachTypeWhereItBelongs() throws Exception {
        launch();
        // Types 0 to 4 map to track, user_set, user_setOnce, user_add and setSuperProperties. Type
        // 5 goes to AppsFlyer with only device_id, since its properties are not forwarded. Type 6
        // produces neither.
        for (int type = 0; type <= 6; type++) {
            sdk.submitTAUserInfo1(type, "mj_evt_" + type, new JSONObject().put("mj_n", type));
        }
        assertEquals(asList("track mj_evt_0 {\"mj_n\":0}", "user_set {\"mj_n\":1}", "user_setOnce {\"mj_n\":2}",
                "user_add {\"mj_n\":3}", "setSuperProperties {\"mj_n\":4}"), ta());
        AppsFlyerLib.LoggedEvent event = AppsFlyerLib.getInstance().loggedEvents.get(0);
        assertEquals(asList(1, "mj_evt_5", Collections.singletonMap("device_id", AppsFlyerLib.getInstance()
                .getAppsFlyerUID(game))), asList(AppsFlyerLib.getInstance().loggedEvents.size(), event.name, event.values));
    }

    @Test
    public void nothingIsSentWithoutATaAppId() throws Exception {
        launch();
        Properties config = new Properties();
        try (InputStream in = game.getAssets().open(U8SDK.CONFIG_ASSET)) {
            config.load(in);
        }
        // The app is re-initialised without the analytics app id. After that, neither role
        // submissions nor submitTAUserInfo1 reach ThinkingData or AppsFlyer.
        config.remove("MK_TA_APP_ID");
        UnityPlayer.clearMessages();
        sdk.initSDK(new SDKParams(config));
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));

        submit(3, 1, "r1");
        submit(2, 1, "r1");
        for (int type = 0; type <= 5; type++) {
            sdk.submitTAUserInfo1(type, "mj_evt_" + type, new JSONObject().put("mj_n", type));
        }
        assertEquals(asList(), ta());
        assertEquals(asList(), AppsFlyerLib.getInstance().loggedEvents);
    }
}
