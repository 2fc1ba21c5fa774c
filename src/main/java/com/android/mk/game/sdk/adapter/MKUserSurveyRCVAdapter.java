/*
 * Lists current surveys in a RecyclerView, reading row data on each call from the SDK singleton's
 * survey list. Each row shows a four-column gift grid, a live countdown and a button that opens
 * the survey's url. onBindViewHolder fills the grid, tags the button with the row position for the
 * shared onClick, then starts a one-second CountDownTimer for the row. Timer state lives in two
 * SparseArrays: end times keyed by position, so a countdown carries on across rebinds, and timers
 * keyed by the TextView's hash, so a recycled holder stops its old timer first.
 */
package com.android.mk.game.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKUserSurveyRCVAdapter extends RecyclerView.Adapter<MKUserSurveyRCVAdapter.MKViewHolder>
    implements View.OnClickListener {

    private final Context mContext;
    /**
     * Keyed by the hashCode of the row's countdown TextView, not by position, so rebinding a
     * holder finds and replaces its own timer.
     */
    private final SparseArray<CountDownTimer> mCountDownSparseArray = new SparseArray<>();
    /** When each row's countdown ends, by position, so a row bound again goes on with the time left. */
    private final SparseArray<Long> mEndTimeSparseArray = new SparseArray<>();

    public MKUserSurveyRCVAdapter(Context context) {
        mContext = context;
    }

    /**
     * Cancels each timer in the array. Entries are not removed, and stored end times are kept.
     */
    public void cancelAllTimers() {
        int length = mCountDownSparseArray.size();
        for (int i = 0; i < length; i++) {
            CountDownTimer cdt = mCountDownSparseArray.get(mCountDownSparseArray.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    private void bindCountDownTimer(@NonNull final MKViewHolder holder, final int position) {
        // surveyTime is read as whole seconds; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        long time = Long.parseLong(MKCommplatformSDK.getInstance().getSurveyList().get(position).surveyTime);
        Long endTime = mEndTimeSparseArray.get(position);
        // The end time is fixed on the first bind of a position, using elapsedRealtime, which
        // keeps counting during deep sleep. For example, surveyTime 90 bound at 5,000 ms gives an
        // end of 95,000 ms.
        if (endTime == null) {
            endTime = SystemClock.elapsedRealtime() + time * 1000;
            mEndTimeSparseArray.put(position, endTime);
        }
        // This is the time left now, which is zero or negative once the end has passed. Rebinding
        // at 35,000 ms in the example starts the new timer at 60,000 ms, so the display does not
        // reset.
        final long millisInFuture = endTime - SystemClock.elapsedRealtime();
        // The holder's running timer is cancelled before it is replaced, otherwise two timers
        // would write into one TextView.
        CountDownTimer cdt = mCountDownSparseArray.get(holder.tv.hashCode());
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每1秒刷新
                refreshCountDownTimer(millisUntilFinished, holder.tv);
            }

            @Override
            public void onFinish() {

            }
        }.start();
        mCountDownSparseArray.put(holder.tv.hashCode(), cdt);
    }

    /**
     * Formats the time left as the localized prefix followed by HH:MM:SS, with each number in red.
     * For example, 3,725,000 ms is 3725 s: hour 1, minute 125 / 60 = 2, second 5, shown as
     * 01:02:05. Hours are not capped at 24, so 100 hours or more prints three digits.
     */
    private void refreshCountDownTimer(long millisUntilFinished, TextView tv) {
        int hour = (int) (millisUntilFinished / 1000 / 3600);
        int minute = (int) (millisUntilFinished / 1000 % 3600 / 60);
        int second = (int) (millisUntilFinished / 1000 % 3600 % 60);
        StringBuilder sb = new StringBuilder();
        String endCountDownText = mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_end_count_down_text"));
        sb.append(mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_end_count_down_text")));
        String hourStr = "" + hour;
        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        sb.append(hourStr);
        sb.append(":");
        String minuteStr = "" + minute;
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        sb.append(minuteStr);
        sb.append(":");
        String secondStr = "" + second;
        if (second < 10) {
            secondStr = "0" + secondStr;
        }
        sb.append(secondStr);

        // Colour the hour, minute and second digits red
        SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
        // Span offsets come from the real string lengths, so they stay correct when the hour has
        // three digits. With a prefix of length L and two-digit parts, the coloured ranges are [L,
        // L+2), [L+3, L+5) and [L+6, L+8), the +1 steps skipping each colon.
        int hourIndex = endCountDownText.length();
        int hourEndIndex = hourIndex + hourStr.length();
        style.setSpan(new ForegroundColorSpan(Color.RED), hourIndex, hourEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int minuteStartIndex = hourEndIndex + 1;
        int minuteEndIndex = minuteStartIndex + minuteStr.length();
        style.setSpan(new ForegroundColorSpan(Color.RED), minuteStartIndex, minuteEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int secondStartIndex = minuteEndIndex + 1;
        int secondEndIndex = secondStartIndex + secondStr.length();
        style.setSpan(new ForegroundColorSpan(Color.RED), secondStartIndex, secondEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(style);
    }

    @NonNull
    @Override
    public MKViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 竖屏横屏不同界面
        String layoutstr = MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT ?
            "mk_user_survey_adapter" : "mk_user_survey_landscape_adapter";
        // Portrait or landscape layout is picked from the SDK's orientation when the holder is
        // created, and recycled holders keep that layout.
        View view = LayoutInflater.from(mContext).inflate(MKResourceUtil.getLayout(layoutstr), parent, false);
        MKViewHolder holder = new MKViewHolder(mContext, view);
        holder.gridView.setNumColumns(4);
        holder.gridView.setAdapter(new MKUserSurveyGDVAdapter(mContext));
        // This adapter is the one listener for every row's button; onClick finds the row from the
        // tag set on bind.
        holder.button.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MKViewHolder holder, int position) {
        ListAdapter listAdapter = holder.gridView.getAdapter();
        if (listAdapter instanceof MKUserSurveyGDVAdapter) {
            MKUserSurveyGDVAdapter adapter = (MKUserSurveyGDVAdapter) listAdapter;
            adapter.setData(MKCommplatformSDK.getInstance().getSurveyList().get(position).giftList);
        }
        // The position is boxed to Integer, which onClick checks for before looking up the url.
        holder.button.setTag(position);
        bindCountDownTimer(holder, position);
    }

    @Override
    public int getItemCount() {
        return MKCommplatformSDK.getInstance().getSurveyList().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Clicks from any view other than the survey button are ignored.
        if (viewId == MKResourceUtil.getId(mContext, "mk_user_survey_adapter_btn")) {
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                MKCommplatformSDK.getInstance().openBrowser(mContext, MKCommplatformSDK.getInstance().getSurveyList().get(position).surveyUrl);
            }
        }
    }

    static class MKViewHolder extends RecyclerView.ViewHolder {

        private CountDownTimer countDownTimer;
        private final TextView  tv;
        private final GridView  gridView;
        private final Button    button;

        public MKViewHolder(@NonNull Context context, @NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(MKResourceUtil.getId(context, "mk_user_survey_adapter_tv"));
            gridView = itemView.findViewById(MKResourceUtil.getId(context, "mk_gridview"));
            button = itemView.findViewById(MKResourceUtil.getId(context, "mk_user_survey_adapter_btn"));
        }
    }
}
