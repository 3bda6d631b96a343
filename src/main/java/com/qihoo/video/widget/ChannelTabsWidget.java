/*
 * Shows channel categories in a grid filled from a ChannelCategoryRequest and opens a category's
 * URI when a cell is tapped. init shows the loading state but sends no request. OnReLoad, which
 * also runs when the network reconnects, shows loading and starts the request, with at most one
 * pending at a time. OnRecivedData fills the adapter and ends loading when a non-empty list
 * arrives, and otherwise shows the unreachable state. It then clears mRequest so another load can
 * begin.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qihoo.video.R;
import com.qihoo.video.adapter.ChannelTabsAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelCategoryRequest;
import com.qihoo.video.model.Channel;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.util.ArrayList;

public class ChannelTabsWidget extends ViewPagerWidget implements AsyncRequest.OnRecivedDataListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    public static final int COUNT = 4; // 顶部分类的列数
    private GridView mGridView;
    private ChannelTabsAdapter mAdapter;
    private ChannelCategoryRequest mRequest;

    public ChannelTabsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelTabsWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        inflate(mContext, R.layout.channel_tabs_widget, this);

        mGridView = (GridView) findViewById(R.id.channel_tabs_grid);
        mAdapter = new ChannelTabsAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // Only the loading state is shown here; data arrives after OnReLoad.
        startLoading();
    }

    private void requestData() {
        // No new request is sent while one is pending. The context must be an Activity for the
        // cast.
        if (mRequest == null) {
            mRequest = new ChannelCategoryRequest((Activity) mContext, null, null);
            mRequest.setOnRecivedDataListener(this);
            mRequest.executeOnPoolExecutor();
        }
    }

    @Override
    public void OnAddView() {
        // Repaints only when the adapter holds data but the grid has no child views.
        if (mGridView.getChildCount() == 0 && mAdapter.getCount() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnRemoveView() {
    }

    @Override
    public void onNetWorkContected() {
        OnReLoad();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void OnReLoad() {
        startLoading();
        requestData();
    }

    @Override
    public void OnRecivedData(AsyncRequest absRequest, Object caller) {
        // A null result, a result that is not a list, or an empty list all show the unreachable
        // state.
        if (caller != null && caller instanceof ArrayList<?> && ((ArrayList<?>) caller).size() > 0) {
            @SuppressWarnings("unchecked")
            ArrayList<Channel> list = (ArrayList<Channel>) caller;

            mAdapter.setData(list);

            loadingFinished();
        } else {
            netWorkUnreachable();
        }

        mRequest = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond the adapter's current data are ignored.
        if (position < mAdapter.getData().size()) {
            // The uri string is parsed and passed, together with a bare ACTION_VIEW intent, to
            // StartActivityUriUtils.startActivityFormUri.
            Uri uri = Uri.parse(mAdapter.getData().get(position).uri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
        }
    }

}
