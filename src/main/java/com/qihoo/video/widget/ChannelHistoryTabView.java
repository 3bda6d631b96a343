/*
 * Shows a fixed grid of six cells, three per row, listing recently viewed channels as
 * "channel--category", and reopens a channel when its cell is tapped. setData skips the rebuild
 * when the new list matches the held one position by position. Otherwise it copies the list under
 * a lock on the caller's list and has the base class build six cells through createItemView.
 * Entries beyond the sixth are not shown, and cells without an entry stay blank and cannot be
 * clicked. A tap passes the entry stored in the cell's tag to
 * ChannelTvActivity.startChannelActivity and logs a click event.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.R;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.ChannelHistoryInfo;

import java.util.ArrayList;

public class ChannelHistoryTabView extends ChannelTabView implements View.OnClickListener {

    /**
     * A private copy built by initHistoryList, and the list that isSame compares against. It is
     * null until the first setData call with a non-null list.
     */
    private ArrayList<ChannelHistoryInfo> mHistoryList;
    private static final int NUM_COLUMNS = 3;
    /**
     * The grid always has this many cells, two rows of three, however long the history is.
     */
    private static final int COUNTS = 6;

    public ChannelHistoryTabView(Context context) {
        super(context);
        initView();
    }

    public ChannelHistoryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setButtonVisibility(View.GONE);
        setTitleText(mContext.getString(R.string.channel_history_title));
    }

    /**
     * Null input is ignored and leaves the current grid in place.
     */
    public void setData(ArrayList<ChannelHistoryInfo> historyList) {
        if (null == historyList)
            return;

        // 如果数据完全相同，则直接返回
        if (isSame(historyList)) {
            return;
        }

        mHistoryList = initHistoryList(historyList);

        initItemView(COUNTS, NUM_COLUMNS);
    }

    @Override
    protected View createItemView(int index, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.channel_item_tv, parent, false);

        // set params
        setLayoutParams(v);

        TextView text = (TextView) v.findViewById(R.id.tv_text);

        final int position = index + 1;
        // position is 1-based, so only the third cell of each row has no right-hand separator.
        if (position % NUM_COLUMNS != 0) {
            Drawable d = getResources().getDrawable(R.drawable.channel_separator);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, d, null);
        }

        // 只有有数据的view才设置点击事件
        if (index < mHistoryList.size()) {
            ChannelHistoryInfo info = mHistoryList.get(index);
            text.setText(info.channelName + "--" + info.catName);

            // 添加Item
            v.setTag(info);
            v.setOnClickListener(this);
        } else {
            text.setText("");
        }

        return v;
    }

    @Override
    public void onClick(View v) {

        // Only cells that hold an entry get this listener, and those always have the entry as
        // their tag.
        ChannelHistoryInfo info = (ChannelHistoryInfo) v.getTag();
        // 启动频道Activity
        ChannelTvActivity.startChannelActivity(mContext, 0, info);

        
        ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
        actionMarkerInfoMap.addPage("channels_widget");
        actionMarkerInfoMap.addChannelBType(info.channelName);
        actionMarkerInfoMap.addChannelSType(info.catName);
        ActionMarkerManager.onEvent(mContext, "channel_history_tab_click", actionMarkerInfoMap);

    }

    /**
     * Returns false when nothing is held yet or the sizes differ, and true for two empty lists.
     * Otherwise it compares the entries at the same index with ChannelHistoryInfo.equals and stops
     * at the first mismatch.
     */
    private boolean isSame(ArrayList<ChannelHistoryInfo> historyList) {
        if (mHistoryList == null || mHistoryList.size() != historyList.size()) {
            return false;
        }

        if (mHistoryList.size() == 0)
            return true;

        boolean status = true;
        for (int i = 0; i < mHistoryList.size(); i++) {
            if (!mHistoryList.get(i).equals(historyList.get(i))) {
                status = false;
                break;
            }
        }

        return status;
    }

    /**
     * Copies the entries into a new list while holding the caller's list as the monitor. A writer
     * that synchronizes on that same list therefore cannot change it mid-copy. Null input gives an
     * empty list.
     */
    private ArrayList<ChannelHistoryInfo> initHistoryList(ArrayList<ChannelHistoryInfo> history) {
        ArrayList<ChannelHistoryInfo> list = new ArrayList<ChannelHistoryInfo>();
        if (history != null) {
            synchronized (history) {

                for (ChannelHistoryInfo h : history) {
                    list.add(h);
                }
            }
        }
        return list;
    }
}
