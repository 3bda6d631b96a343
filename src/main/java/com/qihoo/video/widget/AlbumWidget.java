/*
 * Paged album list for a view-pager page. Scrolling to the load-more footer calls
 * loadRequestAlbum, which starts one AlbumListRequest at a time for the next page. OnRecivedData
 * then appends the items, advances the offset and decides whether the footer stays. Errors before
 * any item has loaded show the unreachable state; later errors show in the footer. Item taps open
 * either a URI through StatisticActivity or the album detail screen.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.AlbumDetailActivity;
import com.qihoo.video.StatisticActivity;
import com.qihoo.video.adapter.AlbumListViewAdapter;
import com.qihoo.video.httpservices.AlbumListRequest;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.model.AlbumList;
import com.qihoo.video.model.AlbumListItem;
import com.qihoo.video.utils.NetWorkState;

public class AlbumWidget extends ViewPagerWidget implements AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener {

	/**
	 * Number of items loaded so far, used as the start offset of the next request.
	 */
	private int index = 0;

	/**
	 * Page size; a reply shorter than this means there is nothing more to load.
	 */
	private final int offset = 10;

	private Context mContext = null;

	private LoadMoreListView mListView = null;

	private AlbumListRequest albumListRequest = null;

	private AlbumListViewAdapter adapter = null;

	public AlbumWidget(Context context) {
		this(context, null);
	}

	public AlbumWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.home_album_widget, this);
		mListView = (LoadMoreListView) findViewById(R.id.home_album_listview);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Loads only while the footer is visible, which it is not once a short page has
				// arrived.
				int ret = mListView.loadMoreVisibility();
				if (ret == LoadMoreListView.VISIBLE) {// 处于可见
					mListView.setLoadMoreStatus(0);
					loadRequestAlbum();
				}
			}
		});
		adapter = new AlbumListViewAdapter(context);
		adapter.setListView(mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private void loadRequestAlbum() {

		if (NetWorkState.isNetworkAvailable(mContext)) {
			// A non-null request is still in flight, so further scrolls are ignored until
			// OnRecivedData clears it.
			if (albumListRequest == null) {
				// The context must be an Activity here.
				albumListRequest = new AlbumListRequest((Activity) mContext, null, null);
				albumListRequest.setOnRecivedDataListener(this);
				albumListRequest.executeOnPoolExecutor(index, offset);
			}

		} else {
			setLoadMoreByerrorCode(2);
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest mRequest, Object result) {
		if (null != result && result instanceof AlbumList) {
			AlbumList list = (AlbumList) result;
			if (null != list && list.errCode == 0) {

				// For example, index 20 and a reply of 7 items give index 27 and hide the footer;
				// a reply of 10 items would keep it.
				index += list.items.length;
				if (list.items.length < offset) {
					mListView.setLoadMoreVisibility(false);
				} else {
					mListView.setLoadMoreVisibility(true);
				}

				if (adapter != null) {
					adapter.addItems(list.items);
				}
				loadingFinished();
				if ((adapter != null) && (adapter.getCount() == 0)) {
					netWorkUnreachable();
				}

			} else
				// 相应数据 但返回出错
				setLoadMoreByerrorCode(list.errCode);
		} else
			// 网络出错
			setLoadMoreByerrorCode(2);

		mListView.onLoadMoreComplete();

		albumListRequest = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, indexes the adapter, and ids outside its range are
		// ignored.
		if (adapter == null || id >= adapter.getCount() || id <= -1)
			return;
		AlbumListItem info = (AlbumListItem) adapter.getItem((int) id);
		if (info != null) {
			if (!TextUtils.isEmpty(info.uri)) {
				if (mContext instanceof StatisticActivity) {
                    ((StatisticActivity) mContext).startActivity(info.uri, true);
                }
			} else {
				AlbumDetailActivity.startAlbumDetailActivity(mContext, info.topicid, info.title);
			}
		}
	}

	private void setLoadMoreByerrorCode(int errorcode) {
		// Nothing loaded yet, so the whole widget shows the unreachable state instead of an error
		// in the footer.
		if (index == 0) {
			mListView.setLoadMoreVisibility(false);
			netWorkUnreachable();
		} else {
			mListView.setLoadMoreStatus(errorcode);
			mListView.setLoadMoreVisibility(true);
		}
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

	@Override
	public void refresh() {

	}

	@Override
	public void OnReLoad() {
		// Resets paging so the next request asks for the first page.
		index = 0;
		startLoading();
		loadRequestAlbum();
	}

	@Override
	public void onNetWorkContected() {
		OnReLoad();
	}
}
