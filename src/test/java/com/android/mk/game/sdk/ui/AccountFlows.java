package com.android.mk.game.sdk.ui;

import static com.pelvovex.mythimonlegendlibu8.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.PlatformApiServer.Account;
import com.android.mk.game.sdk.util.MKActivityManager;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.android.mk.game.sdk.wxapi.MKWXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.u8.sdk.MKSDK;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** What the account-centre, bind and switch tests share: servers, a logged-in game, taps, started screens, WeChat/QQ answers. */
abstract class AccountFlows {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
        JVerificationInterface.setVerifyEnable(true);
        WXAPIFactory.setWXAppInstalled(true);
    }

    /** Launches the game (carrier one-key usable or not) and logs in as a verified tourist. */
    static Account loginTourist(boolean oneKey) throws Exception {
        JVerificationInterface.setVerifyEnable(oneKey);
        MKActivityManager.getAppManager().finishAllActivity();
        api.setUserPolicyOpen(0);
        Account a = verified(0, ANDROID_ID);
        launchGame();
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess") && oneKeyReady() == oneKey);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MKCommonUtil.isFastDoubleClick();
        return a;
    }

    /** An account that has logged in before and completed real name. */
    static Account verified(int type, String key) {
        Account a = api.addAccount(type, key);
        api.realNameByPage(a.uuid, "李四", "110101198505051234");
        return a;
    }

    /** The carrier pre-login (a thread 500 ms after init) has settled; the SDK keeps its answer private. */
    private static boolean oneKeyReady() {
        try {
            Field f = MKCommplatformSDK.class.getDeclaredField("isGetPhoneNumber");
            f.setAccessible(true);
            return (Boolean) f.get(MKCommplatformSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String pref(String key) {
        return String.valueOf(MKSharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), key, ""));
    }

    static <T extends View> T view(Activity a, String id) {
        T v = a.findViewById(MKResourceUtil.getId(a, id));
        assertNotNull(id, v);
        return v;
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** A user's tap, a second after the last (the screens drop double taps). */
    static void tap(Activity a, String id) {
        later();
        view(a, id).performClick();
        waitUntil(() -> true);
    }

    /** Waits for the next started screen, checks its class and builds it as the host would. */
    static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, opened(cls)).setup().get();
    }

    static Intent opened(Class<? extends Activity> cls) {
        Intent i = nextIntent();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent nextIntent() {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** WeChat's answer: the Intent the stand-in started, given to the entry activity it names. */
    static void answerWeChat() {
        Intent i = nextIntent();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity",
                i.getComponent().getClassName());
        Robolectric.buildActivity(MKWXEntryActivity.class, i).setup();
    }

    /** QQ's answer to the sign-in the screen asked for; returns the app id the request carried. */
    static String answerQQ(Activity screen, int resultCode, Intent data) {
        Intent ask = nextIntent();
        assertEquals(Tencent.ACTION_AUTH, ask.getAction());
        shadowOf(screen).receiveResult(ask, resultCode, data);
        return ask.getStringExtra("client_id");
    }

    static Intent qqUser(String openid, String token) {
        return new Intent().putExtra("openid", openid).putExtra("access_token", token);
    }

    /** Text of the latest toast (mkToast and the welcome toast: a layout holding one TextView). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }
}
