/*
 * A LinearLayout that shows one channel tab's video list, fetched from ChannelDataRequest in pages
 * of count items and appended to a TvListViewAdapter inside a LoadMoreListView. setCatAndTid must
 * run before excuteQuery, because excuteQuery unboxes withcat into cat and uses tid. The load-more
 * callback starts the next page. OnRecivedData advances index, appends the items and sets the
 * footer's visibility or error status. Taps open a URI through the hosting ChannelTvActivity or a
 * detail activity chosen by the item's category, and scroll events go to an optional outside
 * listener.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.R;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.adapter.TvListViewAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelDataRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.ChannelTab;
import com.qihoo.video.model.TvItemInfo;
import com.qihoo.video.model.TvItemsInfo;

import java.util.HashMap;

public class TVListWidget extends LinearLayout implements AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener,IListView, AbsListView.OnScrollListener {
	/**
	 * Both stay null until setCatAndTid. isEmpty treats "both null" as "not yet configured" rather
	 * than "empty".
	 */
	private Integer tid = null;
	private Integer withcat = null;
	/**
	 * The category used for the current request and sent to the adapter and detail pages.
	 * excuteQuery overwrites it from withcat on each request.
	 */
	private int cat = 2;
	/**
	 * The offset of the next page. It grows by count after each successful response, whatever the
	 * actual number of items returned.
	 */
	private int index = 0;
	private final int count = 20;

	private Context mContext = null;

	private LoadMoreListView mListView = null;
	private TvListViewAdapter adapter = null;
	private ChannelDataRequest request = null;

	/**
	 * Records the requested category under key "c" on each query.
	 */
	private HashMap<String, String> query;
	/**
	 * 专辑ID
	 */
	public static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";
	/**
	 * 专辑名称
	 */
	public static final String KEY_ALBUM_NAME = "KEY_ALBUM_NAME";

	public static final String KEY_ALBUM_POSTER = "KEY_ALBUM_POSTER";

	/**
	 * Set when a request starts and cleared when any response arrives, so isEmpty does not report
	 * an empty list while the first page is loading.
	 */
	private boolean isLoading = false;
	private ChannelTab tab;
	private String catName;

	private OnTvListOnScrollListener mOnTvListOnScrollListener;

	public TVListWidget(Context context) {
		this(context,null);
	}

	public TVListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_video_tv_listview, this);
		this.mListView = (LoadMoreListView) view.findViewById(R.id.tvList);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// A status of 0 from loadMoreVisibility is the only case that marks the footer as
				// loading and fetches the next page.
				int ret = mListView.loadMoreVisibility();
				if(ret == 0){
					mListView.setLoadMoreStatus(0);
					excuteQuery(null, null);
				}
			}
		});
		adapter = new TvListViewAdapter(context);
		adapter.setListView(mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		query = new HashMap<String, String>();
		mListView.setOnScrollListener(this);
	}
	
	/**
	 * The cast needs the widget's context to be an Activity. The two strings go only to
	 * ChannelDataRequest.
	 */
	public void excuteQuery(String tipsTitle, String tips) {
		// A request that is still in flight blocks a new one. OnRecivedData clears it when the
		// response arrives.
		if (request == null) {
			request = new ChannelDataRequest((Activity) mContext, tipsTitle, tips);
			request.setOnRecivedDataListener(this);
			query.put("c", withcat + "");
			cat = withcat;
			request.executeOnPoolExecutor(cat, tid,  index, count);
			isLoading = true;
		}
	}
	
	/**
	 * True only when the widget is configured, no items are held and no request is pending.
	 */
	public boolean isEmpty(){
		if(adapter.getCount()==0 && (tid != null || withcat != null)&& !isLoading){
			return true;
		}else{
			return false;
		}
	}
	
	public void setSmallVideoWidget(SmallVideoWidget widget){
		if (adapter != null) {
			adapter.setSmallVideoWidget(widget);
		}
	}

	public void compensateAdd(){}

	@Override
	public void OnRecivedData(AsyncRequest request, Object value) {
		isLoading = false;
		if(value != null){
			if (value instanceof TvItemsInfo) {
				TvItemsInfo tii = (TvItemsInfo) value;
				if ((tii.errCode == 0) && (((TvItemsInfo) value).videoInfos != null)) {
					TvItemInfo[] itemInfos = (((TvItemsInfo) value).videoInfos);
					index += count;
					adapter.setCid(cat);
					adapter.addItems(itemInfos);
					// With total 45 and count 20, index moves 20, 40, 60. The footer hides after
					// the third page, when 60 >= 45.
					if (index >= tii.total) {
						mListView.setLoadMoreVisibility(false);
					} else if (tii.videoInfos.length == 0) {
						excuteQuery(null, null);
					} else {
						mListView.setLoadMoreVisibility(true);
					}
				} else {
					setLoadMoreByerrorCode(((TvItemsInfo) value).errCode);
				}
			}else{
				// A value that is not a TvItemsInfo is reported with error status 2.
				setLoadMoreByerrorCode(2);
			}
			mListView.onLoadMoreComplete();
		}
		this.request = null;
	}
	
	/***
	 * 通过错误码设置当前加载更多状态
	 * @param errorcode
	 */
	private void setLoadMoreByerrorCode(int errorcode ){
		// With no page loaded yet there is nothing to retry beneath, so the footer is hidden
		// rather than showing the error.
		if(index == 0){
			mListView.setLoadMoreVisibility(false);
		}else{
			mListView.setLoadMoreStatus(errorcode); 
			mListView.setLoadMoreVisibility(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the adapter index.
		Object object = adapter.getItem((int) id);
		if (object != null && object instanceof TvItemInfo) {
			TvItemInfo info  = (TvItemInfo) adapter.getItem((int) id);
			if(info == null) return ;
			String uri = info.getUri();
			// A non-empty URI takes precedence and is handed to the hosting ChannelTvActivity. A
			// failure is logged and shown as a toast.
			if(!TextUtils.isEmpty(uri)){
				try{
					((ChannelTvActivity)mContext).startActivity(info.getUri(), true);
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(mContext, R.string.vod_detail_slug_url_error, Toast.LENGTH_LONG).show();
				}
			}else{
				int render = info.getRender();
				// Only render type 1 opens a native detail page. Other render values do nothing.
				if(render == 1){
					Intent detailpageIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("videoid", info.id);
					bundle.putByte("cat", (byte) info.cat);
					// For categories other than 1 to 4 no target class is set, so nothing is
					// opened.
					switch (info.cat) {
					case 1:
						detailpageIntent.setClass(mContext, MovieDetailActivity.class);
						break;
					case 2:
						detailpageIntent.setClass(mContext, TVDetailActivity.class);
						break;
					case 3:
						detailpageIntent.setClass(mContext, VarietyDetailActivity.class);
						break;
					case 4:
						detailpageIntent.setClass(mContext, TVDetailActivity.class);
						break;
					default:
						return;
					}
					bundle.putString("title", info.getTitle());
					// cid is the widget's current category, which can differ from the item's own
					// cat.
					bundle.putString("cid", String.valueOf(cat));
					bundle.putString("from", "channel");
					detailpageIntent.putExtras(bundle);
					mContext.startActivity(detailpageIntent);

					// The click is logged only when a tab is set and the item's category is
					// non-zero. The item's URI is preferred over its ref URL.
					if (tab != null && info.cat != 0) {
						ActionMarkerInfoMap map = new ActionMarkerInfoMap();
						map.addPage("channel_page");
						map.addChannelBType(catName);
						map.addChannelSType(tab.title);
						map.addTitle(info.getTitle());
						map.addUrl(info.getUri() != null ? info.getUri() : info.getRefUrl());
						ActionMarkerManager.onEvent(mContext, "channel_page_content_click", map);
					}
				}
			}
		} else {
			return;
		}

	}
	
	/**
	 * Returns null until the list exists. Pair it with onRestoreState to keep the scroll position.
	 */
	public Parcelable onSaveState() {
		Parcelable result = null;
		if (mListView != null) {
			result = mListView.onSaveInstanceState();
		}
		return result;
	}

	public void onRestoreState(Parcelable state) {
		if (mListView != null) {
			mListView.onRestoreInstanceState(state);
		}
	}

	/**
	 * This refreshes the existing rows from the adapter's current data without fetching anything.
	 */
	public void invalidateViews() {
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			if (adapter != null && adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * info must be non-null, since its tid and title are read. index is not reset, so calling this
	 * again continues paging from the current offset.
	 */
	public void setCatAndTid(int cat, String catName,ChannelTab info, Boolean mIsVerticalAd, Boolean isNeedToAddAdsTheFirstTime) {
		this.withcat = cat;
		this.cat = withcat;
		this.catName = catName;
		tab = info;
		this.tid = info.tid;
		if(adapter != null){
			adapter.setCatName(catName);
			adapter.setsType(info.title);
		}
	}

	public void onDestory() {
	}

	public void onPause() {
		if (adapter != null) {
			adapter.onPause();
		}
	}

	public void stopSmallVideoWidget() {
		if (adapter != null) {
			adapter.stopSmallVideoWidget();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mOnTvListOnScrollListener != null){
			mOnTvListOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,this);
		}
	}
	
	public void setOnTvListOnScrollListener(OnTvListOnScrollListener onTvListOnScrollListener){
		mOnTvListOnScrollListener = onTvListOnScrollListener;
	}
	
	public TvListViewAdapter getAdapter(){
		return adapter;
	}
	
	
	/**
	 * The callback used by onScroll to pass scroll positions together with the originating widget.
	 */
	public interface OnTvListOnScrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount,TVListWidget tvListWidget);
	}
}
