/*
 * List adapter that holds one optional DetailInfo. It shows nothing until setDetailInfo supplies a
 * value, then shows a single summary row.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.widget.VideoSummaryWidget;

/**
 * The detail page's summary tab: a single row, a VideoSummaryWidget showing the DetailInfo.
 */
public class VideoSummaryAdapter extends BaseAdapter {
    private Context mContext;
    private DetailInfo mDetailInfo = null;

    public VideoSummaryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Notifies the list so the row appears, refreshes or disappears right away.
     */
    public void setDetailInfo(DetailInfo detailInfo) {
        mDetailInfo = detailInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Passing null to setDetailInfo hides the row.
        return mDetailInfo == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // The position is ignored because there is at most one row.
        return mDetailInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled summary widget is reused. Any other recycled view is replaced by a new
        // widget.
        VideoSummaryWidget summary = convertView instanceof VideoSummaryWidget
                ? (VideoSummaryWidget) convertView : new VideoSummaryWidget(mContext);
        summary.setSummary(mDetailInfo);
        return summary;
    }
}
