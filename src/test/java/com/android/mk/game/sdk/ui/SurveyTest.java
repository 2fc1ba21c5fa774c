/*
 * Drives the survey feature end to end through the SDK's public calls and screens against the
 * local API server, starting each test with a logged-in, real-named user. surveyOpen turns the
 * SDK's callback into a return value, and gifts and rowText read a list row's countdown and gift
 * texts. The tests check which requests reach the server, when the centre shows the survey row,
 * the live survey list with its countdowns, the past-survey list, and the empty screens shown when
 * nothing is open or a query fails.
 */
package com.android.mk.game.sdk.ui;

import static com.android.mk.game.sdk.ui.AccountCancelTest.ID_CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.pelvovex.mythimonlegendlibu8.GameHarness;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Surveys from the account centre. */
public class SurveyTest extends GameHarness {

    private static Boolean surveyOpen(String role, String server) {
        // The callback may run on another thread, so a one-element array carries its answer out of
        // the lambda; null means not yet answered, which is the state waitUntil polls on.
        Boolean[] answer = new Boolean[1];
        MKCommplatformSDK.getInstance().isUserSurveyOpen(role, server, open -> answer[0] = open);
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Text of the row's view and the gift grid's texts, e.g. "x100 x5000". */
    private static String gifts(View row) {
        // Each row holds its own grid, and ids are looked up by name at run time through
        // MKResourceUtil.
        GridView grid = row.findViewById(MKResourceUtil.getId(row.getContext(), "mk_gridview"));
        ListAdapter adapter = grid.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh item view for each position straight from the adapter, with no view
            // to reuse, so every gift is read whether or not the grid has laid it out; the texts
            // are joined with single spaces, giving "x100 x5000" for two gifts.
            View item = adapter.getView(i, null, grid);
            TextView num = item.findViewById(MKResourceUtil.getId(row.getContext(), "mk_user_survey_gridview_adapter_tv"));
            sb.append(i == 0 ? "" : " ").append(num.getText());
        }
        return sb.toString();
    }

    private static String rowText(View row, String id) {
        return ((TextView) row.findViewById(MKResourceUtil.getId(row.getContext(), id))).getText().toString();
    }

    @Test
    public void openSurveysFromTheCentreAndThePastOnes() throws Exception {
        String uuid = loginVerifying(ID_CARD);
        assertTrue(surveyOpen("role_7", "3"));
        assertEquals("role_7", api.lastRequest("/survey/isOpen").fields.get("role_id"));

        MKUserCenterActivity centre = openCentre();
        assertEquals(View.VISIBLE, view(centre, "mk_user_survey_rl").getVisibility());
        click(centre, "mk_user_survey_rl");
        MKUserSurveyActivity survey = next(MKUserSurveyActivity.class);
        idle();
        assertEquals("role_7", api.lastRequest("/survey/getSurvey").fields.get("role_id"));

        ViewGroup list = view(survey, "mk_user_survey_rcv");
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // The first survey ends 72 hours out, so the row reads 72:00:xx if no second has passed
        // since it was bound and 71:59:xx otherwise, and both are accepted; the second row's 167
        // or 168 hours follow the same rule.
        assertTrue(rowText(first, "mk_user_survey_adapter_tv"),
                rowText(first, "mk_user_survey_adapter_tv").matches("距离结束还剩：(71:59|72:00):\\d{2}"));
        assertTrue(rowText(list.getChildAt(1), "mk_user_survey_adapter_tv").matches("距离结束还剩：16[78]:\\d{2}:\\d{2}"));
        assertEquals("x100 x5000", gifts(first));
        assertEquals("x50", gifts(list.getChildAt(1)));
        // an hour on, the first row is bound again (scrolled back into view): it goes on with the time left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The adapter is read by field name because the activity offers no getter; binding a new
        // holder at position 0 shows the row as it would look after scrolling back.
        RecyclerView.Adapter adapter = ReflectionHelpers.getField(survey, "adapter");
        RecyclerView.ViewHolder again = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(again, 0);
        idle();
        // After an hour on the clock, 70:59 or 71:00 shows the bind counts down from the survey's
        // end rather than starting again at 72 hours.
        assertTrue(rowText(again.itemView, "mk_user_survey_adapter_tv"),
                rowText(again.itemView, "mk_user_survey_adapter_tv").matches("距离结束还剩：(70:59|71:00):\\d{2}"));
        // The first row's button opens the survey page in a browser as an ACTION_VIEW intent on
        // the server's /survey/page/1 address.
        assertTrue(first.findViewById(MKResourceUtil.getId(survey, "mk_user_survey_adapter_btn")).performClick());
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(api.getBaseUrl() + "/survey/page/1", browser.getDataString());

        // no past survey yet, then one answered
        click(survey, "mk_user_survey_old_tv");
        next(MKUserOldNoSurveyActivity.class);
        // Marking that page answered for this user on the server makes the second tap open the
        // list instead of the empty screen; its single row carries a date and time and the first
        // survey's gifts.
        api.completeSurvey(uuid, api.getBaseUrl() + "/survey/page/1");
        click(survey, "mk_user_survey_old_tv");
        MKUserOldSurveyActivity old = next(MKUserOldSurveyActivity.class);
        ViewGroup oldList = view(old, "mk_user_old_survey_rcv");
        assertEquals(1, oldList.getChildCount());
        assertTrue(rowText(oldList.getChildAt(0), "mk_user_old_survey_adapter_tv")
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals("x100 x5000", gifts(oldList.getChildAt(0)));
    }

    @Test
    public void surveyRowOnlyWhenOpenAndNotEnteredFromTheGame() throws Exception {
        loginVerifying(ID_CARD);
        // With surveys closed the callback answers false, and the centre hides both the survey row
        // and mk_user_center_line3.
        api.setSurveyOpen(false);
        assertFalse(surveyOpen("role_7", "3"));
        MKUserCenterActivity closed = openCentre();
        assertEquals(View.GONE, view(closed, "mk_user_survey_rl").getVisibility());
        assertEquals(View.GONE, view(closed, "mk_user_center_line3").getVisibility());

        api.setSurveyOpen(true);
        assertTrue(surveyOpen("role_7", "3"));
        // Opened through goUserCenterActivity(1), the entered-from-the-game path, the centre keeps
        // the row hidden even though surveys are open.
        MKCommplatformSDK.getInstance().goUserCenterActivity(1);
        MKUserCenterActivity fromGame = next(MKUserCenterActivity.class);
        assertEquals(View.GONE, view(fromGame, "mk_user_survey_rl").getVisibility());

        // With the server stopped the request fails, and the callback still answers, with false.
        api.stop();
        assertFalse(surveyOpen("role_7", "3"));
    }

    @Test
    public void noOpenSurveyAndAFailingPastQueryShowTheEmptyScreens() throws Exception {
        loginVerifying(ID_CARD);
        assertTrue(surveyOpen("role_7", "3"));
        MKUserCenterActivity centre = openCentre();
        // Surveys are cleared after the centre has shown its row, so the row can still be tapped
        // while the list request finds nothing.
        api.clearSurveys();
        click(centre, "mk_user_survey_rl");
        MKUserSurveyActivity survey = next(MKUserSurveyActivity.class);
        assertEquals(View.VISIBLE, view(survey, "mk_user_survey_none_tv").getVisibility());
        assertEquals(View.GONE, view(survey, "mk_user_survey_rcv").getVisibility());

        api.setKeys("another_login_key", "another_pay_key"); // every request now answers an error
        // The past-surveys query now fails, and the failure leads to the same empty screen as
        // having no past survey.
        click(survey, "mk_user_survey_old_tv");
        next(MKUserOldNoSurveyActivity.class);
    }
}
