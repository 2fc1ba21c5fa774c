/*
 * Plays the server side of the anti-addiction socket after a tourist login. Each test sets the
 * play-time answer and the account's ID-card state, then checks which tip screen the client starts
 * and with what text. answerNow syncs with the client through pings. started() drains the queue of
 * started activities, so each check sees only screens started since the previous one. Exits are
 * detected because System.exit is refused with a SecurityException whose message is "exit 0".
 * Pause, resume and send failures are checked through the connection count and the MKSDK log
 * lines.
 */
package com.android.mk.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.mk.game.sdk.ui.MKFCMOneTipActivity;
import com.android.mk.game.sdk.ui.MKFCMTwoTipActivity;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.mk.fcmsdk.websocket.WebSocketHandler;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.pelvovex.mythimonlegendlibu8.MythimonLegendActivity;
import com.u8.sdk.MKSDK;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The anti-addiction socket after login, its answers, the tip screens, pause and resume. */
public class AntiAddictionTest extends GameHarness {

    /**
     * This is expected both on the one-button tip and in its fcm_tip_msg extra. When the player
     * leaves the play window, the text comes from the mk_fcm_text_10 resource instead.
     */
    private static final String CONFIGURED_TIP = "未成年玩家仅可在周五、周六、周日和法定节假日的20时至21时进行游戏，其他时间无法进行游戏";

    private ActivityController<MythimonLegendActivity> game;

    /** Launches the game and logs a tourist account with this ID-card state in; returns once the socket has sent. */
    private void logIn(int idCardState) {
        // The account is a tourist account, type 0, under the device's Android ID, so the login
        // finds it. By the test names, state 3 is an adult, 0 is unverified, and 1, 2 and 4 are
        // minors.
        api.addAccount(0, ANDROID_ID).idCardState = idCardState;
        game = launchInited();
        MKSDK.getInstance().login();
        // This waits for the client's first socket message, its login report, and not for any
        // answer from the server.
        waitUntil(() -> !socket.getReceivedMessages().isEmpty());
    }

    /**
     * Has the server answer with its current settings and waits until the client has handled that answer. A ping
     * makes the client send again; answers go out in order on the one connection, so the answer to the message one
     * ping brings has been handled before the client reacts to the ping after next.
     */
    private void answerNow() {
        // Three rounds are needed. The message from the first ping is sent after the settings
        // changed, and by the third round its answer is known to have been handled.
        for (int i = 0; i < 3; i++) {
            // The count is taken before pinging, so the wait only passes on a message sent after
            // this round's ping.
            int n = socket.getReceivedMessages().size();
            for (WebSocket c : socket.getConnections()) {
                c.sendPing();
            }
            waitUntil(() -> socket.getReceivedMessages().size() > n);
        }
    }

    /** The last screen started since the last call, or null. */
    private static Intent started() {
        Intent last = null;
        // Each call pops one intent. Looping until null empties the queue and keeps only the last
        // one, and the earlier ones are dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    private static String screen(Intent i) {
        // Returning null instead of throwing lets assertEquals report which screen was actually
        // started.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Clicks with System.exit refused; returns whether the click ended in System.exit(0). */
    private static boolean clickReachesExit(Button button) {
        // A click that returns normally did not exit. A SecurityException with any other message
        // also gives false, and other exceptions propagate.
        try {
            button.performClick();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().equals("exit 0");
        }
    }

    @Test
    public void minorOutsideThePlayWindowGetsTheConfiguredTipAndItsButtonExits() throws Exception {
        // Play time 1 means outside the play window, where a minor is tipped.
        socket.setPlaytime(1);
        logIn(2);
        // The client's first message is the login report. It is compared as a string, so its keys
        // and values must match exactly, with uid equal to the stored uuid.
        JSONObject sent = new JSONObject(socket.getReceivedMessages().get(0));
        assertEquals(new JSONObject().put("platform_id", "5").put("uid", pref("uuid", "")).put("game_id", "1001")
                .toString(), sent.toString());

        MKFCMOneTipActivity one = next(MKFCMOneTipActivity.class);
        assertEquals(CONFIGURED_TIP, text(one, "mk_fcm_one_tv"));
        Button ok = view(one, "mk_btn");
        assertEquals("我知道了", ok.getText().toString());
        assertTrue(clickReachesExit(ok));
        // The game activity is already finishing when the exit is reached.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void minorInsideTheWindowIsTippedOnceOnlineTimeReachesTheLimit() throws Exception {
        // A limit of 1 second is crossed by one wait of a little over a second. Play time 4 keeps
        // the player inside the window, so only the limit can trigger the tip.
        api.getGameCfg().put("fcm_limit_time", 1);
        socket.setPlaytime(4);
        logIn(4);
        answerNow();
        // Right after login, online time is about 0, so no tip is started yet.
        assertNull("online 0 s of 1 s", started());

        long since = System.nanoTime();
        // This waits 1.1 s of real time: the 1 s limit plus a 0.1 s margin.
        waitUntil(() -> System.nanoTime() - since > 1_100_000_000L);
        answerNow();
        Intent tip = started();
        assertEquals(MKFCMOneTipActivity.class.getName(), screen(tip));
        assertEquals(CONFIGURED_TIP, tip.getStringExtra("fcm_tip_msg"));
    }

    @Test
    public void leavingThePlayWindowIsTippedWithTheDayIsOverText() {
        socket.setPlaytime(4);
        logIn(1);
        answerNow();
        assertNull("inside the window, far from the limit", started());

        // Switching to play time 2 moves the player out of the window. The tip then carries the
        // day-is-over resource text and not the configured one.
        socket.setPlaytime(2);
        answerNow();
        Intent tip = started();
        assertEquals(MKFCMOneTipActivity.class.getName(), screen(tip));
        assertEquals(game.get().getString(MKResourceUtil.getString(game.get(), "mk_fcm_text_10")),
                tip.getStringExtra("fcm_tip_msg"));
    }

    /** Outside the play window, where a minor would be tipped. */
    private void assertNoTip(int idCardState) {
        socket.setPlaytime(1);
        logIn(idCardState);
        // For state 0 this drains the real-name screen, so the assertion below only sees tips. For
        // the other states nothing is started here.
        started(); // the real-name screen of an unverified login
        answerNow();
        assertNull(started());
    }

    @Test
    public void noTipForAnAdult() {
        assertNoTip(3);
    }

    @Test
    public void noTipForAnUnverifiedAccount() {
        assertNoTip(0);
    }

    @Test
    public void noTipWhenAntiAddictionIsOff() throws Exception {
        // Value 2 turns anti-addiction off. State 2, a minor, would otherwise be tipped.
        api.getGameCfg().put("fcm_enable", 2);
        assertNoTip(2);
    }

    @Test
    public void noTipWhenOnlineTimeIsOff() throws Exception {
        api.getGameCfg().put("online_time_open", 2);
        assertNoTip(2);
    }

    @Test
    public void pauseClosesTheSocketAndResumeReopensIt() {
        logIn(3);
        // Waiting for the connection first makes sure pause has a socket to close.
        waitUntil(() -> socket.getConnections().size() == 1);
        game.pause();
        waitUntil(() -> socket.getConnections().isEmpty());

        int sent = socket.getReceivedMessages().size();
        game.resume();
        waitUntil(() -> socket.getConnections().size() == 1 && socket.getReceivedMessages().size() > sent);
        // After resume, the first message sent again equals the original login report.
        assertEquals(socket.getReceivedMessages().get(0), socket.getReceivedMessages().get(sent));
    }

    /** A send that finds the socket down is reported once and not sent again and again at once. */
    @Test
    public void aFailedSendIsNotRepeatedOverAndOver() {
        logIn(3);
        // Stopping the stub server leads to exactly one disconnect log before the send is tried.
        socket.stop();
        waitUntil(() -> logged("===onDisconnect===") == 1);
        WebSocketHandler.getDefault().send("{}");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 20 main-looper tasks run. If the failed send kept queuing retries, the loop
        // stops, and the error count below is then above 1.
        for (int i = 0; i < 20 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertEquals(1, logged("===onSendDataError==="));
    }

    private static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MKSDK")) {
            // Only exact matches under the MKSDK tag are counted.
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tipButtonsGoToVerificationOrExit() {
        logIn(0);
        // This drains the real-name screen started by the unverified login, so the clicks below
        // are checked against fresh screens.
        started();
        MKCommplatformSDK sdk = MKCommplatformSDK.getInstance();

        // one button, go verify: the tip hides and the real-name screen opens
        sdk.goFcmTipOneActivity(game.get(), "", 5, 1);
        MKFCMOneTipActivity one = next(MKFCMOneTipActivity.class);
        view(one, "mk_btn").performClick();
        assertEquals(MKUserRealNameActivity.class.getName(), screen(started()));
        // Going to verification hides the tip's content view instead of finishing the tip.
        assertEquals(View.INVISIBLE,
                ((ViewGroup) one.findViewById(android.R.id.content)).getChildAt(0).getVisibility());

        // two buttons before paying: go verify opens the real-name screen, not now closes
        sdk.goFcmTipTwoActivity(game.get(), "", 0, 0);
        MKFCMTwoTipActivity pay = next(MKFCMTwoTipActivity.class);
        Button notNow = view(pay, "mk_exit_game_btn");
        assertEquals("暂不充值", notNow.getText().toString());
        view(pay, "mk_go_verify_btn").performClick();
        assertEquals(MKUserRealNameActivity.class.getName(), screen(started()));
        // Going to verify leaves the pay tip open. Only the not-now button finishes it.
        assertFalse(pay.isFinishing());
        notNow.performClick();
        assertTrue(pay.isFinishing());

        // two buttons when the trial is over: exit goes through the init listener
        sdk.goFcmTipTwoActivity(game.get(), "", 1, 1);
        assertTrue(clickReachesExit(view(next(MKFCMTwoTipActivity.class), "mk_exit_game_btn")));
    }
}
