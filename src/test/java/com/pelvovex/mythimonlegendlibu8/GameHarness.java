/*
 * Base class for the Robolectric tests. It brings up a local API server and an anti-addiction
 * socket server for each test, points the SDK at them through system properties, and resets the
 * SDK singletons and test switches that outlive a test. The helpers build on each other:
 * launchGame, launchInited and loginTourist or loginVerifying produce a logged-in game, while
 * next, opened and nextIntent take screens from Robolectric's started-activity queue. click and
 * typeIn drive views looked up by resource name, and waitUntil polls the main looper because
 * server calls finish on real threads. setUpHarness has to run before any helper that touches api
 * or socket.
 */
package com.pelvovex.mythimonlegendlibu8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.FcmSocketServer;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.stub.PlatformApiServer.Account;
import com.android.mk.game.sdk.ui.MKUserCenterActivity;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.android.mk.game.sdk.util.MKActivityManager;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.android.mk.game.sdk.wxapi.MKWXEntryActivity;
import com.appsflyer.AppsFlyerLib;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.u8.sdk.MKSDK;
import com.unity3d.player.UnityPlayer;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the game the way the host does: stand-in servers on 127.0.0.1, the settings pointed at them. The base of the
 * tests: each starts with fresh servers, the stand-ins' defaults and System.exit refused (see {@link #noExit}).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

    /**
     * Written into both Settings tables at launch; loginTourist creates its tourist account under
     * this key, so the login finds that account.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    /**
     * startServers replaces these with fresh instances and stopServers sets them to null; tests
     * reach them statically.
     */
    public static PlatformApiServer api;
    public static FcmSocketServer socket;
    /** Refuses System.exit during each test. */
    public static NoExit noExit;
    /**
     * The security manager in place before the test, put back by tearDownHarness.
     */
    private static SecurityManager outside;

    /** Turns System.exit into a SecurityException and remembers the status. */
    public static final class NoExit extends SecurityManager {
        /**
         * Null until an exit is attempted; it is volatile because the exit may come from a worker
         * thread while the test reads it.
         */
        public volatile Integer status;

        /**
         * Every other permission check passes, so installing this manager refuses nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int code) {
            status = code;
            // The exception stops the exit, and status keeps the code for the test to check.
            throw new SecurityException("exit " + code);
        }
    }

    @Before
    public void setUpHarness() throws Exception {
        startServers();
        ThinkingAnalyticsSDK.records.clear();
        AppsFlyerLib.getInstance().loggedEvents.clear();
        // the SDK singletons and the stand-ins' switches outlive each test
        MKCommplatformSDK.getInstance().setLoginInvalidIn(false);
        MKCommplatformSDK.getInstance().setIsEnterGame(0);
        // Each switch goes back to what most tests expect: one-key usable, WeChat installed,
        // WeChat payments answered as cancelled and no preset Alipay result.
        JVerificationInterface.setVerifyEnable(true);
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setNextPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        PayTask.setNextResultStatus(null);
        // Saved before the swap so tearDownHarness can put it back.
        outside = System.getSecurityManager();
        noExit = new NoExit();
        System.setSecurityManager(noExit);
    }

    @After
    public void tearDownHarness() {
        System.setSecurityManager(outside);
        stopServers();
    }

    /** Starts fresh stand-in servers and points mk.api.host / mk.ws.host at them. */
    public static void startServers() throws Exception {
        // Stops any servers still running, so a repeated call replaces the servers rather than
        // adding a second pair.
        stopServers();
        api = new PlatformApiServer("test_login_key_5f2c9a", "test_pay_key_8d41e7");
        api.start();
        socket = new FcmSocketServer();
        socket.startAndWait();
        // The SDK finds the servers through these properties, so they must be set before the game
        // launches.
        System.setProperty("mk.api.host", api.getBaseUrl());
        System.setProperty("mk.ws.host", socket.getUrl());
    }

    /** Closes the anti-addiction socket first, as pause does, so no send retries outlive the server. */
    public static void stopServers() {
        MKCommplatformSDK.getInstance().onPause();
        if (api != null) {
            api.stop();
            api = null;
        }
        if (socket != null) {
            socket.stop();
            socket = null;
        }
    }

    /** Launches MythimonLegendActivity as the host does and returns its controller. */
    public static ActivityController<MythimonLegendActivity> launchGame() {
        // The Secure ANDROID_ID is fixed before launch so the SDK sees a known device id, the key
        // of loginTourist's tourist account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A device serves the old System key from Secure; Robolectric keeps them apart.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", ANDROID_ID);
        // The double-click guard keeps its last time across tests while Robolectric's clock restarts.
        MKCommonUtil.isFastDoubleClick();
        // later moves Robolectric's clock a second past that call, so the test's first tap isn't
        // taken for a double tap.
        later();
        // A new process: the singleton's login of an earlier launch opens no socket when this one resumes.
        MKCommplatformSDK.getInstance().setLogin(false);
        UnityPlayer.clearMessages();
        // setup runs the activity through create, start and resume, so SDK init begins here.
        return Robolectric.buildActivity(MythimonLegendActivity.class).setup();
    }

    /** Launches the game with the policy popup off and waits for the init result. */
    public static ActivityController<MythimonLegendActivity> launchInited() {
        api.setUserPolicyOpen(0);
        ActivityController<MythimonLegendActivity> game = launchGame();
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));
        // Drops screens started during init, so next() sees only screens the test itself causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    /** Launches the game and checks that init fails, as Unity and the game's PlatformHelper hear it. */
    public static void assertInitFails() {
        // Set to 1 first, so reading 0 afterwards shows the failure path reset it.
        PlatformHelper.getInstance().u8SdkInited = 1;
        launchGame();
        waitUntil(() -> unityReceived("OnSdkInitFail"));
        assertEquals("initFail", unityArg("OnSdkInitFail"));
        assertFalse(unityReceived("OnSdkInitSuccess"));
        assertEquals(0, PlatformHelper.getInstance().u8SdkInited);
        assertEquals("initFail", PlatformHelper.getInstance().u8SdkInitInfo);
    }

    /** An account that has logged in before and completed real name. */
    public static Account verified(int type, String key) {
        Account a = api.addAccount(type, key);
        // Completes real name on the server for this account, so logging in with it skips the
        // real-name screen.
        api.realNameByPage(a.uuid, "李四", "110101198505051234");
        return a;
    }

    /** Launches the game (carrier one-key usable or not) and logs in as a verified tourist. */
    public static Account loginTourist(boolean oneKey) {
        JVerificationInterface.setVerifyEnable(oneKey);
        // Closes every screen the activity manager tracks before the new launch.
        MKActivityManager.getAppManager().finishAllActivity();
        Account a = verified(0, ANDROID_ID);
        launchInited();
        MKSDK.getInstance().login();
        // Login success alone isn't enough, because the pre-login thread settles later and tests
        // rely on knowing whether tapping phone opens the carrier page or the SMS screen.
        waitUntil(() -> unityReceived("OnAccountLoginSuccess") && oneKeyReady() == oneKey);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return a;
    }

    /**
     * Launches the game and logs a new tourist in, who gives 张三 and this ID number on the real-name screen (null:
     * closes it unanswered); returns the uuid.
     */
    public static String loginVerifying(String idCard) {
        launchInited();
        MKSDK.getInstance().login();
        MKUserRealNameActivity realName = next(MKUserRealNameActivity.class);
        if (idCard == null) {
            click(realName, "mk_close_img");
            return null;
        }
        verify(realName, idCard);
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        // The new account's uuid is read from what the SDK saved after login.
        return (String) pref("uuid", "");
    }

    /** Fills in a name and ID number screen (real name, the cancellation's identity check) as 张三 and confirms. */
    public static void verify(Activity screen, String idCard) {
        typeIn(screen, "mk_real_name_et", "张三");
        typeIn(screen, "mk_real_name_card_et", idCard);
        click(screen, "btn_confirm");
    }

    /** The carrier pre-login (a thread 500 ms after init) has settled; the SDK keeps its answer private. */
    public static boolean oneKeyReady() {
        try {
            // The field is found by name at run time, and a missing field surfaces as
            // IllegalStateException.
            Field f = MKCommplatformSDK.class.getDeclaredField("isGetPhoneNumber");
            f.setAccessible(true);
            return (Boolean) f.get(MKCommplatformSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the account centre and waits until its cancel-time query, run under a loading dialog, is answered. */
    public static MKUserCenterActivity openCentre() {
        MKSDK.getInstance().showAccountCenter();
        // The dialog showing before the call is kept so the wait below can tell the centre's own
        // loading dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        MKUserCenterActivity centre = next(MKUserCenterActivity.class);
        // Waits until a newer dialog exists and has closed, which marks the query as answered.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        return centre;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is in real time, because server threads run in real time while the looper's
        // clock is Robolectric's; the wait is 10 seconds, polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs what server threads posted to the main looper, so the condition
            // sees their effects.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and the wait ends without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // The failure carries no hint of which condition timed out.
        throw new AssertionError("timed out waiting");
    }

    public static boolean unityReceived(String method) {
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** The argument of the last Unity message with this method, or null. */
    public static String unityArg(String method) {
        // Each match overwrites the last, so the latest message wins; the result is null when
        // nothing matched.
        String arg = null;
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method)) {
                arg = m.arg;
            }
        }
        return arg;
    }

    /** The analytics records of this call (and this event, unless null), in order. */
    public static List<ThinkingAnalyticsSDK.Record> ta(String call, String event) {
        List<ThinkingAnalyticsSDK.Record> out = new ArrayList<>();
        // Holds the list's lock while scanning, so writers locking the same list can't change it
        // mid-loop; the returned copy can be read freely.
        synchronized (ThinkingAnalyticsSDK.records) {
            for (ThinkingAnalyticsSDK.Record r : ThinkingAnalyticsSDK.records) {
                if (r.call.equals(call) && (event == null || event.equals(r.eventName))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static Object pref(String key, Object def) {
        // Reads the SDK's own shared preferences, so tests see exactly what the SDK saved.
        return MKSharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), key, def);
    }

    public static void setPref(String key, Object value) {
        MKSharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), key, value);
    }

    public static <T extends View> T view(Activity a, String id) {
        T v = a.findViewById(MKResourceUtil.getId(a, id));
        // A missing view fails here with the id as the message, rather than as a later
        // NullPointerException.
        assertNotNull(id, v);
        return v;
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void typeIn(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    public static void later() {
        // Moves Robolectric's clock by one second, the clock the screens' double-tap guard is
        // timed by.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** A user's tap, a second after the last (the screens drop double taps through MKCommonUtil). */
    public static void click(Activity a, String id) {
        later();
        // performClick returns false when the view has no click listener, which fails the test
        // with the id.
        assertTrue(id, view(a, id).performClick());
        // Idling runs what the tap posted, such as starting the next screen.
        idle();
    }

    /** Waits for the next started screen, checks its class and builds it as the host would. */
    public static <T extends Activity> T next(Class<T> cls) {
        // Robolectric only records a start, so the screen is built from the started intent and run
        // through setup.
        return Robolectric.buildActivity(cls, opened(cls)).setup().get();
    }

    public static Intent opened(Class<? extends Activity> cls) {
        Intent i = nextIntent();
        // Screens are taken in start order, so an unexpected screen in between fails this check.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    public static Intent nextIntent() {
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes what it returns, so each intent is handed out once; the
        // lambda stores it as it polls.
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** WeChat's answer: the Intent the stand-in started, given to the entry activity it names. */
    public static void answerWeChat() {
        Intent i = nextIntent();
        // The intent must name the package's wxapi.WXEntryActivity, the entry WeChat calls back,
        // and MKWXEntryActivity is built with it to handle the answer.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity",
                i.getComponent().getClassName());
        Robolectric.buildActivity(MKWXEntryActivity.class, i).setup();
    }

    /** QQ's answer to the sign-in the screen asked for; returns the app id the request carried. */
    public static String answerQQ(Activity screen, int resultCode, Intent data) {
        Intent ask = nextIntent();
        assertEquals(Tencent.ACTION_AUTH, ask.getAction());
        // Delivers the result to the screen as though the auth activity had returned it; a null
        // data stands for no result intent.
        shadowOf(screen).receiveResult(ask, resultCode, data);
        // client_id is the extra the SDK put in its request.
        return ask.getStringExtra("client_id");
    }

    public static Intent qqUser(String openid, String token) {
        return new Intent().putExtra("openid", openid).putExtra("access_token", token);
    }

    /** Text of the latest toast (mkToast and the welcome toast: a layout holding one TextView), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when there is no toast or the toast has no custom view; otherwise the layout's
        // first child must be a TextView.
        return t == null || t.getView() == null ? null
                : ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
    }

    public static void waitToast(String text) {
        // Waits up to waitUntil's ten seconds for a toast with exactly this text.
        waitUntil(() -> text.equals(toast()));
    }
}
