/*
 * Narrows XListView to a list that only refreshes. Both constructors turn load-more off.
 * setOnRefreshListener adapts the one-method listener to IXListViewListener with an empty
 * onLoadMore, and onRefreshComplete closes the header through stopRefresh.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh list without load-more, built on XListView.
 */
public class PullToRefreshListView extends XListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        // With this off, releasing at the end of the list never shows the footer spinner or calls
        // onLoadMore.
        setPullLoadEnable(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnable(false);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // This replaces any listener set earlier through setXListViewListener, and the reverse is
        // also true.
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    public void onRefreshComplete() {
        stopRefresh();
    }

    /** Height of the refresh header now showing above the first row. */
    public int getTopViewHeight() {
        return getHeaderVisibleHeight();
    }
}
