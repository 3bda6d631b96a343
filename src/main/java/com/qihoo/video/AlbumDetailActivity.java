/*
 * Shows a paged list of a topic's videos. The topic id and title come from the data URI's
 * "topicid" and "title" query parameters, or else from the extras set by startAlbumDetailActivity.
 * OnReLoad and the list's load-more callback both go through loadRequestAlbumDetail, which issues
 * one TopicListRequest at a time. OnRecivedData appends each page, advances index and clears the
 * request so the next page can load. Tapping an item opens a detail screen chosen by the item's
 * catalog.
 */
package com.qihoo.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo.video.adapter.AlbumDetailListViewAdapter;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.TopicListRequest;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.TopicList;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.LoadMoreListView;

public class AlbumDetailActivity extends NetWokUnReachableActivity implements
        AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener, AsyncRequest.OnDialogCanceledListener {
    
    /**
     * Number of items loaded so far; it is the start position of the next page and tells the first
     * page (0) from later ones.
     */
    private int index = 0;
    private int topicid = -1;
    /**
     * Page size: it is sent with each request, and a page shorter than this marks the last page.
     */
    private final int offset = 10;
    private LoadMoreListView mListView = null;
    /**
     * Non-null while a page request is in flight, which blocks a second request.
     */
    private TopicListRequest mTopicListRequest = null;
    private AlbumDetailListViewAdapter adapter = null;
    
    private static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";
    private static final String KEY_ALBUM_NAME = "KEY_ALBUM_NAME";

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.local_video_activity);
        
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                int ret = mListView.loadMoreVisibility();
                if(ret == 0) {
                    mListView.setLoadMoreStatus(0);
                    loadRequestAlbumDetail();
                }
            }
        });
        adapter = new AlbumDetailListViewAdapter(this);
        adapter.setListView(mListView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        
        Bundle bundleData = getIntent().getExtras();
        Uri uri = getIntent().getData();
        
        if (bundleData == null && uri == null) {
        	finish();
        	return ;
        }

		String title = null;
        // When both a URI and extras are present, the URI wins.
        if(uri != null) {
        	try {
        		// A missing or non-numeric topicid makes parseInt throw NumberFormatException,
        		// which ends the activity with an error toast.
        		topicid = Integer.parseInt(uri.getQueryParameter("topicid"));
        		title = uri.getQueryParameter("title");
	        } catch(Exception exception) {
	        	finish();
	        	Toast.makeText(this, R.string.app_info_err, Toast.LENGTH_LONG).show();
	        	return ;
	        }
        } else {
	        topicid = IntentParser.BundleParser.getInt(KEY_ALBUM_ID, bundleData);
	        title = IntentParser.BundleParser.getString(KEY_ALBUM_NAME, bundleData);
        }

        if (title != null) {
        	setTitle(title);
        }
        
        // Starts loading the first page, or shows the unreachable state when there is no network.
        OnReLoad();
    }

    private boolean loadRequestAlbumDetail() {
        boolean ret = false;
        // Returns false when a request is already pending, so callers don't start the loading UI
        // twice.
        if (mTopicListRequest == null) {   
            // Only the first page gets the wait title and tip strings; later pages pass null for
            // both.
            if (index == 0) {
                String tips = getResources().getString(R.string.please_wait);
            	String title = getResources().getString(R.string.app_warm_tips);
                mTopicListRequest = new TopicListRequest(this, title, tips);
            } else {
                mTopicListRequest = new TopicListRequest(this, null, null);
            }
            mTopicListRequest.setOnRecivedDataListener(this);
            mTopicListRequest.setOnDialogCanceledListener(this);
            // Sends topic id, start index and page size; after two full pages the next call sends
            // index 20 and count 10.
            mTopicListRequest.executeOnPoolExecutor(topicid, index, offset);
            ret = true;
        }
        return ret;
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object data) {
        if (data != null && data instanceof TopicList) {
            TopicList value = (TopicList) data;
            // A page counts as a success only when it has a non-null item array and error code 0.
            if (value.detailInfos != null && value.errCode == 0) {
                loadingFinished();

                if (index == 0) {
                    // An empty first page means the topic has nothing to show, so the screen
                    // closes with a toast.
                    if (value.detailInfos.length == 0) {
                    	finish();
                    	Toast.makeText(this, R.string.app_info_err, Toast.LENGTH_LONG).show();
                    	return ;
                    }
                }
                index += value.detailInfos.length;
                // A full page of 10 moves index from 10 to 20 and keeps load-more shown; a page of
                // 7 moves it to 17 and hides load-more as the last page.
                if(value.detailInfos.length < offset) {
                    mListView.setLoadMoreVisibility(false);
                } else {
                    mListView.setLoadMoreVisibility(true);
                }
                
                SQLiteHelper.getInstance();
                for (int i = 0; i < value.detailInfos.length; i++) {
                	DetailInfo detailInfo = value.detailInfos[i];
                	// playIndex is the position within this page only, so it restarts at 0 on each
                	// page.
                	detailInfo.playIndex = i;
                	// Dividing by i+1 gives decreasing timestamps down the page: item 0 gets the
                	// current time, item 1 half of it, item 2 a third.
                	detailInfo.playTimeStamp = System.currentTimeMillis() / (i + 1);
                	detailInfo.isFavorite = true;
                }
                
                adapter.addItems(value.detailInfos);
                adapter.notifyDataSetChanged();
            } else {
                setLoadMoreByerrorCode(value.errCode);
            }
            
        } else {
            // Data that is not a TopicList is handled as error code 2.
            setLoadMoreByerrorCode(2);
        }

        // Clearing the request lets loadRequestAlbumDetail issue the next page on both the success
        // and error paths.
        mTopicListRequest = null;
        mListView.onLoadMoreComplete();
    }

    /**
     * An error before any page has loaded schedules finish() one second later.
     */
    private void setLoadMoreByerrorCode(int errorcode) {
    	// The "no more" toast appears for every error code.
    	Toast.makeText(this, getResources().getString(R.string.no_more), Toast.LENGTH_SHORT).show();
        if (index == 0) {
            mListView.setLoadMoreVisibility(false);
        } else {
            // After some pages have loaded, the footer stays visible and carries the error code as
            // its status.
            mListView.setLoadMoreStatus(errorcode);
            mListView.setLoadMoreVisibility(true);
        }
        
        if (index == 0) new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is used as the adapter index; this local shadows the index
        // field.
        int index = (int) id;
        DetailInfo info = (DetailInfo) adapter.getItem(index);
        if(info != null) {
            Intent detailpageIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("videoid", info.id);
            bundle.putString("title", info.title);
            bundle.putByte("cat", info.catalog);
            detailpageIntent.putExtras(bundle);
            // Catalog 1 opens the movie page, 2 and 4 the TV page, and 3 the variety page.
            switch (info.catalog) {
                case 1:
                    detailpageIntent.setClass(this, MovieDetailActivity.class);
                    break;
                case 2:
                case 4:
                    detailpageIntent.setClass(this, TVDetailActivity.class);
                    break;
                case 3:
                    detailpageIntent.setClass(this, VarietyDetailActivity.class);
                    break;
                // An unknown catalog leaves the intent without a target class, so nothing is
                // started.
                default:
                    return;
            }
            startActivity(detailpageIntent);    
        }
    }
    
    @Override
    public void onBackClick() {
    	finish();
    }
    
    @Override
    public void OnReLoad() {
        if(NetWorkState.isNetworkAvailable(this)) {
            // The loading view starts only when a new request was actually issued.
            if(loadRequestAlbumDetail()) {
            	startLoading();
            }
        } else {
        	netWorkUnreachable();
        }
    }

    @Override
    public void onCanceled() {
        finish();
    }
    
    /**
     * A null context is ignored; the extras use the same keys that onCreate reads back.
     */
    public static void startAlbumDetailActivity(Context context, int albumId, String title) {
    	if (context == null) {
    		return ;
    	}
    	
    	Intent albumDetailIntent = new Intent(context, AlbumDetailActivity.class);
    	albumDetailIntent.putExtra(KEY_ALBUM_ID, albumId);
    	albumDetailIntent.putExtra(KEY_ALBUM_NAME, title);
    	context.startActivity(albumDetailIntent);
    }
}
