/*
 * Extends ListView with a footer row that starts paging when the list reaches its end or the
 * footer is tapped. The view registers itself as its own scroll listener and forwards events to
 * any listener a caller sets. When the last row comes into view and no load is running, onLoadMore
 * shows a spinner, sets mIsLoadingMore and calls the OnLoadMoreListener. Callers must call
 * onLoadMoreComplete after each load, and use setLoadMoreVisibility and setLoadMoreStatus to show
 * or hide the footer and choose its label and spinner.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Set by onLoadMore and cleared only by onLoadMoreComplete. While it is true, scrolling and
	 * footer taps request nothing.
	 */
	protected boolean mIsLoadingMore = false;
	protected LayoutInflater mInflater;
	protected ProgressBar mProgressBarLoadMore;
	protected RelativeLayout mFooterView;
	protected TextView mLabLoadMore;
	private int mCurrentScrollState;

	private Context mContext = null;
	// -2: default, 0: loading, 1: no more data, other: load failed
	protected int networkStatus = -2;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/*
	 * The xml resource ID for the footer view.
	 */
	protected int getFootViewResId() {
		// An overriding layout must contain a TextView listview_foot_more and a ProgressBar
		// listview_foot_progress, because init casts both.
		return R.layout.listview_foot_layout;
	}

	protected void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFooterView = (RelativeLayout) mInflater.inflate(getFootViewResId(),
				this, false);
		mLabLoadMore = (TextView) mFooterView
				.findViewById(R.id.listview_foot_more);
		mProgressBarLoadMore = (ProgressBar) mFooterView
				.findViewById(R.id.listview_foot_progress);
		// The footer is added at construction, so even an empty list shows it until
		// setLoadMoreVisibility(false).
		addFooterView(mFooterView);

		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsLoadingMore) {
					onLoadMore();
				}
			}
		});

		// Uses super because this class's own override only stores caller listeners and never
		// registers them.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is kept for forwarding; this view remains the registered scroll
		// listener.
		mOnScrollListener = l;
	}

	/*
	 * Define the listener that is invoked when more items should be loaded
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/*
	 * AbsListView.OnScrollListener.onScroll implementation
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When the only rows are footers, there is no data, so nothing is forwarded or loaded.
		if (totalItemCount == this.getFooterViewsCount()) {
			return;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		if (mOnLoadMoreListener != null) {
			// When every row fits on screen, the spinner is hidden.
			if (visibleItemCount == totalItemCount) {
				// 数据没超出一屏不用显示loading框
				mProgressBarLoadMore.setVisibility(View.GONE);
			}

			// Example: first 10, visible 8, total 18; 18 >= 18 triggers a load. The total includes
			// the footer, so showing the footer counts as reaching the end.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

			if (!mIsLoadingMore && loadMore) {
				onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/*
	 * Invoked when the end of the list has been reached
	 */
	public void onLoadMore() {

		// A hidden footer means no more pages. No spinner is shown, no flag is set and no callback
		// is made.
		if (mFooterView.getVisibility() != View.VISIBLE) {
			return;
		}
		// 显示转圈
		mProgressBarLoadMore.setVisibility(View.VISIBLE);

		mIsLoadingMore = true;
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	/*
	 * Define the OnLoadMoreListener interface
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * 显示/隐藏加载更多view
	 * 
	 * @param visibility
	 */
	public void setLoadMoreVisibility(boolean visibility) {
		if (mFooterView == null) {
			mFooterView = (RelativeLayout) mInflater.inflate(
					getFootViewResId(), this, false);
		}
		if (visibility) { // 显示
			// getFooterViewsCount counts every footer, so the footer is re-added only when the
			// list has none at all.
			if (getFooterViewsCount() == 0) {
				addFooterView(mFooterView);
			}
			mFooterView.setVisibility(View.VISIBLE);
			mLabLoadMore.setVisibility(View.VISIBLE);
			// The spinner shows only for status 0 (loading).
			if (networkStatus != 0) {
				mProgressBarLoadMore.setVisibility(View.GONE);
			} else {
				mProgressBarLoadMore.setVisibility(View.VISIBLE);
			}
		} else {
			mFooterView.setVisibility(View.GONE);
			mLabLoadMore.setVisibility(View.GONE);
			mProgressBarLoadMore.setVisibility(View.GONE);
			if (getFooterViewsCount() > 0) {
				removeFooterView(mFooterView);
			}
		}
	}

	public int loadMoreVisibility() {
		// Returns View.VISIBLE, INVISIBLE or GONE, which callers compare against the View
		// constants.
		return mFooterView.getVisibility();
	}

	public void setLoadMoreStatus(int status) {
		networkStatus = status;
		// The spinner is hidden first and turned back on only for status 0.
		mProgressBarLoadMore.setVisibility(View.GONE);
		if (status == 1) {
			mLabLoadMore.setText(mContext.getResources().getString(
					R.string.load_nomore));
		} else if (status == 0) {
			mLabLoadMore.setText(mContext.getResources().getString(
					R.string.loadmore));
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
		} else {
			mLabLoadMore.setText(mContext.getResources().getString(
					R.string.loadfail));
		}
	}

}
