/*
 * Shows a titled grid of channel links, three to a row, and opens a channel's URI when its cell is
 * tapped. setData keeps the list and pads the cell count up to a multiple of three. It then has
 * the base class's initItemView build the rows, which calls createItemView back once for each cell
 * index. Cells past the end of the list are blank and have no click listener. A tapped cell starts
 * an ACTION_VIEW intent for the channel's uri and logs a click event.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.Channel;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.util.ArrayList;

public class ChannelBottomTabView extends ChannelTabView implements View.OnClickListener {

    /**
     * Set only by setData with a non-empty list and held by reference, not copied. createItemView
     * and onClick both index into it.
     */
    private ArrayList<Channel> mChannelList;
    private static final int NUM_COLUMNS = 3;

    public ChannelBottomTabView(Context context) {
        super(context);
        initView();
    }

    public ChannelBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setButtonVisibility(View.GONE);
        setTitleText(mContext.getString(R.string.channel_widget_title));
    }

    /**
     * Null or empty input returns before anything changes, so the grid built earlier stays as it
     * was.
     */
    public void setData(ArrayList<Channel> channelList) {
        if (null == channelList || channelList.size() <= 0)
            return;

        mChannelList = channelList;
        int count = channelList.size();

        // 调整数目, 以满足每行显示的列数
        int del = count % NUM_COLUMNS;
        // Example: 7 channels give del 1, so count becomes 9 and two blank cells fill out the
        // third row. 6 channels give del 0, and count stays 6.
        if (del > 0) {
            count = count + (NUM_COLUMNS - del);
        }

        initItemView(count, NUM_COLUMNS);
    }

    @Override
    protected View createItemView(int index, ViewGroup parent) {
        // The view is inflated with the row as parent but not attached. This gives it
        // LinearLayout.LayoutParams, which the base class's setLayoutParams casts and needs.
        View v = LayoutInflater.from(mContext).inflate(R.layout.channel_item_tv, parent, false);
        TextView text = (TextView) v.findViewById(R.id.tv_text);

        // set params
        setLayoutParams(v);

        // bottom channel don't add right line
        final int position = index + 1;
        // position is 1-based. With three columns, cells at positions 1 and 2 of each row get the
        // right-hand separator, and position 3 gets none.
        if (position % NUM_COLUMNS != 0) {
            Drawable d = getResources().getDrawable(R.drawable.channel_separator);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable's own size
            // is used.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, d, null);
        }

        int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.channel_item_text_padding_left);
        text.setPadding(paddingLeft, 0, 0, 0);

        // 只有有数据的view才设置点击事件
        if (index < mChannelList.size()) {
            Channel channel = mChannelList.get(index);
            text.setText(channel.title);
            // 添加Item
            v.setTag(index);
            v.setOnClickListener(this);
        } else {
            text.setText("");
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // A view without a tag returns early. The index is checked against the current list size
        // before the lookup.
        Integer position = (Integer) v.getTag();
        if (null == position)
            return;

        if (null != mChannelList && position < mChannelList.size()) {
            Channel clicked = mChannelList.get(position);

            // The channel's uri string is parsed and passed, together with a bare ACTION_VIEW
            // intent, to StartActivityUriUtils.startActivityFormUri.
            Uri uri = Uri.parse(clicked.uri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
            
            // The event is logged after the launch call, with page channels_widget, the channel
            // title as type, and the channel's uri.
            ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
            actionMarkerInfoMap.addPage("channels_widget");
            actionMarkerInfoMap.addType(clicked.title);
            actionMarkerInfoMap.addUrl(clicked.uri);
            ActionMarkerManager.onEvent(mContext, "channel_bottom_tab_click", actionMarkerInfoMap);

        }
    }
}
