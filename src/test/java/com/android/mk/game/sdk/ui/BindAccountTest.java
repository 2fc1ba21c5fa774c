/*
 * Exercises binding a tourist account to phone, WeChat or QQ against PlatformApiServer. Each test
 * checks what the server stored, the toasts, and how the bind screen marks a bound channel. The
 * helpers open the bind screen, wait for the success toast and check the bound icon, or build a
 * screen directly with a login_type extra. Results arrive through answerWeChat, answerQQ or a
 * one-key loading activity built from the intent the bind screen started. ShadowToast.reset
 * between steps keeps an earlier toast from satisfying the next check.
 */
package com.android.mk.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.PlatformApiServer.Account;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding by phone (one-key or SMS), WeChat and QQ, their results and the "WeChat not installed" toast. */
public class BindAccountTest extends GameHarness {

    private static MKBindAccountActivity openBind() {
        MKCommplatformSDK.getInstance().goBindAccountActivity();
        return next(MKBindAccountActivity.class);
    }

    /** Waits for the bind success toast; the channel then shows as bound and takes no taps. */
    private static void bound(Activity bind, String channel) {
        waitToast("绑定成功");
        ImageView icon = view(bind, channel);
        // A bound channel's icon becomes the drawable named channel plus _binded, e.g.
        // mk_phone_binded, and its row drops its click listener.
        assertEquals(MKResourceUtil.getDrawable(bind, channel + "_binded"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(view(bind, channel + "_ll").hasOnClickListeners());
        // Reset so the next waitToast needs a new toast.
        ShadowToast.reset();
    }

    private static Activity start(Class<? extends Activity> cls, int loginType) {
        later();
        // login_type picks the channel on screens started this way; here 1 leads to WeChat and 2
        // to QQ.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("login_type", loginType);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @Test
    public void bindsPhoneWeChatAndQQFromTheCentre() throws Exception {
        Account a = loginTourist(true);
        MKCommplatformSDK.getInstance().goUserCenterActivity(0);
        MKUserCenterActivity centre = next(MKUserCenterActivity.class);
        click(centre, "mk_user_center_bind_rl");
        MKBindAccountActivity bind = next(MKBindAccountActivity.class);
        ThinkingAnalyticsSDK.records.clear();

        click(bind, "mk_phone_ll");
        // Tapping phone sets up the one-key page with its button text for binding.
        JVerifyUIConfig page = JVerificationInterface.getCustomUIConfig();
        assertEquals("本机一键绑定", page.getLogBtnText());
        Intent loading = opened(MKOneKeyLoginLoadingActivity.class);
        // The loading intent carries type 2; building the activity from it finishes the bind.
        assertEquals(2, loading.getIntExtra("type", 0));
        Robolectric.buildActivity(MKOneKeyLoginLoadingActivity.class, loading).setup();
        bound(bind, "mk_phone");
        assertEquals("13800138000", api.getAccount(a.uuid).phone);
        // The centre's header relabels to the phone channel after the bind.
        assertEquals("手机:", text(centre, "mk_headimg_tx"));
        // Custom view 5 on the one-key page opens the SMS bind screen.
        page.clickCustomView(bind, page.getCustomViews().get(5));
        opened(MKBindAccountPhoneActivity.class);

        click(bind, "mk_weixin_ll");
        answerWeChat();
        bound(bind, "mk_weixin");
        assertEquals("wx_openid_0001", api.getAccount(a.uuid).weixinOpenid);
        assertTrue(ThinkingAnalyticsSDK.records.toString().contains("Wechat"));

        click(bind, "mk_qq_ll");
        assertEquals("1100000001", answerQQ(bind, Activity.RESULT_OK, qqUser("qq_openid_0001", "qq-token-1")));
        bound(bind, "mk_qq");
        assertEquals("qq_openid_0001", api.getAccount(a.uuid).qqOpenid);
    }

    /** The server binds the QQ user whose sign-in gave the token: switching by QQ as that user is the same account. */
    @Test
    public void qqBindBindsTheUserWhoSignedIn() throws Exception {
        Account a = loginTourist(true);
        MKBindAccountActivity bind = openBind();
        click(bind, "mk_qq_ll");
        // The QQ user signs in twice with different tokens; switching as that user lands on the
        // same-account tip and the stored uuid does not change.
        answerQQ(bind, Activity.RESULT_OK, qqUser("qq_mei_2024", "qq-token-mei"));
        bound(bind, "mk_qq");

        MKCommplatformSDK.getInstance().goSwitchAccountActivity();
        MKSwitchAccountActivity s = next(MKSwitchAccountActivity.class);
        click(s, "mk_qq_ll");
        answerQQ(s, Activity.RESULT_OK, qqUser("qq_mei_2024", "qq-token-mei-2"));
        MKSwitchAccountTipActivity tip = next(MKSwitchAccountTipActivity.class);
        assertEquals("您切换的账号与当前登录的账号相同", text(tip, "mk_switch_account_text"));
        assertEquals(a.uuid, pref("uuid", ""));
    }

    @Test
    public void alreadyBoundAnswersToast() throws Exception {
        // Accounts already holding this WeChat openid and this phone make those binds fail.
        api.addAccount(4, "wx_openid_0001");
        api.addAccount(6, "13800138000");
        Account a = loginTourist(true);
        // The tourist already holds a QQ openid, so binding another QQ user gets the already-bound
        // toast.
        a.qqOpenid = "qq_mine";
        MKBindAccountActivity bind = openBind();

        click(bind, "mk_weixin_ll");
        answerWeChat();
        waitToast("该微信已绑定其他账号");
        // A failed bind leaves the row tappable.
        assertTrue(view(bind, "mk_weixin_ll").hasOnClickListeners());
        click(bind, "mk_qq_ll");
        answerQQ(bind, Activity.RESULT_OK, qqUser("qq_other", "qq-token-2"));
        waitToast("该QQ已绑定其他账号");
        click(bind, "mk_phone_ll");
        // The one-key loading activity is built from the intent the phone tap started.
        Robolectric.buildActivity(MKOneKeyLoginLoadingActivity.class, nextIntent()).setup();
        waitToast("该手机已绑定其他账号");
        // No phone is stored after the refusal.
        assertNull(api.getAccount(a.uuid).phone);
    }

    @Test
    public void smsBindChecksTheInputSendsACodeAndBinds() throws Exception {
        // With false, tapping phone opens the SMS bind screen instead of the one-key page.
        Account a = loginTourist(false);
        MKBindAccountActivity bind = openBind();
        click(bind, "mk_phone_ll");
        MKBindAccountPhoneActivity sms = next(MKBindAccountPhoneActivity.class);
        EditText phone = view(sms, "mk_account_bind_phone_et");
        EditText code = view(sms, "mk_account_bind_code_et");

        click(sms, "mk_account_bind_code_tv");
        assertEquals("请输入手机号", toast());
        // Ten digits fail the format check; the eleven-digit number below passes.
        phone.setText("1390013900");
        click(sms, "mk_account_bind_code_tv");
        assertEquals("手机号格式不正确", toast());
        phone.setText("13900139000");
        // A valid phone with no code is refused before any request.
        click(sms, "mk_account_bind_phone_bt");
        assertEquals("请输入验证码", toast());

        click(sms, "mk_account_bind_code_tv");
        waitToast("验证码已发送");
        // The code request is sent with type 2.
        assertEquals("2", api.lastRequest("/person/vfcode/v160").fields.get("type"));
        // After sending, the button counts down from 59 and stays disabled; 60 seconds of idle
        // time restore its label and enable it.
        assertEquals("59S重新获取", text(sms, "mk_account_bind_code_tv"));
        assertFalse(view(sms, "mk_account_bind_code_tv").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(sms, "mk_account_bind_code_tv"));
        assertTrue(view(sms, "mk_account_bind_code_tv").isEnabled());

        String sent = api.lastSmsCode("13900139000");
        // Any code other than the sent one: 111111 if the server sent 000000, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        click(sms, "mk_account_bind_phone_bt");
        waitToast("验证码错误");
        code.setText(sent);
        click(sms, "mk_account_bind_phone_bt");
        bound(bind, "mk_phone");
        assertEquals("13900139000", api.getAccount(a.uuid).phone);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void oneKeyBindBridgeBindsWeChatOrQQ() throws Exception {
        Account a = loginTourist(true);
        // With login_type 1 the bridge activity starts WeChat at once; with 2 it starts QQ.
        start(MKOneKeyBindLoadingActivity.class, 1);
        answerWeChat();
        waitToast("绑定成功");
        assertEquals("wx_openid_0001", api.getAccount(a.uuid).weixinOpenid);

        ShadowToast.reset();
        Activity bridge = start(MKOneKeyBindLoadingActivity.class, 2);
        assertEquals("1100000001", answerQQ(bridge, Activity.RESULT_OK, qqUser("qq_openid_0001", "qq-token-b")));
        waitToast("绑定成功");
        assertEquals("qq_openid_0001", api.getAccount(a.uuid).qqOpenid);
    }

    @Test
    public void weChatMissingShowsTheNotInstalledToastOnEveryScreen() throws Exception {
        loginTourist(true);
        WXAPIFactory.setWXAppInstalled(false);
        List<Class<? extends Activity>> screens = Arrays.asList(MKBindAccountActivity.class, MKSwitchAccountActivity.class,
                MKBindAccountPhoneActivity.class, MKSwitchAccountPhoneActivity.class, MKLoginInvalidActivity.class,
                MKOneKeyLoginLoadingActivity.class, MKOneKeyBindLoadingActivity.class);
        // Screens 0 and 1 use mk_weixin_ll and 2 to 4 use mk_weixin; the loading activities at 5
        // and 6 toast on start with login_type 1, with no tap.
        for (int i = 0; i < screens.size(); i++) {
            ShadowToast.reset();
            Activity screen = start(screens.get(i), 1);
            if (i < 5) {
                click(screen, i < 2 ? "mk_weixin_ll" : "mk_weixin");
            }
            assertEquals(screens.get(i).getSimpleName(), "您还没有安装微信", toast());
        }
        // No screen started another activity while WeChat was missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
