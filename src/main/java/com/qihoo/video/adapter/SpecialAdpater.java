/*
 * Feeds an expandable list of topic sections. Each group is one SubjectModel, whose title bar is
 * coloured from the model's colour strings, and each child is one row of videos from that model's
 * list. Rows of a horizontal-image topic use RowTwoView and rows of every other topic use
 * RowThreeView, with two child view types so the list recycles the two kinds separately. Tapping a
 * video opens its uri through StartActivityUriUtils after tagging it with startfrom=inside.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.SubjectModel;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.StartActivityUriUtils;
import com.qihoo.video.widget.HomeItemTableLayout;
import com.qihoo.video.widget.RowThreeView;
import com.qihoo.video.widget.RowTwoView;
import com.qihoo.video.widget.SubjectItemTableLayout;

import java.util.ArrayList;

public class SpecialAdpater extends BaseExpandableListAdapter implements HomeItemTableLayout.OnTableItemClickListener{

    private Context mContext;

    /**
     * Starts empty so all counts are zero before setData; setData keeps the caller's list itself
     * rather than a copy.
     */
    private  ArrayList<SubjectModel> mList = new ArrayList<SubjectModel>();

    /**
     * Child view type for horizontal-image topics, paired with RowTwoView in getChildView.
     */
    public final int TYPE_SHORT = 0;

    /**
     * Child view type for every other topic, paired with RowThreeView.
     */
    public final int TYPE_TALL = 1;

    public SpecialAdpater(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<SubjectModel> list) {
        // A null list is ignored, which keeps the current data and skips the redraw.
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    public ArrayList<SubjectModel> getData() {
        return mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each child is a whole row, an inner list of videos, so this counts rows, not videos.
        return mList.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever the data changes, so they are not reported
        // as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHodler groupViewHodler;
        // A recycled view without a holder tag is replaced by a fresh inflation instead of being
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            groupViewHodler = new GroupViewHodler();
            convertView = View.inflate(mContext, R.layout.special_group_title, null);
            groupViewHodler.imageView = ((ImageView) convertView.findViewById(R.id.special_title_imageview));
            groupViewHodler.textview = ((TextView) convertView.findViewById(R.id.special_title_textview));
            convertView.setTag(groupViewHodler);
        } else {
            groupViewHodler = (GroupViewHodler) convertView.getTag();
        }

        SubjectModel subjectModel = mList.get(groupPosition);
        // Color.parseColor throws IllegalArgumentException for a null or unknown colour string, so
        // both colour fields must hold valid colours.
        groupViewHodler.imageView.setBackgroundColor(Color.parseColor(subjectModel.iconColor));
        groupViewHodler.textview.setTextColor(Color.parseColor(subjectModel.nameColor));
        groupViewHodler.textview.setText(subjectModel.name);
        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return (mList.get(groupPosition).type == SubjectModel.Type.HORIZONTAL_IMAGE) ? TYPE_SHORT : TYPE_TALL;
    }

    @Override
    public int getChildTypeCount() {
        // Must match the two values getChildType returns, so the list keeps a separate recycle
        // pool for each row layout.
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SubjectItemTableLayout view = null;
        // Reuse depends on the view carrying a tag and on the list recycling by child type, so the
        // cast view matches this group's row layout.
        if (convertView != null && convertView.getTag() != null) {
            view = (SubjectItemTableLayout) convertView;
        } else {
            int type = getChildType(groupPosition, childPosition);
            if (type == TYPE_SHORT) {
                view = new RowTwoView(mContext);
            } else {
                view = new RowThreeView(mContext);
            }
            convertView = view;
        }

        ArrayList<ArrayList<HomeItemVideo>> list = mList.get(groupPosition).list;
        // The second argument is true only for the last row: with three rows, childPosition 2
        // gives 3 - 1 == 2.
        view.setContentData(list.get(childPosition), list.size() - 1 == childPosition);
        // Set on every bind, so reused rows also report their clicks to onClick.
        view.setOnItemClickListener(this);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; clicks reach the videos only through the row's item
        // listener.
        return false;
    }

    @Override
    public void onClick(int pos, HomeItemVideo video) {
        // TextUtils.isEmpty is also true for null, so a video without a uri does nothing.
        if (!TextUtils.isEmpty(video.uri)) {
            Uri uri = Uri.parse(video.uri);
            // appendQueryParameter keeps any existing query parameters and adds startfrom=inside
            // after them, encoding the value as needed.
            uri = uri.buildUpon().appendQueryParameter("startfrom","inside").build();
            StartActivityUriUtils.startActivityFormUri(mContext,new Intent(),uri);
        }
    }

    public static class GroupViewHodler {
        public ImageView imageView;
        public TextView textview;
    }
}
