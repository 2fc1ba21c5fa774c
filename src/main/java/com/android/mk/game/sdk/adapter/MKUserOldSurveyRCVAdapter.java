/*
 * Feeds a RecyclerView with past surveys, reading the SDK singleton's old survey list on every
 * call instead of keeping a copy. Each row shows the survey time and a four-column grid of its
 * gifts. The grid adapter is created once per holder in onCreateViewHolder and only refilled in
 * onBindViewHolder, so a recycled row reuses it. Changes to that live list appear only after the
 * RecyclerView is notified.
 */
package com.android.mk.game.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKUserOldSurveyRCVAdapter extends RecyclerView.Adapter<MKUserOldSurveyRCVAdapter.MKViewHolder> {

    private final Context mContext;

    public MKUserOldSurveyRCVAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(MKResourceUtil.getLayout("mk_user_old_survey_adapter"), parent, false);
        MKViewHolder holder = new MKViewHolder(mContext, view);
        // Each holder gets one grid adapter, which onBindViewHolder finds again through getAdapter
        // and hands the row's gifts.
        holder.gridView.setAdapter(new MKUserOldSurveyGDVAdapter(mContext));
        holder.gridView.setNumColumns(4);
        return holder;
    }

    @Override
    public void onBindViewHolder(MKViewHolder holder, int position) {
        holder.tv.setText(MKCommplatformSDK.getInstance().getOldSurveyList().get(position).surveyTime);
        ListAdapter listAdapter = holder.gridView.getAdapter();
        // The instanceof check skips the refill if the grid holds any other adapter.
        if (listAdapter instanceof MKUserOldSurveyGDVAdapter) {
            MKUserOldSurveyGDVAdapter adapter = (MKUserOldSurveyGDVAdapter) listAdapter;
            adapter.setData(MKCommplatformSDK.getInstance().getOldSurveyList().get(position).giftList);
        }
    }

    @Override
    public int getItemCount() {
        return MKCommplatformSDK.getInstance().getOldSurveyList().size();
    }

    static class MKViewHolder extends RecyclerView.ViewHolder {

        private final TextView  tv;
        private final GridView  gridView;

        public MKViewHolder(Context context, View itemView) {
            super(itemView);
            tv = itemView.findViewById(MKResourceUtil.getId(context, "mk_user_old_survey_adapter_tv"));
            gridView = itemView.findViewById(MKResourceUtil.getId(context, "mk_gridview"));
        }
    }
}
