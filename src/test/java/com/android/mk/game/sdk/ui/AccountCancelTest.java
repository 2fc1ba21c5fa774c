/*
 * Walks account cancellation through its screens against PlatformApiServer. The path runs through
 * the privacy page with its checkbox-gated confirm, the identity check and the second-chance tip
 * to the complete screen. Afterwards come the countdown the centre shows and the ways to restore
 * the account. applyFromCentre is the shared walk up to an answered apply. The tests then branch
 * into confirm, restore, a failed time query, and the exit that a pending cancellation causes when
 * its time is zero or runs out. noExit.status holds the status of a refused System.exit, so null
 * means nothing tried to exit.
 */
package com.android.mk.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.u8.sdk.MKSDK;
import com.u8.sdk.U8SDK;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Account cancellation from the account centre. */
public class AccountCancelTest extends GameHarness {

    static final String NAME = "张三";
    /**
     * The card given to loginVerifying and to verify, so the identity check on the info screen
     * matches the account.
     */
    static final String ID_CARD = "110101199003071234";

    /** The steps from the centre's cancel row up to the complete screen, whose apply has been answered. */
    private static MKAccountCancelCompleteActivity applyFromCentre(MKUserCenterActivity centre) {
        click(centre, "mk_user_center_cancel_rl");
        Activity privacy = next(MKAccountCancelPrivacyActivity.class);
        WebView web = view(privacy, "mk_cancel_mv");
        assertEquals("https://policy.mk-sdk.example/delete_user.html", shadowOf(web).getLastLoadedUrl());
        // Confirm stays disabled until the checkbox is ticked.
        assertFalse(view(privacy, "btn_confirm").isEnabled());
        click(privacy, "mk_cancel_checkbox_img");
        assertTrue(view(privacy, "btn_confirm").isEnabled());
        click(privacy, "btn_confirm");
        Activity info = next(MKAccountCancelInfoActivity.class);
        verify(info, ID_CARD);
        Activity again = next(MKAccountCancelAgainTipActivity.class);
        // A passed identity check stores the card under mk_real_name_card.
        assertEquals(ID_CARD, pref("mk_real_name_card", ""));
        click(again, "btn_confirm");
        MKAccountCancelCompleteActivity complete = next(MKAccountCancelCompleteActivity.class);
        // The role text fills in only once the apply answer arrives, so callers get the screen
        // with its text set.
        waitUntil(() -> text(complete, "mk_account_cancel_role_tv").contains("天后"));
        return complete;
    }

    // ---- cancelling and restoring ----

    @Test
    public void cancelFromTheCentreThenRestoreFromTheTip() throws Exception {
        String uuid = loginVerifying(ID_CARD);
        MKUserCenterActivity centre = openCentre();
        View countdown = view(centre, "mk_account_cancel_time_tv");
        assertEquals(View.GONE, countdown.getVisibility());

        MKAccountCancelCompleteActivity complete = applyFromCentre(centre);
        // The server records the apply time; 0 means no pending application.
        assertTrue(api.getAccount(uuid).cancelApplyMillis != 0);
        Spanned shown = (Spanned) ((TextView) view(complete, "mk_account_cancel_role_tv")).getText();
        String s = shown.toString();
        assertTrue(s, s.startsWith("您已于") && s.contains("提交账号注销申请，账号将在3天后正式注销"));
        // Exactly two red spans: the submit time as yyyy-MM-dd HH:mm:ss and the 3天后 period.
        ForegroundColorSpan[] red = shown.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(2, red.length);
        assertTrue(s.substring(shown.getSpanStart(red[0]), shown.getSpanEnd(red[0]))
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("3天后", s.substring(shown.getSpanStart(red[1]), shown.getSpanEnd(red[1])));

        // confirm: the time query starts the countdown in the centre
        click(complete, "btn_confirm");
        waitUntil(complete::isFinishing);
        // account_cancel_time holds remaining seconds: 3 days is 259200, and the lower bound
        // allows up to a minute to have passed, so 259150 passes and 259140 fails.
        int stored = (Integer) pref("account_cancel_time", 0);
        assertTrue(String.valueOf(stored), stored > 3 * 24 * 3600 - 60 && stored <= 3 * 24 * 3600);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // 72 hours is the full period, so the text shows 72 or 71 depending on whether a second
        // has ticked.
        assertTrue(text(centre, "mk_account_cancel_time_tv"), text(centre, "mk_account_cancel_time_tv")
                .matches("账号注销中，剩余时间：7[12]:\\d{2}:\\d{2}"));

        // pending: the cancel row opens the tip with its own countdown; restore stops the centre's
        click(centre, "mk_user_center_cancel_rl");
        MKAccountCancelTipActivity tip = next(MKAccountCancelTipActivity.class);
        waitUntil(() -> text(tip, "mk_cancel_time_tv").matches("7[12]:\\d{2}:\\d{2}"));
        click(tip, "btn_confirm");
        waitUntil(tip::isFinishing);
        assertEquals("已撤销账号注销申请", toast());
        assertEquals(0, api.getAccount(uuid).cancelApplyMillis);
        // Restoring from the tip also hides the centre's countdown.
        assertEquals(View.GONE, countdown.getVisibility());
        assertNull(noExit.status);
    }

    // ---- rules and branches ----

    @Test
    public void identityCheckRejectsBadInputAndAMismatch() throws Exception {
        loginVerifying(ID_CARD);
        MKUserCenterActivity centre = openCentre();
        click(centre, "mk_user_center_cancel_rl");
        Activity privacy = next(MKAccountCancelPrivacyActivity.class);
        click(privacy, "mk_cancel_checkbox_img");
        // A second tap unticks, so confirm is disabled again; the third tap enables it.
        click(privacy, "mk_cancel_checkbox_img");
        assertFalse(view(privacy, "btn_confirm").isEnabled());
        click(privacy, "mk_cancel_checkbox_img");
        click(privacy, "btn_confirm");
        Activity info = next(MKAccountCancelInfoActivity.class);

        // Each row holds a name, a card and the expected toast: blank name, blank card, a 14-digit
        // card and an 18-character card with a letter in it.
        String[][] cases = {
            {" ", ID_CARD, "请输入姓名"},
            {NAME, " ", "请输入身份证号"},
            {NAME, "11010119900307", "身份证号格式错误"},
            {NAME, "1101011990030A1234", "身份证号格式错误"},
        };
        for (String[] c : cases) {
            typeIn(info, "mk_real_name_et", c[0]);
            typeIn(info, "mk_real_name_card_et", c[1]);
            click(info, "btn_confirm");
            // The card is the assertion message, so a failing row can be told apart.
            assertEquals(c[1], c[2], toast());
        }
        // Input checks are local: none of the bad rows sent a checkDeleteAccount request.
        assertNull(api.lastRequest("/login/checkDeleteAccount"));

        // A well-formed card with a different name reaches the server, which rejects the pair; the
        // info screen stays open and nothing is started.
        typeIn(info, "mk_real_name_et", "李四");
        typeIn(info, "mk_real_name_card_et", ID_CARD);
        click(info, "btn_confirm");
        waitUntil(() -> api.lastRequest("/login/checkDeleteAccount") != null
                && "姓名或身份证号与账号实名信息不一致".equals(toast()));
        assertFalse(info.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void restoreOnTheCompleteScreenWithdrawsTheApplication() throws Exception {
        String uuid = loginVerifying(ID_CARD);
        MKAccountCancelCompleteActivity complete = applyFromCentre(openCentre());
        assertTrue(api.getAccount(uuid).cancelApplyMillis != 0);
        // btn_cancel on the complete screen withdraws the application instead of confirming it.
        click(complete, "btn_cancel");
        waitUntil(complete::isFinishing);
        assertEquals("已撤销账号注销申请", toast());
        assertEquals(0, api.getAccount(uuid).cancelApplyMillis);
    }

    /** The slip: a failed time query stores the fallback time, which the centre reads as an int. */
    @Test
    public void failedTimeQueryStillStartsTheCentreCountdown() throws Exception {
        String uuid = loginVerifying(ID_CARD);
        MKUserCenterActivity centre = openCentre();
        MKAccountCancelCompleteActivity complete = applyFromCentre(centre);
        // With the token invalidated, the time query behind confirm fails and the fallback time is
        // stored.
        api.invalidateToken(uuid);
        click(complete, "btn_confirm");
        waitUntil(complete::isFinishing);
        // The fallback is 3*24*3600-10 = 259190 seconds, i.e. 71:59:50, which the centre shows as
        // 71:59:4x or 71:59:5x as it ticks.
        assertEquals(3 * 24 * 3600 - 10, pref("account_cancel_time", 0));
        assertEquals(View.VISIBLE, view(centre, "mk_account_cancel_time_tv").getVisibility());
        assertTrue(text(centre, "mk_account_cancel_time_tv"),
                text(centre, "mk_account_cancel_time_tv").matches("账号注销中，剩余时间：71:59:[45]\\d"));
        // one countdown only: a restore stops it, and nothing exits when its time would have run out
        MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
        assertNull(noExit.status);
    }

    @Test
    public void pendingCancellationAtTimeZeroOrCountdownEndExits() throws Exception {
        String uuid = loginVerifying(ID_CARD);
        Activity game = U8SDK.getInstance().getContext();
        // Marks the account as having applied just now.
        api.getAccount(uuid).cancelApplyMillis = System.currentTimeMillis();

        // time 0 from the server: the centre calls the exit callback at once
        api.setCancelPeriodSeconds(0);
        MKSDK.getInstance().showAccountCenter();
        // The refused exit can surface while the centre starts or while waiting, so both steps sit
        // inside the try.
        try {
            next(MKUserCenterActivity.class);
            waitUntil(() -> noExit.status != null);
        } catch (SecurityException expected) {
            // System.exit refused by NoExit
        }
        assertEquals(Integer.valueOf(0), noExit.status);
        // The game activity is finished along with the exit call.
        assertTrue(game.isFinishing());

        // a countdown reaching zero does the same
        noExit.status = null;
        // With a 5-second period the countdown shows without exiting, and idling 6 seconds takes
        // it past zero.
        api.setCancelPeriodSeconds(5);
        MKUserCenterActivity centre = openCentre();
        waitUntil(() -> view(centre, "mk_account_cancel_time_tv").getVisibility() == View.VISIBLE);
        assertNull(noExit.status);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        } catch (SecurityException expected) {
            // System.exit refused by NoExit
        }
        assertEquals(Integer.valueOf(0), noExit.status);
    }
}
