/*
 * A search result list with paging. setSearchKeyWord resets the state and starts a
 * VideoSearchRequest for the first page. Each response in OnRecivedData appends items, decides
 * whether the load-more footer shows, and moves the paging offset forward. Scrolling to the footer
 * calls doSearch for the next page. Only one request runs at a time: searchRequest is non-null
 * while a request is out and is cleared when a response arrives or by cancelSearch. An empty
 * result shows the no-result text. A failure shows the unreachable state on the first page and an
 * error status in the footer after that. Tapping an item opens a URI, a detail page or the player.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.SearchActivity;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.adapter.SearchResultAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.VideoSearchRequest;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.SearchResult;
import com.qihoo.video.model.SearchResultItem;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.NetWorkState;

public class SearchResultWidget extends NetWorkUnableReachableWidget implements
        AsyncRequest.OnRecivedDataListener,AdapterView.OnItemClickListener {
    /**
     * Offset sent with the next request. A value of 0 means the first page, which
     * setLoadMoreByerrorCode uses to choose the full unreachable state over a footer error.
     */
    private int index = 0;
    private String keyWord = null;
    private Context mContext = null;
    /**
     * Becomes true once the adapter holds short videos. Paging then uses the short video count as
     * the offset, and the footer hides after a page shorter than SearchCount.
     */
    private boolean miniSearch = false;
    private LoadMoreListView mListView = null;
    private SearchResultAdapter SearchAdapter = null;
    /**
     * Non-null while a request is out. doSearch does nothing while it is set.
     */
    private VideoSearchRequest searchRequest = null;
    /**
     * Page size sent with each request.
     */
    private int SearchCount = 15;
    private TextView noSearchResult = null;
    public OnSearchResultListener mOnSearchResultListener;

    public SearchResultWidget(Context context) {
        this(context, null);
    }

    public SearchResultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_result_widget, this);
        mListView = (LoadMoreListView)findViewById(R.id.searchlistview);
        noSearchResult = (TextView)findViewById(R.id.nosearchresultfoud);

        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                int ret = mListView.loadMoreVisibility();
                // The next page is requested only when loadMoreVisibility returns 0. In that case
                // the footer status is first set to 0.
                if (ret == 0) {
                    mListView.setLoadMoreStatus(0);
                    doSearch();
                }
            }
        });
        mListView.setOnItemClickListener(this);
        SearchAdapter = new SearchResultAdapter(context);
        SearchAdapter.setListView(mListView);

        mListView.setAdapter(SearchAdapter);
        mContext = context;
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        this.mOnSearchResultListener = onSearchResultListener;
    }

    private void doSearch() {
        // A running request or a null keyword makes this a no-op.
        if (searchRequest == null) {
            if (keyWord != null) {
                noSearchResult.setVisibility(GONE);
                // mContext is cast to Activity, so the widget must be created with an Activity
                // context.
                searchRequest = new VideoSearchRequest((Activity)mContext, null,
                        null);
                searchRequest.setOnRecivedDataListener(this);
                searchRequest.executeOnPoolExecutor(keyWord, index, SearchCount,
                        miniSearch);
            }
        }
    }

    public void cancelSearch() {
        if (searchRequest != null) {
            searchRequest.cancel(true);
            searchRequest = null;
        }
    }

    /**
     * Clears the list and footer but keeps keyWord, index and miniSearch, so a later doSearch
     * continues from the old offset.
     */
    public void cleanSearchResult() {
        cancelSearch();
        SearchAdapter.reset();
        mListView.setLoadMoreVisibility(false);
        SearchAdapter.notifyDataSetChanged();
    }

    public void setSearchKeyWord(String key) {
        keyWord = key;
        // Cancelling first clears searchRequest, which doSearch needs to be null before it can
        // start the new keyword's request.
        cancelSearch();
        index = 0;
        miniSearch = false;
        SearchAdapter.reset();
        SearchAdapter.notifyDataSetChanged();
        mListView.setLoadMoreVisibility(false);
        if (NetWorkState.isNetworkAvailable(mContext)) {
            doSearch();
            startLoading();
        } else {
            noSearchResult.setVisibility(GONE);
            netWorkUnreachable();
        }
    }

    @Override
    public void OnRecivedData(final AsyncRequest request, final Object data) {

        if (data != null && data instanceof SearchResult) {
            SearchResult result = (SearchResult)data;

            // Loading ends and the listener is told only on error code 0. Other errors leave that
            // to setLoadMoreByerrorCode.
            if (result.errorCode == 0) {
                loadingFinished();
                if (null != mOnSearchResultListener) {
                    mOnSearchResultListener.onFinishLoad();
                }
            }
            if (result.errorCode == 0
                    && result.detail != null) {
                if (result.detail.length > 0) {
                    mListView.setVisibility(VISIBLE);
                    noSearchResult.setVisibility(GONE);

                }

                Log.d(this.getClass().toString(), "OnRecivedData result.detail.length =" + result.detail.length + " miniSearch = " + miniSearch +
                        " count = " + SearchCount);

                // In mini mode a short page ends paging. For example, 10 items against a page size
                // of 15 hide the footer, while 15 items keep it.
                if (miniSearch) {
                    if (result.detail.length < SearchCount) {
                        mListView.setLoadMoreVisibility(false);

                    } else {
                        mListView.setLoadMoreVisibility(true);
                    }
                } else {
                    mListView.setLoadMoreVisibility(true);

                }

                if (result.detail != null && result.detail.length > 0) {
                    SearchAdapter.addItems(result.detail);

                } else {
                    // An empty page shows the no-result text only when nothing was loaded before,
                    // so earlier pages stay visible.
                    if (SearchAdapter.getCount() == 0) {
                        mListView.setVisibility(GONE);
                        noSearchResult.setVisibility(VISIBLE);
                    }

                }

                // Example: from offset 0 with no short videos in the adapter, miniSearch stays
                // false and the offset becomes 15, then 30 after the next page. If the adapter
                // holds 8 short videos, miniSearch turns true and the offset becomes 8.
                int shortVideoCount = SearchAdapter.getShortVideoCount();
                miniSearch = shortVideoCount > 0 ? true : false;
                index = miniSearch ? shortVideoCount : index
                        + SearchCount;

                Log.d("test","shortVideoCount: " + shortVideoCount + ", SearchAdapter.getCount(): "
                        + SearchAdapter.getCount());

            } else if (result.errorCode == 0) {
                mListView.setLoadMoreVisibility(false);
                if (NetWorkState.isNetworkAvailable(mContext)
                        && SearchAdapter.getCount() == 0) {
                    mListView.setVisibility(GONE);
                    noSearchResult.setVisibility(VISIBLE);
                }

            } else {
                setLoadMoreByerrorCode(result.errorCode);

            }
        } else {
            // Null or non-SearchResult data is treated as error code 2 for the footer.
            loadingFinished();
            if (NetWorkState.isNetworkAvailable(mContext)
                    && SearchAdapter.getCount() == 0) {
                mListView.setVisibility(GONE);
                noSearchResult.setVisibility(VISIBLE);
            }

            setLoadMoreByerrorCode(2);
        }

        // These run for every response, so the footer leaves its loading state and the next
        // doSearch can start.
        mListView.onLoadMoreComplete();
        searchRequest = null;
    }

    private void setLoadMoreByerrorCode(int errorcode) {
        // On the first page the whole widget shows the unreachable state. On later pages the
        // loaded items stay, and the footer shows the error code.
        if (index == 0) {
            mListView.setLoadMoreVisibility(false);
            noSearchResult.setVisibility(GONE);
            netWorkUnreachable();
        } else {
            mListView.setLoadMoreStatus(errorcode);
            mListView.setLoadMoreVisibility(true);
        }
    }
    public interface OnSearchResultListener {
        public void onFinishLoad();
    }

    @Override
    public void OnReLoad() {
        // Retries with the current keyword and offset without resetting the list.
        if (NetWorkState.isNetworkAvailable(mContext)) {
            doSearch();
            startLoading();
        } else {
            noSearchResult.setVisibility(GONE);
            netWorkUnreachable();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any adapter entry that is not a SearchResultItem is ignored.
        if (!(SearchAdapter.getItem(position) instanceof SearchResultItem)) {
            return;
        }
        SearchResultItem searchItem = (SearchResultItem)SearchAdapter
                .getItem(position);
        if (searchItem != null) {
            if (!TextUtils.isEmpty(searchItem.uri)) { //if uri is not null, redirectUri
                try {
                    ((SearchActivity)mContext).startActivity(searchItem.uri, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            mContext,
                            R.string.open_page_failed,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // When render is 1, a detail page opens according to catlog. For an unknown
                // catlog, nothing is opened.
                if (searchItem.render == 1) {
                    Intent detailpageIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", searchItem.title);
                    bundle.putString("videoid", searchItem.videoId);
                    bundle.putByte("cat", searchItem.catlog);

                    // Catlog 1 opens the movie page, 2 and 4 both open the TV page, and 3 opens
                    // the variety page.
                    switch (searchItem.catlog) {
                        case 1:
                            detailpageIntent.setClass(this.getContext(), MovieDetailActivity.class);
                            break;

                        case 2:
                        case 4:
                            detailpageIntent.setClass(this.getContext(),
                                    TVDetailActivity.class);
                            break;

                        case 3:
                            detailpageIntent.setClass(this.getContext(),
                                    VarietyDetailActivity.class);
                            break;

                        default:
                            return;
                    }
                    detailpageIntent.putExtras(bundle);
                    mContext.startActivity(detailpageIntent);
                } else {

                    // An xstm value longer than 10 characters starts the player with catlog 0 and
                    // the item's ad setting. Otherwise the player is given refUrl as a web URL.
                    if (searchItem.xstm != null && searchItem.xstm.length() > 10) {
                        PlayerInfo playInfo = new PlayerInfo();
                        playInfo.setCatlog((byte) 0);
                        playInfo.setXstmUrl(searchItem.xstm);
                        playInfo.setRefUrl(searchItem.refUrl);
                        playInfo.setVideoTitle(searchItem.title);
                        playInfo.setEnableAd(searchItem.mIsEnableAd);
                        PlayerStarter.getInstance(mContext).startPlayer(playInfo);

                    } else {

                        PlayerStarter.getInstance(mContext).startPlayWebUrl(
                                searchItem.refUrl);
                    }
                }
            }
        }
    }

    public void onDestory() {

    }

}
