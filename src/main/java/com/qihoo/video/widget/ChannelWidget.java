/*
 * Lists channels below a subscription header and opens a matching Activity when a channel is
 * tapped. OnReLoad, which also runs when the network reconnects, asks for the channel list if the
 * network is available and refreshes the header. At most one ChannelListRequest is pending at a
 * time. OnRecivedData replaces the adapter's contents on success, and shows the unreachable state
 * on an error code or an empty result. Live channels open LiveListActivity, and other channels
 * open ChannelTvActivity with the title, cid and filter as extras.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.LiveListActivity;
import com.qihoo.video.R;
import com.qihoo.video.adapter.ChannelListViewAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelListRequest;
import com.qihoo.video.model.ChannelList;
import com.qihoo.video.model.ChannelListItem;
import com.qihoo.video.utils.NetWorkState;

public class ChannelWidget extends ViewPagerWidget implements AdapterView.OnItemClickListener,
        AsyncRequest.OnRecivedDataListener {

    private ListView mListView = null;
    private Context mContext = null;
    private ChannelListViewAdapter adapter = null;
    private ChannelListRequest channelListRequest = null;
    private MySubscriptionView mSubscriptionView;

    public ChannelWidget(Context context) {
        this(context, null);
    }

    /**
     * The header is added before setAdapter, which older Android ListView versions require. No
     * data is loaded until OnReLoad.
     */
    public ChannelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.channel_list_widget, this);
        mListView = (ListView) findViewById(R.id.channel_list);

        mSubscriptionView = new MySubscriptionView(context);

        // 屏蔽listview滑动事件
        requestDisallowInterceptTouchEvent(true);

        mListView.addHeaderView(mSubscriptionView);

        adapter = new ChannelListViewAdapter(context);
        adapter.setListView(mListView);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows, so subtracting them gives the adapter index. A
        // tap on the header becomes negative and returns.
        position = position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mListView.getCount()) {
            return;
        }
        Object obj = adapter.getItem(position);

        // Only ChannelListItem entries launch anything.
        if (obj != null && (obj instanceof ChannelListItem)) {
            ChannelListItem item = (ChannelListItem) obj;
            if (item.isLive()) {
                Intent detailpageIntent = new Intent(mContext, LiveListActivity.class);
                mContext.startActivity(detailpageIntent);
            } else {
                Intent intent = new Intent(mContext, ChannelTvActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", item.title);
                bundle.putInt("cat", item.cid);
                bundle.putInt("filter", item.filter);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void OnRecivedData(AsyncRequest refrehableObject, Object obj) {
        // A null result, or one of another type, changes nothing except clearing the pending
        // request below.
        if (obj != null && (obj instanceof ChannelList)) {
            ChannelList channelList = (ChannelList) obj;
            if (channelList.errCode == 0) {
                adapter.reset();
                adapter.addItems(channelList.channelItems);
                // loadingFinished runs before the count check, so a successful but empty reply
                // ends in the unreachable state.
                loadingFinished();
                if (adapter.getCount() == 0) {
                    netWorkUnreachable();
                }
            } else {
                netWorkUnreachable();
            }
        }
        // Cleared after every reply so that requestChannelList can send again.
        channelListRequest = null;
    }


    @Override
    public void OnAddView() {
        if (mListView.getChildCount() == 0 && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnRemoveView() {
    }

    private void requestChannelList() {
        // When offline, the unreachable state is shown at once and no request is sent.
        if (NetWorkState.isNetworkAvailable(mContext)) {
            if (channelListRequest == null) {
                channelListRequest = new ChannelListRequest((Activity) mContext, null, null);
                channelListRequest.setOnRecivedDataListener(this);
                channelListRequest.executeOnPoolExecutor();
                // Loading is shown only when a request is actually sent; a call while one is
                // pending does nothing.
                startLoading();
            }
        } else {
            netWorkUnreachable();
        }
    }

    @Override
    public void OnReLoad() {
        // The header is refreshed even when no list request goes out.
        requestChannelList();
        mSubscriptionView.notifyDataChanged();
    }

    @Override
    public void onNetWorkContected() {
        OnReLoad();
    }

    @Override
    public void refresh() {
        // Only the subscription header is asked for new data; the channel list is not fetched
        // again.
        mSubscriptionView.requestNewData();
    }

    /**
     * Refreshes the subscription header alone and leaves the channel list as it is.
     */
    public void updateMyChannel() {
        mSubscriptionView.notifyDataChanged();
    }
}
