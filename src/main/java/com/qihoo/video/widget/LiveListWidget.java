/*
 * Pages a list of live TV stations from the network into a load-more list and opens a detail page
 * when a station is tapped. excuteQuery requests a page at the running offset start. The reply
 * arrives in OnRecivedData, which parses the stations, appends them, advances start and decides
 * whether the load-more footer stays. Reaching the footer calls excuteQuery again. destroy
 * detaches the pending request's callback. Check toggles on a row go to an outside listener if one
 * is set; otherwise the station is added to or removed from saved channels through TVManager.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.qihoo.video.LiveDetailPageActivity;
import com.qihoo.video.adapter.LiveListViewAdapter;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.LiveStationListRequest;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.user.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListWidget extends LinearLayout implements AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener, IListView, CompoundButton.OnCheckedChangeListener {

	/**
	 * Sent with start on every request.
	 */
	public int tid;
	// 请求启示位置
	private int start = 0;
	// 每次请求条数
	private final int eachCount = 20;

	private Context mContext = null;
	private LoadMoreListView mListView = null;
	private LiveListViewAdapter mAdapter = null;
	private LiveStationListRequest mRequest = null;
	private OnCheckedListener<LiveStationInfo> mCheckedListener;

	public LiveListWidget(Context context) {
		this(context, null);
	}

	public LiveListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.livelist_widget, this);
		mListView = (LoadMoreListView) findViewById(R.id.live_list);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A GONE footer means nothing to fetch; a VISIBLE one is marked as loading and a
				// page is requested. INVISIBLE matches neither branch.
				int ret = mListView.loadMoreVisibility();
				if (ret == View.GONE) {
					return;
				}
				if (View.VISIBLE == ret) {
					// 0: loading in progress
					mListView.setLoadMoreStatus(0);
					excuteQuery(null, null);
				}
				
			}
		});

		mAdapter = new LiveListViewAdapter(context);
		mAdapter.setOnCheckedChangeListener(this);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	public void onResume(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedListener<LiveStationInfo> listener){
		mCheckedListener = listener;
	}
	
	public void excuteQuery(String tipsTitle, String tips) {
		// mContext must be an Activity because of this cast. Each call replaces mRequest.
		mRequest = new LiveStationListRequest((Activity)mContext, tipsTitle, tips);
		mRequest.setOnRecivedDataListener(this);
		mRequest.executeOnPoolExecutor(tid, start);
	}
	
	@Override
	public void OnRecivedData(AsyncRequest request, Object value) {
		// A null reply, or one that is not a JSONObject, is treated as failure code 2, which the
		// footer shows as a load failure.
		if (value != null) {
			if (value instanceof JSONObject) {
				parseLiveStationListData((JSONObject) value);
			} else {
				setLoadMoreByerrorCode(2);
			}
		} else {
			setLoadMoreByerrorCode(2);
		}
		// Runs after every reply, even when parsing returns early, and clears the loading flag so
		// the next scroll or footer tap can fetch again.
		mListView.onLoadMoreComplete();
		mRequest = null;
	}
	
	private void parseLiveStationListData(JSONObject dataObj) {
		if (dataObj == null) {
			return;
		}
		int totalCount = 0;
		try {
			// A missing or non-numeric count ends the parse with nothing appended and the footer
			// left unchanged.
			totalCount = Integer.parseInt(dataObj.optString("count"));
		} catch (NumberFormatException e) {
			return;
		}
		JSONArray dataArray = dataObj.optJSONArray("list");
		if (dataArray != null) {
			ArrayList<LiveStationInfo> listInfos = new ArrayList<LiveStationInfo>();
			// Entries that are not JSON objects are skipped, so start advances only by the
			// stations actually parsed.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject obj = dataArray.optJSONObject(i);
				if(obj != null){
					LiveStationInfo info = new LiveStationInfo(obj);
					listInfos.add(info);
				}
			}
			start += listInfos.size();
			mAdapter.addItems(listInfos.toArray());
			// The footer stays while the adapter holds fewer items than count. With count 45 and
			// pages of 20, it shows at 20 and 40 and hides at 45.
			if(mAdapter.getCount() >= totalCount){
				mListView.setLoadMoreVisibility(false);
			}else{
				mListView.setLoadMoreVisibility(true);
			}
		}
	}
	
	private void setLoadMoreByerrorCode(int errorcode) {
		// start is 0 only while no page has been parsed. A failed first request therefore hides
		// the footer; later failures show the status with the footer visible.
		if (0 == start) {
			mListView.setLoadMoreVisibility(false);
		} else {
			mListView.setLoadMoreStatus(errorcode);
			mListView.setLoadMoreVisibility(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The station is looked up by row id cast to int, not by position.
		LiveStationInfo info = (LiveStationInfo) mAdapter.getItem((int)id);
		if (info == null) {
			return ;
		}
		
		Intent detailpageIntent = new Intent(mContext, LiveDetailPageActivity.class);
		detailpageIntent.putExtra("liveInfo", info);
		mContext.startActivity(detailpageIntent);		
	}
	
	
	
	@Override
	public Parcelable onSaveState() {
		if (mListView != null) {
			return mListView.onSaveInstanceState();
		}
		return null;
	}

	@Override
	public void onRestoreState(Parcelable parcelable) {
		if (mListView != null) {
			mListView.onRestoreInstanceState(parcelable);
		}
	}

	@Override
	public void invalidateViews() {
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			if (adapter != null && adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	public void destroy() {
		// With the callback detached, a reply arriving after destroy no longer reaches this
		// widget.
		if (mRequest != null) {
			mRequest.setOnRecivedDataListener(null);
		}
	}
	
	public interface OnCheckedListener<T> {
		public void onCheckStateChanged(T t, boolean isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The station comes from the tag the adapter set on the control. An outside listener takes
		// precedence, and the return skips TVManager.
		LiveStationInfo station = (LiveStationInfo) buttonView.getTag();
		if(mCheckedListener != null){
			mCheckedListener.onCheckStateChanged(station, isChecked);
			return;
		}
		TVManager manager = TVManager.getInstance(mContext);
		if (isChecked) {
			manager.collectTVChannel(station);
		} else {
			manager.cancelTVChannel(station);
		}
	}
}
