/*
 * Checks the account centre's header, rows and refresh listener for a tourist login against
 * PlatformApiServer. Each test logs in a tourist and opens the centre, then taps rows and reads
 * visibility, text, toasts, the clipboard and analytics records. The refresh listener taken from
 * MKCommplatformSDK is driven directly with codes 0, 1 and 2, which relabel the header, start the
 * cancel countdown and stop it. The server's survey flag and user_policy config decide whether the
 * survey and policy rows show.
 */
package com.android.mk.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.OnRefreshUserCenterUIListener;
import com.android.mk.game.sdk.stub.PlatformApiServer.Account;
import com.pelvovex.mythimonlegendlibu8.GameHarness;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.Test;

/** The account centre and the screens it opens: the tourist tip and the policy page among them. */
public class AccountCentreTest extends GameHarness {

    /**
     * Visibility of the named view; these tests expect View.VISIBLE or View.GONE.
     */
    private static int shown(MKUserCenterActivity c, String id) {
        return view(c, id).getVisibility();
    }

    @Test
    public void showAccountCenterAsksForSurveysThenShowsTheTourist() throws Exception {
        Account a = loginTourist(true);
        MKUserCenterActivity c = openCentre();
        // Opening the centre asks the server whether a survey is open for this uuid.
        assertEquals(a.uuid, api.lastRequest("/survey/isOpen").fields.get("uuid"));
        assertEquals("玩家:", text(c, "mk_headimg_tx"));
        assertEquals("游客" + a.uuid, text(c, "mk_user_account_tx"));
        assertEquals(View.VISIBLE, shown(c, "mk_user_center_tourist_wanring"));
        assertEquals(View.VISIBLE, shown(c, "mk_user_survey_rl"));
        assertEquals(View.VISIBLE, shown(c, "mk_user_center_privacy_rl"));

        // The copy button copies the account text as shown, 游客 prefix included.
        click(c, "mk_user_center_copy");
        ClipboardManager cb = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游客" + a.uuid, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("账号已复制", toast());
    }

    @Test
    public void eachEntryOpensItsScreenAndThePolicyPageLoadsTheStoredUrl() throws Exception {
        loginTourist(true);
        MKUserCenterActivity c = openCentre();
        click(c, "mk_user_center_bind_rl");
        next(MKBindAccountActivity.class);
        click(c, "mk_user_center_cancel_rl");
        next(MKAccountCancelPrivacyActivity.class);
        click(c, "mk_user_survey_rl");
        next(MKUserSurveyActivity.class);
        // Records are cleared so the mj_agreement_entry found belongs to the policy tap.
        ThinkingAnalyticsSDK.records.clear();
        click(c, "mk_user_center_privacy_rl");
        MKUserCenterPrivacyActivity p = next(MKUserCenterPrivacyActivity.class);
        WebView web = view(p, "mk_privacy_mv");
        assertEquals("https://policy.mk-sdk.example/user.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(ThinkingAnalyticsSDK.records.toString().contains("mj_agreement_entry"));
        // For a tourist the switch row opens a tip first; exit closes only the tip, and go-verify
        // closes it and opens the switch screen.
        click(c, "mk_user_center_switch_rl");
        MKSwitchAccountTouristTipActivity tip = next(MKSwitchAccountTouristTipActivity.class);
        click(tip, "mk_exit_game_btn");
        assertTrue(tip.isFinishing());
        click(c, "mk_user_center_switch_rl");
        tip = next(MKSwitchAccountTouristTipActivity.class);
        click(tip, "mk_go_verify_btn");
        assertTrue(tip.isFinishing());
        next(MKSwitchAccountActivity.class);
    }

    @Test
    public void refreshRelabelsTheHeaderAndRunsTheCancelCountdown() throws Exception {
        loginTourist(true);
        MKUserCenterActivity c = openCentre();
        OnRefreshUserCenterUIListener refresh = MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener();
        // Refresh code 0 reads these prefs: login type 6 labels the header 手机:, displayName
        // becomes the account text, and the tourist warning hides.
        setPref("third_login_type", 6);
        setPref("displayName", "138****8000");
        refresh.refreshUI(0);
        assertEquals("手机:", text(c, "mk_headimg_tx"));
        assertEquals("138****8000", text(c, "mk_user_account_tx"));
        assertEquals(View.GONE, shown(c, "mk_user_center_tourist_wanring_tv"));

        // 3725 seconds is 01:02:05; after one tick the text ends with 01:02:04.
        setPref("account_cancel_time", 3725);
        refresh.refreshUI(1);
        later();
        waitUntil(() -> text(c, "mk_account_cancel_time_tv").endsWith("01:02:04"));
        assertEquals(View.VISIBLE, shown(c, "mk_account_cancel_time_tv"));
        // While the countdown runs, the cancel row opens the tip screen.
        click(c, "mk_user_center_cancel_rl");
        opened(MKAccountCancelTipActivity.class);
        // Code 2 stops the countdown and hides it.
        refresh.refreshUI(2);
        assertEquals(View.GONE, shown(c, "mk_account_cancel_time_tv"));
    }

    @Test
    public void surveyAndPolicyRowsHideWhenThereAreNone() throws Exception {
        api.setSurveyOpen(false);
        // An empty user_policy hides the policy row, and a closed survey hides the survey row and
        // its divider line3.
        api.getGameOtherCfg().put("user_policy", "");
        loginTourist(true);
        MKUserCenterActivity c = openCentre();
        assertEquals(View.GONE, shown(c, "mk_user_survey_rl"));
        assertEquals(View.GONE, shown(c, "mk_user_center_line3"));
        assertEquals(View.GONE, shown(c, "mk_user_center_privacy_rl"));
    }
}
