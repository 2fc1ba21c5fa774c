/*
 * Binds a list of MKOldGiftModel entries to grid cells, each showing the giftImage loaded through
 * Glide and the giftNum text. Cells are recycled through a ViewHolder kept as the cell's tag. The
 * list stays null until setData runs, which gives an empty grid.
 */
package com.android.mk.game.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mk.game.sdk.util.MKResourceUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Gift grid of one past survey, the MKOldGiftModel counterpart of MKUserSurveyGDVAdapter, with the
 * same item layout. setData keeps the caller's list itself.
 */
public class MKUserOldSurveyGDVAdapter extends BaseAdapter {

    /**
     * Null until setData runs. Until then getCount reports 0, so the grid asks for no cells.
     */
    @Nullable
    private       List<MKOldGiftModel> mItems;
    private final Context              mContext;

    public MKUserOldSurveyGDVAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void setData(@NonNull List<MKOldGiftModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The grid only asks for positions 0 to getCount()-1, so no range check is done here.
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false gives the cell the grid's layout
            // params without adding it. The holder tag then saves both findViewById lookups each
            // time the cell is reused.
            convertView = LayoutInflater.from(mContext).inflate(MKResourceUtil.getLayout("mk_user_survey_grid_adapter"), parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(MKResourceUtil.getId("mk_user_survey_gridview_adapter_img"));
            holder.textView = convertView.findViewById(MKResourceUtil.getId("mk_user_survey_gridview_adapter_tv"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MKOldGiftModel data = null;
        if (mItems != null) {
            data = mItems.get(position);
        }

        if (data != null) {
            // The load is tied to mContext. On a recycled cell, the new request replaces the one
            // still pending for the same ImageView.
            Glide.with(mContext).load(data.giftImage).into(holder.imageView);
            holder.textView.setText(data.giftNum);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView  textView;
    }
}
