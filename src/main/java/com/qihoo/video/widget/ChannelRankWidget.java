/*
 * Shows a paged ranking list of videos for one category in a LoadMoreListView and opens a detail
 * page when an entry is tapped. setCatLog chooses the category. Then reload, or the list's
 * load-more callback, calls requestRankList, which runs at most one RankRequest at a time for the
 * current page. OnRecivedData adds the results, advances the page, shows or hides the load-more
 * footer and reports to the optional status listener. It then clears rankRequest so the next
 * request can start. Item taps map the video's cat value to a detail Activity.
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
import android.widget.LinearLayout;

import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.R;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.adapter.VideoRankAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.RankRequest;
import com.qihoo.video.model.MediavItem;
import com.qihoo.video.model.VideoInfo;
import com.qihoo.video.model.VideoInfos;
import com.qihoo.video.utils.MediavUtils;

public class ChannelRankWidget extends LinearLayout implements AsyncRequest.OnRecivedDataListener,
        AdapterView.OnItemClickListener {

    /**
     * The expected page size. A response with fewer items than this hides the load-more footer,
     * and a full response sets it to that response's length.
     */
    private int offset = 30;
    /**
     * The 1-based page to request next. It is reset to 1 by reload and advanced only after a
     * successful response.
     */
    private int page = 1;
    /**
     * The category id. It is 0 until setCatLog is called, and requestRankList sends nothing while
     * it is not positive.
     */
    private int catlog = 0;

    private Context mContext = null;
    private LoadMoreListView mListView = null;
    private RankRequest rankRequest = null;
    private VideoRankAdapter adapter = null;
    /**
     * Optional. It is told true after data arrives, or when reload finds data already loaded. It
     * is told false only when the first page fails.
     */
    private onNetWordStatusListener onNetWordStatusListener = null;

    public void setOnNetWordStatusListener(ChannelRankWidget.onNetWordStatusListener onNetWordStatusListener) {
        this.onNetWordStatusListener = onNetWordStatusListener;
    }

    public ChannelRankWidget(Context context) {
        this(context, null);
    }

    /**
     * Stores the category that later rank requests use. Call this before reload, since requests
     * are skipped while the category is 0.
     */
    public void setCatLog(int catlog) {
        this.catlog = catlog;
        MediavItem mediavItem = MediavUtils.getInstance().getRankConfig(catlog);
        if (mediavItem != null) {
            Boolean mIsNeedToAddAdsTheFirstTime = false;
            if (catlog == 2) {
                mIsNeedToAddAdsTheFirstTime = true;
            }
        }
    }

    public int getCatlog() {
        return this.catlog;
    }

    // 刷新
    public void reload() {
        // When the adapter already has items, nothing is fetched and the listener is told success.
        // Only an empty list restarts from page 1.
        if (adapter != null && adapter.getCount() > 0) {
            if (onNetWordStatusListener != null) {
                onNetWordStatusListener.onNetWordStatus(true);
            }
            return;
        }
        page = 1;
        requestRankList();
    }

    public void compensateAd() {
    }

    private void requestRankList() {
        // A non-null rankRequest means a request is still pending, so overlapping calls are
        // dropped. The context must be an Activity because of the cast.
        if (rankRequest == null && catlog > 0) {
            rankRequest = new RankRequest((Activity) mContext, null, null);
            rankRequest.setOnRecivedDataListener(this);
            // This call is asynchronous, and the reply comes back through OnRecivedData.
            rankRequest.executeOnPoolExecutor(catlog, page);
        }
    }

    /**
     * Inflates the layout into this view and wires up load-more, the adapter and item clicks. No
     * data is loaded until reload is called.
     */
    public ChannelRankWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.channel_rank_widget, this);
        mListView = (LoadMoreListView) findViewById(R.id.loadmorelistview);
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                int ret = mListView.loadMoreVisibility();
                // The next page is fetched only when loadMoreVisibility returns 0, after the
                // footer's status is set to 0.
                if (ret == 0) {
                    mListView.setLoadMoreStatus(0);
                    requestRankList();
                }

            }
        });

        adapter = new VideoRankAdapter(context);
        adapter.setListView(mListView);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void OnRecivedData(AsyncRequest refreshableObject, Object obj) {
        // A null result, or one that is not VideoInfos, is handled as error code 2.
        if (obj == null || (!(obj instanceof VideoInfos))) {
            setLoadMoreByerrorCode(2);
        } else {
            VideoInfos listItem = (VideoInfos) obj;
            if (listItem.errCode == 0) {
                // Example: with offset 30, a reply of 30 items keeps the footer visible and offset
                // stays 30. A reply of 12 hides the footer, marking the last page.
                if (listItem.videoInfos == null || listItem.videoInfos.length < offset) {
                    mListView.setLoadMoreVisibility(false);
                } else {
                    offset = listItem.videoInfos.length;
                    mListView.setLoadMoreVisibility(true);
                }
                adapter.addItems(listItem.videoInfos);
                adapter.setCategory(catlog);
                // page advances only on success, so a failed load-more asks for the same page
                // again.
                page++;
                if (onNetWordStatusListener != null) {
                    onNetWordStatusListener.onNetWordStatus(true);
                }
            } else {
                setLoadMoreByerrorCode(listItem.errCode);
            }
        }

        // Runs after success and failure alike. Clearing rankRequest afterwards lets
        // requestRankList send the next page or a retry.
        mListView.onLoadMoreComplete();
        rankRequest = null;
    }

    private void setLoadMoreByerrorCode(int errorcode) {
        // On the first page a failure hides the footer and reports false to the listener. On later
        // pages the footer stays visible and shows the error code.
        if (page == 1) {
            mListView.setLoadMoreVisibility(false);
            if (onNetWordStatusListener != null) {
                onNetWordStatusListener.onNetWordStatus(false);
            }
        } else {
            mListView.setLoadMoreStatus(errorcode);
            mListView.setLoadMoreVisibility(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View container, int position, long id) {
        // Entries that are not VideoInfo are ignored.
        if (!(adapter.getItem(position) instanceof VideoInfo)) {
            return;
        }
        VideoInfo videoInfo = (VideoInfo) adapter.getItem(position);

        if (videoInfo != null) {

            // Every detail page receives videoid, title and cat as extras.
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("videoid", videoInfo.videoId);
            b.putString("title", videoInfo.title);
            b.putByte("cat", videoInfo.cat);
            // Category 1 opens the movie page, 2 and 4 the TV page, 3 the variety page; any other
            // value opens nothing.
            switch (videoInfo.cat) {
                case 1:
                    intent.setClass(getContext(), MovieDetailActivity.class);
                    break;
                case 2:
                case 4:
                    intent.setClass(getContext(), TVDetailActivity.class);
                    break;
                case 3:
                    intent.setClass(getContext(), VarietyDetailActivity.class);
                    break;
                default:
                    return;
            }
            intent.putExtras(b);
            mContext.startActivity(intent);

        }

    }

    public void froceRefresh() {
        // Repaints only when the adapter holds data but the list currently shows no rows.
        if (mListView.getChildCount() == 0 && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public static interface onNetWordStatusListener {
        void onNetWordStatus(boolean status);
    }

    public void onDestory() {
    }

}
