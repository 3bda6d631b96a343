/*
 * Runs a home-page list screen: a pull-to-refresh XListView with a banner header and a row of
 * shortcut links, filled first from a cached home payload and then from network requests. init
 * builds the views, reads the cache and starts the home and banner requests. Every request result
 * comes back through OnRecivedData, which tells apart the main home request (by identity with
 * mHomeRequest), timed per-block refresh requests tracked in mFlushMap, and the banner and
 * data-usage requests. Each request field acts as an in-flight guard: it is set when a request
 * starts and cleared when its result is handled. The pull-down header image comes from the
 * "topLoading" cloud resource and is only swapped while the header is hidden; otherwise
 * mResetHeaderImage defers the swap until the refresh completes.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.AbsDownloadTaskManager;
import com.qihoo.download.impl.pic.PicDownloadManager;
import com.qihoo.download.impl.pic.PicDownloadTask;
import com.qihoo.video.ChannelActivity;
import com.qihoo.video.HistoryActivity;
import com.qihoo.video.OffLineActivity;
import com.qihoo.video.R;
import com.qihoo.video.SearchActivity;
import com.qihoo.video.adapter.HomeAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.BannerRequest;
import com.qihoo.video.httpservices.DataUsageRequest;
import com.qihoo.video.httpservices.FromStatisticsRequest;
import com.qihoo.video.httpservices.HomeRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.CloudResourceManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.BannerInfo;
import com.qihoo.video.model.BannerInfos;
import com.qihoo.video.model.FlushHomeDataInfo;
import com.qihoo.video.model.HomeBean;
import com.qihoo.video.model.HomeHeadBean;
import com.qihoo.video.model.PullToRefreshImageInfo;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.privateutils.UmengUtils;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.util.HashMap;

/**
 * Implements the request, click, list, pull-to-refresh and download listener interfaces, so this
 * one instance receives all of those callbacks.
 */
public class HomeChannelWidget extends ViewPagerWidget implements
		AsyncRequest.OnRecivedDataListener, View.OnClickListener,
		ViewSwitcher.ViewFactory, AbsListView.OnScrollListener, XListView.IXListViewListener,
		AbsDownloadTaskManager.IDownloadManagerListener {

	private Context mContext;
	private XListView mListView;
	private BannerView mBannerView;
	private HomeAdapter mAdapter;
	private BannerRequest mBannerRequest;
	private HomeRequest mHomeRequest;
	/**
	 * Key looked up in the default shared preferences by getCloseFeedbackBannerState, which reads
	 * false when the key is absent.
	 */
	public static final String SHARED_PREFERENCES_FEEDBACKBANNER = "feedbackbanner";
	/**
	 * One-shot guard, so requestExtraData sends the data-usage report at most once for each
	 * instance.
	 */
	private boolean mRefreshed = false;
	/**
	 * Links each in-flight block refresh request to the flush descriptor that created it, so its
	 * result can be matched to a block type; the entry is removed when the result arrives.
	 */
	private HashMap<HomeRequest, FlushHomeDataInfo> mFlushMap;

	private View mWifiBrowserView;
	private TextView tvChannle;
	private TextView tvSearch;
	private TextView tvHistory;
	private TextView tvOffline;

	public HomeChannelWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeChannelWidget(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Assumes mContext is an Activity, because every request constructor casts it to one.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.view_home_channel_widget, this);
		mListView = (XListView) findViewById(R.id.home_listview);
		mListView.setOverScrollMode(OVER_SCROLL_NEVER);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// Applied directly rather than through setNewHeaderImage, because the header cannot be
		// showing while the widget is still being built.
		setNewHeaderImageImmediately();

		mFlushMap = new HashMap<HomeRequest, FlushHomeDataInfo>();
		mBannerView = new BannerView(mContext);
		mBannerView.initLayoutParams();
		// Both headers are added before setAdapter, which older Android versions require; the
		// banner is added first, so it sits above the shortcut row.
		mListView.addHeaderView(mBannerView);
		startBannerSlide();

		mWifiBrowserView = LayoutInflater.from(context).inflate(
				R.layout.header_wifi_browser, null);
		tvChannle = (TextView) mWifiBrowserView
				.findViewById(R.id.tv_channel_wifi_browser);
		tvSearch = (TextView) mWifiBrowserView
				.findViewById(R.id.tv_search_wifi_browser);
		tvHistory = (TextView) mWifiBrowserView
				.findViewById(R.id.tv_history_wifi_browser);
		tvOffline = (TextView) mWifiBrowserView
				.findViewById(R.id.tv_offline_wifi_browser);
		mListView.addHeaderView(mWifiBrowserView);
		tvChannle.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvOffline.setOnClickListener(this);
		tvHistory.setOnClickListener(this);

		mAdapter = new HomeAdapter(context);
		mListView.setAdapter(mAdapter);
		initAds();
		mListView.setOnScrollListener(this);
		// The download manager keeps this listener until destroy removes it.
		PicDownloadManager.getInstance().addDownloadManagerListener(
				HomeChannelWidget.this);

        // The cache is read before requestData, so cached rows are shown while the network
        // requests run.
        readCacheData();

        requestData();
	}

    /**
     * Latest payload from the main home request, null until one succeeds; onClick prefers it over
     * cacheData.
     */
    private HomeBean homeBean;

	private HomeBean cacheData;

	/**
	 * With no cache, shows the loading state and clears didReload when online, and shows the
	 * unreachable screen when offline; with a cache, fills the adapter from it.
	 */
	public void readCacheData(){
		cacheData = HomeRequest.getCachedData();
		if (cacheData == null) {
			if (NetWorkState.isNetworkAvailable(mContext)){
				startLoading();
				didReload = false;
			}else{
				this.netWorkUnreachable();
			}
		} else {
			mAdapter.setAdapterData(cacheData.list);
		}
	}


	public boolean getCloseFeedbackBannerState() {

		SharedPreferences sPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean value = sPreferences.getBoolean(SHARED_PREFERENCES_FEEDBACKBANNER, false);
		return value;

	}

	/**
	 * Re-applies the cached rows, then starts the main request only when none is in flight, so
	 * repeated reload triggers never run two at once.
	 */
	private void loadPage() {
		if (cacheData != null){
			mAdapter.setAdapterData(cacheData.list);
		}

		if (mHomeRequest == null) {

			mHomeRequest = new HomeRequest((Activity) mContext, null, null);
			mHomeRequest.setOnRecivedDataListener(HomeChannelWidget.this);
			mHomeRequest.executeOnPoolExecutor();
		}
	}

	/**
	 * Kept out of mHomeRequest, so its result takes the block-refresh branch of OnRecivedData; it
	 * is not executed here because the caller supplies the flush parameters.
	 */
	private HomeRequest createFlushRequest() {
		HomeRequest request = new HomeRequest((Activity) mContext, null, null);
		request.setOnRecivedDataListener(HomeChannelWidget.this);
		return request;
	}

	private void loadBannerInfo() {
		if (mBannerRequest == null) {
			mBannerRequest = new BannerRequest((Activity) mContext, null, null);
			mBannerRequest.setOnRecivedDataListener(HomeChannelWidget.this);
			mBannerRequest.executeOnPoolExecutor();
		}
	}

	public void onCreate() {
		// 设置进入首页的当前时间
		AppSettings.getInstance().setHomeResumeTime(System.currentTimeMillis());
	}

	/**
	 * For each flush descriptor, fires a block refresh once the whole seconds since the stored
	 * resume time exceed flushTime. For example, 100 s elapsed and flushTime 60 gives 100 > 60, so
	 * a request is sent, while 60.9 s truncates to 60 and does not. The resume time is reset
	 * inside the loop, so later descriptors in the same pass compare against roughly zero elapsed
	 * seconds.
	 */
	public void onResume() {
		if (homeBean != null && homeBean.mFlushList != null
				&& homeBean.mFlushList.size() > 0) {
			long resumeTime = AppSettings.getInstance().getHomeResumeTime();
			for (FlushHomeDataInfo flushData : homeBean.mFlushList) {
				if ((System.currentTimeMillis() - resumeTime) / 1000 > flushData.flushTime) {
					// 请求刷新数据

					AppSettings.getInstance().setHomeResumeTime(
							System.currentTimeMillis());
					// 保存更新的key

					HomeRequest request = createFlushRequest();
					// Stored before execution, so the lookup in OnRecivedData finds the
					// descriptor.
					mFlushMap.put(request, flushData);
					request.executeOnPoolExecutor(flushData.flushParam,
							flushData.blockType);
				}
			}
		}
		mListView.onResume();
	}

	public void onPause() {
		stopBannerSlide();
	}

	public void onStop() {
		mListView.onStop();
	}

	/**
	 * List state saved when the widget is removed from its pager and restored when it is re-added,
	 * which keeps the scroll position.
	 */
	Parcelable mListViewParcelable = null;

	@Override
	public void OnAddView() {
		if (mListView != null && mListViewParcelable != null) {
			mListView.onRestoreInstanceState(mListViewParcelable);
		}
	}

	@Override
	public void OnRemoveView() {
		if (mListView != null) {
			mListViewParcelable = mListView.onSaveInstanceState();
		} else {
			mListViewParcelable = null;
		}
	}
	
	/**
	 * Reloads once after connectivity returns; didReload blocks repeats until a failed result sets
	 * it back to false.
	 */
	@Override
	public void onNetWorkContected(){
		if (didReload){
			return;
		}
		requestData();
		didReload = true;
	}
	
	private void requestData() {
		loadPage();
		loadBannerInfo();
	}

	/**
	 * True once a reload has been issued; failure paths reset it so that the next connectivity
	 * event retries.
	 */
	boolean didReload = false;

	/**
	 * Does nothing when offline.
	 */
	@Override
	public void OnReLoad() {
		if (NetWorkState.isNetworkAvailable(mContext)) {
			startLoading();
			requestData();
			didReload = true;
		}
	}

	/**
	 * Proceeds at most once per calendar day. The current time is stored as soon as the day
	 * differs, before the banner data is checked, so an empty banner list still uses up that day's
	 * turn; the auth value is then read from the first banner only.
	 */
	private void sendAuthInfo(BannerInfos bannerInfos) {
		long lastupgradeTime = AppSettings.getInstance().getLastupgradeTime();
		long currentTimeMillis = System.currentTimeMillis();
		if (!DateUtil.isSameDay(lastupgradeTime, currentTimeMillis)) {
			AppSettings.getInstance().setLastupgradeTime(currentTimeMillis);
		} else {
			return;
		}
		if (bannerInfos == null || bannerInfos.bannerInfos == null
				|| bannerInfos.bannerInfos.length <= 0) {
			return;
		}
		BannerInfo bannerInfo = bannerInfos.bannerInfos[0];
		if (bannerInfo.mAuth == null) {
			return;
		}

		int bannerLength = UmengUtils.getBannerInfo(bannerInfo.mAuth);
		Log.e("getBannerInfo", "getBannerInfo ==== 222 " + bannerLength);
		for (int i = 0; i < bannerLength; i++) {
		}

	}

	/**
	 * Handles results from all four request types; a null data value is treated as a failed
	 * request.
	 */
	@Override
	public void OnRecivedData(AsyncRequest task, Object data) {
		if (task instanceof BannerRequest) {
			if (data != null && data instanceof BannerInfos
					&& ((BannerInfos) data).bannerInfos != null) {
				sendAuthInfo((BannerInfos) data);
				mBannerView.setDataList(((BannerInfos) data).bannerInfos);
			} else{
				// The unreachable screen appears only when neither cached nor fresh home data
				// exists to show.
				if (cacheData == null && homeBean == null) {
					this.netWorkUnreachable();
				}
				didReload = false;
			}

			// Clearing the field lets the next loadBannerInfo start a new request.
			mBannerRequest = null;
		} else if (task instanceof HomeRequest) {
			Log.i("homeRequest", "request");
			// Compares by identity, because block refreshes are also HomeRequest instances.
			if (task == mHomeRequest) {
				loadingFinished();
				if (data != null) {
					homeBean = (HomeBean) data;
					mAdapter.setAdapterDataAndAd(homeBean.list);

					// The success or failure toast appears only when the request was started by
					// pull-to-refresh.
					if(mIsRefreshing){
						Toast.makeText(mContext,
								getResources().getString(R.string.search_refresh_success),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 当前缓存数据为空的情况下， 才跳转到异常界面
					if (cacheData == null && homeBean == null) {
						this.netWorkUnreachable();
					}
					didReload = false;

					if(mIsRefreshing){
						Toast.makeText(mContext,
								getResources().getString(R.string.search_refresh_failure),
								Toast.LENGTH_SHORT).show();
					}
				}

				// Runs for ordinary loads as well, clearing mIsRefreshing and applying any
				// deferred header image before the guard field is released.
				onRefreshComplete();
				mHomeRequest = null;
			} else {
				// Replaces the first non-ad VideoTab row whose block type matches the descriptor.
				// For example, rows [other, ad VideoTab type 3, VideoTab type 3] with blockType 3
				// replace the row at index 2. A result with null subTabs keeps the old row, but
				// the search still stops there.
				if (data != null && data instanceof VideoTab) {
					FlushHomeDataInfo flushInfo = mFlushMap.get(task);
					for (int i = 0; i < mAdapter.getData().size(); i++) {
						if (mAdapter.getData().get(i) instanceof VideoTab) {
							VideoTab mHomeSubDataItem = ((VideoTab) mAdapter
									.getData().get(i));
							if (mHomeSubDataItem.bloackType == flushInfo.blockType
									&&!mHomeSubDataItem.isAd) {
								VideoTab videoTab = (VideoTab) data;
								if (videoTab.subTabs != null) {
									mAdapter.getData().set(i, (VideoTab) data);
									mAdapter.notifyDataSetChanged();
								}

								break;
							}
						}
					}
				}
				// Removed whether or not the data was usable, so the map only holds requests still
				// in flight.
				mFlushMap.remove(task);
			}
		}else if (task instanceof DataUsageRequest) {
			mDataUsageRequest = null;
		}else {
			// Any other request type lands here, and the unreachable screen is shown whenever no
			// cache was loaded, whatever the data.
			if (cacheData == null) {
				this.netWorkUnreachable();
				didReload = false;
			}
		}
	}

	
	/**
	 * Tracks which two lines of a text list are shown: the current index and the one after it,
	 * both wrapping at mLength, which must be positive. With length 5, updateScrollTextIdx moves
	 * 0→2→4→1→3, and getNextValue at index 4 gives 0.
	 */
	static class ScrollTextIndex{
		private int mCurrentScrollTextIdx = 0;
		private int mLength;
		
		public ScrollTextIndex(int length){
			mLength = length;
		}
		public int getValue(){
			return mCurrentScrollTextIdx;
		}
		
		public int getMax(){
			return mLength;
		}
		
		public void updateScrollTextIdx() {
			mCurrentScrollTextIdx += 2;
			mCurrentScrollTextIdx %= mLength;
		}
		public int getNextValue(){
			int next = mCurrentScrollTextIdx;
			++next;
			next %= mLength;
			return next;
		}
	}
	
	/**
	 * Head-text state read by the two scrolling-text click branches of onClick.
	 */
	private HomeHeadBean mCurrentBean;
	private ScrollTextIndex mCurrentScrollTextIdx;
	
	
	
	private DataUsageRequest mDataUsageRequest;
	/**
	 * Reports the app version code; the field guards against a duplicate request and is cleared in
	 * OnRecivedData.
	 */
	private void getDataUsageData() {
		// 向服务器上报流量使用情况，附带当前版本号
		if (mDataUsageRequest == null) {
			mDataUsageRequest = new DataUsageRequest((Activity) mContext, null,
					null);
			mDataUsageRequest.setOnRecivedDataListener(HomeChannelWidget.this);
			mDataUsageRequest.executeOnPoolExecutor(AppInfo.getAppVersionCode());
		}
	}
	
	/**
	 * On show, runs onResume, which may fire timed block refreshes, and restarts the banner slide;
	 * on hide, it only stops the slide.
	 */
	public void onVisible(boolean isShowing) {
		if (isShowing) {
			onResume();
			startBannerSlide();
		} else {
			stopBannerSlide();
		}
	}

	/**
	 * Detaches the listener from the main request so that a late result is not delivered, and
	 * unregisters from the picture download manager.
	 */
	public void destroy() {
		Log.e("slidetext", "destroy");
		stopBannerSlide();
		if (mHomeRequest != null){
			mHomeRequest.setOnRecivedDataListener(null);
		}

		if (mBannerView != null) {
			mBannerView.onDestroy();
		}
		PicDownloadManager.getInstance().deleteDownloadManagerListener(
				HomeChannelWidget.this);
	}

	private void stopBannerSlide() {
		if (mBannerView != null) {
			mBannerView.stopAutoSlide();
		}
	}

	public void startBannerSlide() {
		if (mBannerView != null) {
			mBannerView.startAutoSlide();
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Only the first call sends the report.
	 */
	public void requestExtraData() {
		if (!mRefreshed) {
			getDataUsageData();
			mRefreshed = true;
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.jinri_redian_icon) {
			// Prefers the network payload and falls back to the cache for the head cover link.
			HomeBean tempData = null;
			if (homeBean == null){
				tempData = cacheData;
			}else{
				tempData = homeBean;
			}

			if (tempData == null || tempData.head == null) {
				return;
			}
			
			if (!TextUtils.isEmpty(tempData.head.coverUri)){
				startActivityForUri(tempData.head.coverUri);
				
				ActionMarkerManager.onEvent(mContext, "jinri_redian_icon_click");
			}
		} else if (i == R.id.ask_tv) {
			// The top line opens the item at the current index and the bottom line opens the next
			// one; each click opens the link, sends a statistics request with the item text and
			// logs an action marker.
			if (mCurrentBean != null) {
				startActivityForUri(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getValue()).jmpUri);
				FromStatisticsRequest fsr = new FromStatisticsRequest();
				fsr.executeOnPoolExecutor("b_jinri", mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getValue()).text);
				ActionMarkerInfoMap mapInfo = new ActionMarkerInfoMap();
				mapInfo.addPage("home_channel_widget");// 来自...
				mapInfo.addType("top");// 点击的位置
				mapInfo.addUrl(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getValue()).jmpUri);// 点击的内容链接
				mapInfo.addTitle(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getValue()).text);// 点击内容的title
				ActionMarkerManager.onEvent(mContext, "jinri_redian_click", mapInfo);
				
			}
		} else if (i == R.id.down_ask_tv) {
			if (mCurrentBean != null) {
				startActivityForUri(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getNextValue()).jmpUri);
				FromStatisticsRequest fsr = new FromStatisticsRequest();
				fsr.executeOnPoolExecutor("b_jinri", mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getNextValue()).text);
				ActionMarkerInfoMap mapInfo = new ActionMarkerInfoMap();
				mapInfo.addPage("home_channel_widget");// 来自...
				mapInfo.addType("down");// 点击的位置
				mapInfo.addUrl(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getNextValue()).jmpUri);// 点击的内容链接
				mapInfo.addTitle(mCurrentBean.textList.get(
						mCurrentScrollTextIdx.getNextValue()).text);// 点击内容的title
				ActionMarkerManager.onEvent(mContext, "jinri_redian_click", mapInfo);
			}

		}// 点击频道
		else if (i == R.id.tv_channel_wifi_browser) {
			Intent channelIntent = new Intent(mContext, ChannelActivity.class);
			mContext.startActivity(channelIntent);

		}
		// 点击历史记录
		else if (i == R.id.tv_history_wifi_browser) {
			Intent historyIntent = new Intent(mContext, HistoryActivity.class);
			mContext.startActivity(historyIntent);
		}
		// 点击搜索
		else if (i == R.id.tv_search_wifi_browser) {
			Intent historyIntent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(historyIntent);

		}
		// 点击离线
		else if (i == R.id.tv_offline_wifi_browser) {

			Intent historyIntent = new Intent(mContext, OffLineActivity.class);
			mContext.startActivity(historyIntent);

		}

	}
		private void startActivityForUri(String uri) {
			Uri startUri = Uri.parse(uri).buildUpon().appendQueryParameter("startfrom", "inside").build();
			StartActivityUriUtils.startActivityFormUri(mContext, new Intent(), startUri);
		}


	private void initAds() {
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setTextSize(15);
		t.setSingleLine();
		t.setEllipsize(TextUtils.TruncateAt.END);
		return t;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	//下拉刷新
	private boolean mIsRefreshing = false;
	
	/**
	 * Ignored while a main request is in flight. Offline, it closes the header at once and shows
	 * the failure toast; online, it starts the home and banner requests and marks the refresh so
	 * that the results show a toast.
	 */
	@Override
	public void onRefresh() {
		if (mHomeRequest == null){
			if (NetWorkState.isNetworkAvailable(mContext)) {
				if (mHomeRequest == null) {
					mHomeRequest = new HomeRequest((Activity) mContext, null, null);
					mHomeRequest.setOnRecivedDataListener(HomeChannelWidget.this);
					mHomeRequest.executeOnPoolExecutor();
				}

				loadBannerInfo();

				mIsRefreshing = true;
			} else {
				onRefreshComplete();
				Toast.makeText(mContext,
						getResources().getString(R.string.search_refresh_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Ends both the refresh and load-more states and clears the pull flag.
	 */
	private void onRefreshComplete() {
		Log.i("xwcL", "onRefresh");
		mListView.stopRefresh();
		mListView.stopLoadMore();

		mIsRefreshing = false;

		// Applies a header image that arrived while the header was visible.
		if (mResetHeaderImage){
			mResetHeaderImage = false;
			setNewHeaderImageImmediately();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Set when a new header image became ready while the header was showing.
	 */
	private boolean mResetHeaderImage = false;
	
	/**
	 * Reacts only to finished picture downloads whose URL is non-empty and equal to the current
	 * "topLoading" resource URL; other pictures are ignored.
	 */
	@Override
	public void onDownloadStatusChanged(AbsDownloadTask downloadTask) {
		if (downloadTask != null
				&& downloadTask instanceof PicDownloadTask) {
			// 60: download finished
			if (downloadTask.getDownloadStatus() == 60) {
				PicDownloadTask htmlDownlodTask = (PicDownloadTask) downloadTask;
				String imgUrl = htmlDownlodTask.getDownloadUrl();
				String resImgUrl =  "";
				
				Object object = CloudResourceManager.getInstance().get(
						"topLoading");
				if (object != null && object instanceof PullToRefreshImageInfo) {
					PullToRefreshImageInfo info = (PullToRefreshImageInfo)object;
					resImgUrl = info.getUrl();
			    }
				
				if (!TextUtils.isEmpty(imgUrl) && imgUrl.equals(resImgUrl)){
					setNewHeaderImage();
				}
			}
		}
	}
	
	/**
	 * Posts the work to the main-thread handler. If the header currently has any visible height,
	 * it only marks the swap for onRefreshComplete; otherwise it applies the image at once.
	 */
	public void setNewHeaderImage(){
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mListView.getHeaderVisibleHeight() > 0) {
					mResetHeaderImage = true;
					Log.i("xwcb",
							"just mark reset, wait to setNewHeaderImage");
				} else {
					setNewHeaderImageImmediately();
				}
			}
		});
		
	}

	@Override
	public void onDownloadSizeChanged(AbsDownloadTask downloadTask) {

	}

	@Override
	public void onSpeedSizeChanged(AbsDownloadTask downloadTask) {

	}

	/**
	 * URL of the image currently set on the header; it lets an unchanged image skip decoding, and
	 * it is reset whenever the header is cleared.
	 */
	private String mLastBitmapImageUrl = "";
	/**
	 * Decodes and sets the image only when the resource URL is downloaded and differs from the
	 * last one set; a failed decode, a missing URL or an image not yet downloaded clears the
	 * header instead.
	 */
	private void setNewHeaderImageImmediately() {
		Log.i("xwcb", "it's time to setNewHeaderImage");
		String imgUrl = "";
		boolean isStrench = false;
		Object object = CloudResourceManager.getInstance().get(
				"topLoading");
		if (object != null && object instanceof PullToRefreshImageInfo) {
			PullToRefreshImageInfo info = (PullToRefreshImageInfo) object;
			imgUrl = info.getUrl();
			isStrench = info.isStrench();
		}
		if (!TextUtils.isEmpty(imgUrl) && PicDownloadManager.getInstance().isDownloaded(imgUrl)) {
			if (mLastBitmapImageUrl.equals(imgUrl)) {
				Log.i("xwc", "bitmap is no change, it's no need to set again");
				return;
			}
			String fileName = PicDownloadManager.getInstance()
					.getMappingCachePath(imgUrl);
			Bitmap bitmap = readImage(fileName);
			if (bitmap != null) {
				Log.i("xwc", "bitmap is decode success");
				mListView.setNewHeaderImage(bitmap, isStrench);
				mLastBitmapImageUrl = imgUrl;
			}else{
				Log.i("xwc", "bitmap is decode failed");
				mListView.clearHeaderImage();
				mLastBitmapImageUrl = "";
			}
		} else{
			Log.i("xwc", "imageurl is empty or pic not download");
			mListView.clearHeaderImage();
			mLastBitmapImageUrl = "";
		}
	}

	
	/**
	 * Returns null when decoding fails or throws; the caller treats null as a reason to clear the
	 * header.
	 */
	private Bitmap readImage(String filePath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = createOptions();
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 1080×400 image takes 864,000 bytes
	 * rather than 1,728,000. The purgeable flags let older Android versions reclaim the pixel
	 * memory.
	 */
	private BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}
}
