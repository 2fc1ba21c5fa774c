/*
 * Tests switching accounts from the switch screen through WeChat, QQ, SMS and the carrier one-key
 * page, against the local API server. Each test logs a verified tourist in, adds the accounts it
 * will switch to with verified, and opens the switch screen with openSwitch. It then plays the
 * third party's answer with answerWeChat or answerQQ. switchedTo is the shared success check:
 * Unity got OnSwitchAccount naming the account, and the saved uuid changed. It also clears Unity's
 * messages, so the next check waits for a fresh message.
 */
package com.android.mk.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.MKQQBaseUiListener;
import com.android.mk.game.sdk.stub.PlatformApiServer.Account;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Switching account by phone, WeChat and QQ: one-key login, the switch tips and the login results. */
public class SwitchAccountTest extends GameHarness {

    private static MKSwitchAccountActivity openSwitch() {
        MKCommplatformSDK.getInstance().goSwitchAccountActivity();
        return next(MKSwitchAccountActivity.class);
    }

    /** Unity got the switch to this account (acc_id is its showName) and the SDK keeps it. */
    private static void switchedTo(Account a) {
        waitUntil(() -> unityReceived("OnSwitchAccount"));
        assertEquals(a.uuid, pref("uuid", ""));
        assertTrue(UnityPlayer.getMessages().toString().contains("\"MK" + a.uuid + "\""));
        // Clearing matters: without it the next switchedTo would pass at once on this same
        // message.
        UnityPlayer.clearMessages();
    }

    @Test
    public void weChatSwitchToSameNewAndOtherAccount() throws Exception {
        Account me = loginTourist(true);
        me.weixinOpenid = "wx_me";
        Account other = verified(4, "wx_other");

        // The server answers the next WeChat sign-in with this openid, the one given to the
        // logged-in tourist, so the switch lands on the current account.
        api.setWeixinOpenid("wx_me");
        MKSwitchAccountActivity s = openSwitch();
        click(s, "mk_weixin_ll");
        answerWeChat();
        MKSwitchAccountTipActivity tip = next(MKSwitchAccountTipActivity.class);
        // A tip screen replaces the switch screen, which is finishing; confirming the tip only
        // closes it and keeps the current uuid.
        assertTrue(s.isFinishing());
        assertEquals("您切换的账号与当前登录的账号相同", text(tip, "mk_switch_account_text"));
        click(tip, "mk_switch_account_tip_btn");
        assertTrue(tip.isFinishing());
        assertEquals(me.uuid, pref("uuid", ""));

        // A new openid makes the server create an account, the third in its list after the tourist
        // and other.
        api.setWeixinOpenid("wx_new");
        ThinkingAnalyticsSDK.records.clear();
        click(openSwitch(), "mk_weixin_ll");
        answerWeChat();
        tip = next(MKSwitchAccountTipActivity.class);
        assertEquals("该账号为新账号，确定后将使用新账号进入游戏", text(tip, "mk_switch_account_text"));
        // The SDK logs the creation as mj_creat_account with Wechat, and it saves the new uuid
        // before the tip is confirmed.
        String records = ThinkingAnalyticsSDK.records.toString();
        assertTrue(records, records.contains("mj_creat_account") && records.contains("Wechat"));
        assertEquals(api.getAccounts().get(2).uuid, pref("uuid", ""));
        click(tip, "mk_switch_account_tip_btn");
        // Confirming takes a new account to the real-name screen, and Unity has not yet been told
        // of a switch.
        next(MKUserRealNameActivity.class);
        assertFalse(unityReceived("OnSwitchAccount"));

        api.setWeixinOpenid("wx_other");
        s = openSwitch();
        click(s, "mk_weixin_ll");
        answerWeChat();
        switchedTo(other);
        assertTrue(s.isFinishing());
        assertEquals("微信:微信用户" + other.uuid + ",欢迎回来", toast());
    }

    @Test
    public void failedSignInsToastAndSendNothingThenQQSwitches() throws Exception {
        loginTourist(true);
        Account other = verified(5, "qq_other");
        MKSwitchAccountActivity s = openSwitch();
        // Two WeChat error codes and -1 are each tried; the loop expects no toast only for -2, the
        // user-cancel code, and the retry message for the others.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1};
        for (int code : codes) {
            // Toasts are reset each round, so a null expectation can't be met or broken by the
            // previous round's toast.
            ShadowToast.reset();
            WXAPIFactory.setNextAuthErrCode(code);
            click(s, "mk_weixin_ll");
            answerWeChat();
            assertEquals(code == -2 ? null : "微信登录失败，请稍后重试", toast());
        }
        ShadowToast.reset();
        click(s, "mk_qq_ll");
        // A cancelled QQ result shows nothing, while an OK result that carries an error_code
        // counts as a failure.
        answerQQ(s, Activity.RESULT_CANCELED, null);
        assertEquals(null, toast());
        click(s, "mk_qq_ll");
        answerQQ(s, Activity.RESULT_OK, new Intent().putExtra("error_code", -6));
        assertEquals("QQ登录失败，请稍后重试", toast());
        ShadowToast.reset();
        // onWarning is called directly on a listener bound to the screen, outside the sign-in
        // flow, and it toasts the same failure.
        new MKQQBaseUiListener(s).onWarning(-19);
        assertEquals("QQ登录失败，请稍后重试", toast());
        // None of these failures reached the server's third-party login endpoint.
        assertTrue(api.requests("/login/thirdAccount/v160").isEmpty());

        click(s, "mk_qq_ll");
        // A successful answer carries the openid and token, and that token is what the SDK sends
        // as third_token.
        assertEquals("1100000001", answerQQ(s, Activity.RESULT_OK, qqUser("qq_other", "qq-token-9")));
        switchedTo(other);
        assertEquals("qq-token-9", api.lastRequest("/login/thirdAccount/v160").fields.get("third_token"));
    }

    @Test
    public void smsLoginSwitchesToTheNumbersAccount() throws Exception {
        loginTourist(false);
        Account other = verified(6, "13700137000");
        MKSwitchAccountActivity s = openSwitch();
        click(s, "mk_phone_ll");
        MKSwitchAccountPhoneActivity sms = next(MKSwitchAccountPhoneActivity.class);
        typeIn(sms, "mk_account_bind_phone_et", "13700137000");
        click(sms, "mk_account_bind_code_tv");
        waitToast("验证码已发送");
        assertEquals("1", api.lastRequest("/person/vfcode/v160").fields.get("type"));
        typeIn(sms, "mk_account_bind_code_et", "x");
        // A wrong code toasts and closes the SMS screen, leaving the switch screen open for the
        // second attempt below.
        click(sms, "mk_account_bind_phone_bt");
        waitToast("验证码错误");
        assertTrue(sms.isFinishing());

        click(s, "mk_phone_ll");
        sms = next(MKSwitchAccountPhoneActivity.class);
        typeIn(sms, "mk_account_bind_phone_et", "13700137000");
        // The code is read back from the server for this number; nothing is sent again, so the
        // code from the first attempt is still the server's last one.
        typeIn(sms, "mk_account_bind_code_et", api.lastSmsCode("13700137000"));
        click(sms, "mk_account_bind_phone_bt");
        switchedTo(other);
        // The welcome toast masks the middle four digits of the number.
        assertEquals("手机:137****7000,欢迎回来", toast());
    }

    /**
     * Taps a second of clock time after the last action so the double-tap guard doesn't drop it,
     * then clicks one of the carrier page's custom views by position.
     */
    private static void carrierTap(JVerifyUIConfig page, int index) {
        later();
        assertTrue(page.clickCustomView(MKCommplatformSDK.getContext(), page.getCustomViews().get(index)));
    }

    @Test
    public void oneKeyLoginAndTheCarrierPagesOtherWays() throws Exception {
        loginTourist(true);
        Account phone = verified(6, "13800138000");
        Account wx = verified(4, "wx_openid_0001");
        Account qq = verified(5, "qq_c12");
        click(openSwitch(), "mk_phone_ll");
        // With one-key ready, tapping phone opens the carrier page rather than the SMS screen, and
        // its config is read back from JVerificationInterface.
        JVerifyUIConfig page = JVerificationInterface.getCustomUIConfig();
        assertEquals("本机一键登录", page.getLogBtnText());
        // The carrier's success starts the loading screen with type 1; building it here runs the
        // login that switches to the phone account.
        Intent loading = opened(MKOneKeyLoginLoadingActivity.class);
        assertEquals(1, loading.getIntExtra("type", 0));
        Robolectric.buildActivity(MKOneKeyLoginLoadingActivity.class, loading).setup();
        switchedTo(phone);

        // Custom views 3 and 4 go through the loading screen, which then receives the WeChat or QQ
        // answer; view 5 opens the SMS screen.
        carrierTap(page, 3);
        next(MKOneKeyLoginLoadingActivity.class);
        answerWeChat();
        switchedTo(wx);

        carrierTap(page, 4);
        MKOneKeyLoginLoadingActivity l = next(MKOneKeyLoginLoadingActivity.class);
        assertEquals("1100000001", answerQQ(l, Activity.RESULT_OK, qqUser("qq_c12", "qq-token-c12")));
        switchedTo(qq);

        carrierTap(page, 5);
        next(MKSwitchAccountPhoneActivity.class);
    }
}
