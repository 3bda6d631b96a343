/*
 * Shows a daily-video list that loads in batches of three and can pull in newer entries. loadData
 * sends a DailyVideoRequest keyed by longestTimeStamp. OnRecivedData adds the batch, moves that
 * cursor to the last item's date and clears the in-flight request. checkUpdateDailyVideo runs once
 * at least four hours have passed since the first load: it asks for the server's latest date and
 * restarts from a zero cursor when that date is newer than latestTimeStamp.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.qihoo.video.adapter.DailyVideoAdapter;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DailyVideoCheckUpdateRequest;
import com.qihoo.video.httpservices.DailyVideoRequest;
import com.qihoo.video.model.DailyVideo;
import com.qihoo.video.user.R;

public class DailyVideoWidget extends ViewPagerWidget implements AsyncRequest.OnRecivedDataListener{
	
    private Context mContext = null;
    private PullToRefreshListView mListView = null;
    private DailyVideoAdapter mAdapter;

    private DailyVideoRequest dailyVideoRequest = null;
    private DailyVideoCheckUpdateRequest dailyVideoCheckUpdateRequest = null;

    /**
     * Cursor sent with each request: the date of the last item of the most recent batch. A value
     * of 0 asks for the first batch and makes the response replace the list.
     */
    private long longestTimeStamp = 0;
    /**
     * Date of the first item of the first batch. It stays 0 until one arrives, which keeps the
     * update check from triggering a reload.
     */
    private long latestTimeStamp = 0;

    /**
     * When the first-batch request was sent; while it is 0, checkUpdateDailyVideo does nothing.
     */
    private long lastUpdateTime = 0;

    private static final int requestCount = 3;
    
    public DailyVideoWidget(Context context) {
	this(context, null);
    }
    
    public DailyVideoWidget(Context context, AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	
	LayoutInflater _li = LayoutInflater.from(mContext);
	_li.inflate(R.layout.daily_video_view, this);
	
	mListView = (PullToRefreshListView) findViewById(R.id.daily_list_view);
	mAdapter = new DailyVideoAdapter(mContext);
	mAdapter.setListView(mListView);
	mListView.setAdapter(mAdapter);
	mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
		loadData();

	    }
	});
	startLoading();
    }
    
    private void loadData(){
	// Only one request runs at a time: the field is cleared in OnRecivedData, so pulls made while
	// a request is pending are dropped.
	if (dailyVideoRequest == null) {
	    dailyVideoRequest = new DailyVideoRequest((Activity)mContext, null, null);
	    dailyVideoRequest.setOnRecivedDataListener(this);
	    dailyVideoRequest.executeOnPoolExecutor(longestTimeStamp, requestCount);
	    // Only a first-batch load restarts the four-hour update window.
	    if (longestTimeStamp == 0) {
		lastUpdateTime = System.currentTimeMillis();
		Log.e("DailyVideo", "lastUpdateTime" + lastUpdateTime);
	    }
	}
    }

    @Override
    public void refresh() {
	
    }

    @Override
    public void OnReLoad() {
	// Zeroing the cursor makes the next response clear the adapter and take a fresh first batch.
	longestTimeStamp = 0;
	loadData();
        startLoading();
    }
    
    @Override
    public void OnRecivedData(AsyncRequest request, Object data) {
        int addCount = 0;
	if (data != null && ((data instanceof DailyVideo))) {
	    DailyVideo _videoInfos = (DailyVideo) data;
	    if (_videoInfos.errorCode == 0) {
		loadingFinished();
		// 有数据返回
		if (_videoInfos.infos != null && _videoInfos.infos.size() > 0) {
		    if (longestTimeStamp == 0) {
			// A zero cursor means a first or reload batch, so old rows are dropped rather than
			// kept.
			if (mAdapter.getCount() > 0) {
			    mAdapter.clearData();
			}
			latestTimeStamp = _videoInfos.infos.get(0).date;
			Log.e("DailyVideo", "init update " + latestTimeStamp);
		    }
		    mAdapter.addItemsAtFirst(_videoInfos.infos);
		    addCount = _videoInfos.infos.size();
		    // The next request continues from the last item's date; for example, a batch dated 30,
		    // 29, 28 leaves the cursor at 28.
		    longestTimeStamp = _videoInfos.infos.get(addCount - 1).date;
		} else {
		    // 已经没有更多数据了，toast提示用户
		    Toast.makeText(
			    QihuVideoApplication.getContext(),
			    getResources().getString(
				    R.string.daily_video_no_more_data),
			    Toast.LENGTH_SHORT).show();
		}

	    } else {
		showNetWorkErro();
	    }
	} else {
	    showNetWorkErro();
	}

	// Runs on every outcome, success or error, so the pull-to-refresh indicator always closes.
	mListView.onRefreshComplete();
	if(addCount > 0){
	    // Keeps the view in place after items are added at the front: with 3 new items, position 4
	    // is placed at getTopViewHeight() from the top.
	    mListView.setSelectionFromTop(addCount + 1, mListView.getTopViewHeight());
	    Log.e("PulltoRefresh", "length: " + mListView.getTopViewHeight() );
	}
	dailyVideoRequest = null;
    }
    
    private void showNetWorkErro(){
	Toast.makeText(QihuVideoApplication.getContext(), getResources().getString(R.string.player_network_error), Toast.LENGTH_SHORT).show();
	// The full unreachable state appears only when nothing is on screen; otherwise the toast is
	// enough.
	if (mAdapter.getCount() == 0) {
	    netWorkUnreachable();
	}
    }
    
    public void checkUpdateDailyVideo() {
	Log.e("DailyVideo",
		"check update" + System.currentTimeMillis() + " "
			+ lastUpdateTime);
	// 1000 * 3600 * 4 is 14,400,000 ms, four hours since the first-batch load.
	if (lastUpdateTime != 0
		&& System.currentTimeMillis() - lastUpdateTime > 1000 * 3600 * 4) {
	    Log.e("DailyVideo", "update");
	    if (dailyVideoCheckUpdateRequest == null) {
		dailyVideoCheckUpdateRequest = new DailyVideoCheckUpdateRequest(
			(Activity) mContext, null, null);
		dailyVideoCheckUpdateRequest
			.setOnRecivedDataListener(new AsyncRequest.OnRecivedDataListener() {

			    @Override
			    public void OnRecivedData(AsyncRequest request,
				    Object data) {
				if (data != null) {
				    try {
					String s_ts = (String) data;
					// A non-numeric reply throws here and is caught below, leaving the list
					// unchanged.
					long ts = Long.parseLong(s_ts);
					Log.e("DailyVideo", "updatetime: " + ts
						+ "latestTimeStamp:"
						+ latestTimeStamp);
					if (latestTimeStamp != 0
						&& ts > latestTimeStamp) {
					    // 有新的数据
					    longestTimeStamp = 0;
					    loadData();
					}
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}
				// Cleared after any reply so a later check can send a new request.
				dailyVideoCheckUpdateRequest = null;
			    }
			});
		dailyVideoCheckUpdateRequest.executeOnPoolExecutor();
	    }
	}
	Log.e("PulltoRefresh", "check daily update");
    }

	@Override
	public void OnAddView() {
		
		// When OnAddView finds the list showing no rows while the adapter holds data, the list is
		// told to rebuild its rows.
		if(mListView.getChildCount() == 0 && mAdapter.getCount() > 0)
		{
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


}
