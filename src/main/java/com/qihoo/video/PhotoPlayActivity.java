/*
 * Shows a paged list of photo-play items, fetching pages of 30 with PhotoPlayListRequest and
 * appending them to a PhotoPlayAdapter behind a LoadMoreListView. Only one request runs at a time:
 * photoPlayListRequest is set when a fetch starts and cleared in OnRecivedData, and loadRequest
 * does nothing while it is set. Errors cover the whole page while nothing is shown, otherwise only
 * the load-more footer.
 */
package com.qihoo.video;

import android.os.Bundle;

import com.qihoo.video.adapter.PhotoPlayAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.PhotoPlayListRequest;
import com.qihoo.video.model.PhotoPlayList;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LoadMoreListView;

/**
 * 小剧场
 */
public class PhotoPlayActivity extends NetWokUnReachableActivity implements AsyncRequest.OnRecivedDataListener {

	private static final int PAGE_COUNT = 30;

	private LoadMoreListView mListView = null;

	private PhotoPlayListRequest photoPlayListRequest = null;

	private PhotoPlayAdapter adapter = null;

	/**
	 * Paging cursor sent with each request: 0 for the first page, otherwise the timestamp of the
	 * last item received, not an item count.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_play_list);
		initView();
		loadRequest(true);
	}

	private void initView() {
		mListView = (LoadMoreListView) this.findViewById(R.id.listview);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				int ret = mListView.loadMoreVisibility();
				// Only when loadMoreVisibility returns 0 is the footer reset and the next page
				// requested.
				if (ret == 0) {
					mListView.setLoadMoreStatus(0);
					loadRequest(false);
				}
			}
		});
		adapter = new PhotoPlayAdapter(this);
		adapter.setListView(mListView);
		mListView.setAdapter(adapter);
		setTitle(R.string.photo_play_title);
	}

	private void loadRequest(boolean isInit) {
		if (NetWorkState.isNetworkAvailable(this)) {
			if (photoPlayListRequest == null) {
				if (isInit) {
					start = 0;
				}
				// The loading view appears only for a first page over an empty list, so a refresh
				// keeps the shown items visible.
				if (start == 0 && adapter != null && adapter.getCount() == 0) {
					startLoading();
				}
				photoPlayListRequest = new PhotoPlayListRequest(this, null, null);
				photoPlayListRequest.setOnRecivedDataListener(this);
				photoPlayListRequest.executeOnPoolExecutor(start, PAGE_COUNT);
			}
		} else {
			setLoadMoreByerrorCode(2);
		}
	}

	public void OnRecivedData(AsyncRequest request, Object data) {
		loadingFinished();
		if (data != null && data instanceof PhotoPlayList) {
			PhotoPlayList list = (PhotoPlayList) data;
			if (list != null && list.errCode == 0) {
				if (list.items != null && list.items.length != 0) {
					mListView.setLoadMoreVisibility(true);
				} else {
					mListView.setLoadMoreVisibility(false);
				}
				if (adapter != null) {
					// Old items are dropped only when a first-page response carries items; an
					// empty refresh keeps what was shown.
					if (start == 0 && list.items != null && list.items.length > 0) {
						adapter.reset();
					}
					if (list.items != null && list.items.length > 0) {
						adapter.addItems(list.items);
						start = list.items[list.items.length - 1].timestamp;
					}
				}

				if (adapter != null && adapter.getCount() == 0) {
					setLoadMoreByerrorCode(list.errCode);
				}
			} else {
				setLoadMoreByerrorCode(list.errCode);
			}
		} else {
			setLoadMoreByerrorCode(2);
		}
		mListView.onLoadMoreComplete();
		// Cleared on every response path, so loadRequest can start the next fetch.
		photoPlayListRequest = null;
	}

	private void setLoadMoreByerrorCode(int errorcode) {
		if (start == 0 || adapter.getCount() == 0) {// 如果是第一页，需要显示页面错误
			mListView.setLoadMoreVisibility(false);
			netWorkUnreachable();
		} else {// 加载更多时，错误只显示在更多位置
			mListView.setLoadMoreStatus(errorcode);
			mListView.setLoadMoreVisibility(true);
		}
	}

	@Override
	public void OnReLoad() {
		loadRequest(true);
	}

}
