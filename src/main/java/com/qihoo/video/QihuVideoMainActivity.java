/*
 * Hosts the home screen: a ViewPager whose only page is a HomeChannelWidget, a bottom tab bar, and
 * a surprise view fed by cloud resources. onCreate first passes the launching intent to redirect,
 * which may open another page (offline list, live, detail or web pages, a player) and set
 * mRequestDataLater so the home widgets reload on a later resume instead of now. A static
 * ACTIVITY_COUNT tracks instances, and any instance that raises it above 1 finishes itself. The
 * connectivity receiver and cloud observers are added in onCreate and removed in onDestroy; the
 * CommonProvider observer is added in onResume and removed in onPause. While registered, that
 * observer refreshes the download badge on each status change that is not downloading.
 */
package com.qihoo.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qihoo.download.impl.pic.PicDownloadManager;
import com.qihoo.video.adapter.HomeViewPagerAdapter;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.broadcastreceiver.DownloadApkReceiver;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.game.GameActivity;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.CloudRequest;
import com.qihoo.video.httpservices.FavoriteRequest;
import com.qihoo.video.httpservices.FromStatisticsRequest;
import com.qihoo.video.huajiao.HuaJiaoManager;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.CloudResourceManager;
import com.qihoo.video.manager.PluginManagerUtils;
import com.qihoo.video.manager.PushMessageManager;
import com.qihoo.video.manager.SharedPreferencesManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.BannerAdMarkInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.PullToRefreshImageInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.privateutils.UmengUtils;
import com.qihoo.video.services.MagicPocketService;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.AppUpgrade;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.MaskHelper;
import com.qihoo.video.utils.MessagePool;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.Utils;
import com.qihoo.video.widget.HomeChannelWidget;
import com.qihoo.video.widget.TabSurpriseView;
import com.qihoo.video.widget.ViewPagerWidget;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 影视娱乐主界面
 */
public class QihuVideoMainActivity extends MainCustomActivity implements RadioGroup.OnCheckedChangeListener, Observer,
		AsyncRequest.OnRecivedDataListener {

	private final String TAG = "QihuVideoMainActivity";

	/**
	 * Shared by all instances: onCreate increments it, onDestroy decrements it but not below 0,
	 * and redirect resets it to 0 whenever the launching intent has extras.
	 */
	private static int ACTIVITY_COUNT = 0;
	private List<View> viewList = null;
	private ViewPager mViewPager = null;
	private BroadcastReceiver receiver = null;
	private HomeViewPagerAdapter pagerAdapter = null;
	private HomeChannelWidget mHomeChannelWidget = null;
	public static final String KEY_REDIRECTION = "redirection";
	public static final String VALUE_REDIRECTION_OFFLINE = "offline";
	public static final String KEY_PUSH_MESSAGE = "push";
	public static final String VALUE_REDIRECTION_LIVE = "live";
	public static final String KEY_PUSH_OFFLINE_INDEX = "offline_index";
	public static final String VALUE_REDIRECTION_MOVIE_SELECTS = "movie_selects";
	public static final String VALUE_REDIRECTION_MOVIE_BOUGHT = "movie_bought";
	public static final String VALUE_REDIRECTION_GAMEACTIVITY = "game_acitivity";
	/**
	 * Set when redirect opens another page first; a later onResume then reloads the widgets and
	 * clears it, and the connectivity receiver skips its reload while it is set.
	 */
	private boolean mRequestDataLater = false;
	/**
	 * Keeps the first onResume after onCreate from acting on mRequestDataLater.
	 */
	private boolean mFirstResume = true;
	private FavoriteRequest favoriteRequest;
	private ImageView mDotImage;
	private TabSurpriseView mSurpriseView;
	private View mTabView;
	public static final String EXTRA_JUMP_URI = "jump_uri";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "QihuVideoMainActivity" + "--onCreate(): ACTIVITY_COUNT=" + ACTIVITY_COUNT + ", this: " + this);
		setContentView(R.layout.activity_main);
		updateFavoriteRequest();
		Intent intent = getIntent();
		mHomeChannelWidget = new HomeChannelWidget(this);
		mHomeChannelWidget.onCreate();
		// 处理接收的push消息，如果接收消息同时也直接进入详情
		if (intent != null) {
			// redirect runs before the count is incremented, so when it resets ACTIVITY_COUNT to 0
			// this instance ends up counted as 1 and cleanActivity keeps it.
			redirect(intent);
			MessagePool.getInstance().get("com.qihoo.video.manager.PushMessageManager.KEY_DATA");
		}
		ACTIVITY_COUNT++;
		// With a count above 1 this instance finishes; finish() does not return from onCreate, so
		// the setup below still runs.
		cleanActivity();
		mViewPager = (ViewPager) findViewById(R.id.wiondow_viewpager_id);
		mTabView = findViewById(R.id.redio_bottab);
		HuaJiaoManager.getInstance().setAnchorView(mTabView);
		viewList = new ArrayList<View>();
		// Cached data is loaded into the widget before it becomes the pager's single page, index
		// 0.
		mHomeChannelWidget.readCacheData();
		viewList.add(mHomeChannelWidget);
		pagerAdapter = new HomeViewPagerAdapter(viewList);
		mViewPager.setAdapter(pagerAdapter);
		mSurpriseView = (TabSurpriseView) findViewById(R.id.horse_race_lamp);
		mSurpriseView.setOnLoadedListener(mOnLoadedListener);

		if (intent != null) {
			String name = IntentParser.getStringExtra("name", intent);
			// Returning from VideoDetailActivity reloads the widgets at once and returns early,
			// skipping the receiver, guide mask, report, upgrade check, cloud requests and plugin
			// setup below.
			if (!TextUtils.isEmpty(name) && name.equals("VideoDetailActivity")) {
				startReload();
				return;
			} else {
				if (NetWorkState.isNetworkAvailable(this)) {
					final boolean is3g = NetWorkState.is3G(this);
					if (is3g) {
						Toast.makeText(this, R.string.network_3g_tip, Toast.LENGTH_SHORT).show();
					}
					Log.e("request", "request data in onCreat()");
					// The extra home data is requested 3000 ms later, and only if the network was
					// available when onCreate ran.
					MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							requestData();
						}
					}, 3000);
				}
			}
		}

		registerNetWorkListener();
		new MaskHelper().createOnce(this, R.layout.mask_main_guide, "KEY_MAIN_GUIDE");
		doReport();
		checkUpgrade();
		getCloudConfig();
		if (AppSettings.getInstance().getStartMagicPocker()) {
			Intent magicPockerService = new Intent(this, MagicPocketService.class);
			startService(magicPockerService);
		}
		// tabBar is registered as String[] and adTag as BannerAdMarkInfo before the observers are
		// added and request() is called; mTabSurpriseObserver checks for a String[] under tabBar.
		CloudResourceManager.getInstance().registerClass("tabBar", String[].class);
		CloudResourceManager.getInstance().registerClass("adTag",
				BannerAdMarkInfo.class);
		CloudResourceManager.getInstance().addObserver(mTabSurpriseObserver);
		CloudResourceManager.getInstance().addObserver(mPullToRefreshImageObserver);
		CloudResourceManager.getInstance().request();
		PluginManagerUtils.getInstance().onCreate();
		DownloadApkReceiver.getInstance().register(this);
	}

	/**
	 * 更新收藏红点显示状态
	 */
	private void updateFavoriteRequest() {
		// The response reaches OnRecivedData, which matches it by identity against this field.
		favoriteRequest = new FavoriteRequest(this, null, null, true);
		favoriteRequest.setOnRecivedDataListener(this);
		favoriteRequest.executeOnPoolExecutor(null);
	}

	private void checkUpgrade() {
		// The check runs only while the show-upgrade flag is false; redirect, called earlier in
		// onCreate when an intent exists, sets it to false.
		boolean isShowTip = AppSettings.getInstance().getShowUpgrade();
		if (!isShowTip) {
			HashMap<String, String> extra = AppSettings.getUpgradeLog(1);
			final boolean cuka = Utils.getManifestParameter("CHECK_UPDATE");
			new AppUpgrade(this).checkUpgrade(true, extra, cuka);
		}
	}

	private void getCloudConfig() {
		CloudRequest request = new CloudRequest();
		request.executeOnPoolExecutor();
	}

	private void doReport() {
		long lastTime = AppSettings.getInstance().getLastupgradeTime2();
		// The stored time is rewritten only when statistics are on and it does not fall on the
		// same day as now, so at most once per day.
		if (UmengUtils.getStatistics() && !DateUtil.isSameDay(lastTime, System.currentTimeMillis())) {
			AppSettings.getInstance().setLastupgradeTime2(System.currentTimeMillis());
		}
	}

	public static void clearInstanceCount() {
		ACTIVITY_COUNT = 0;
	}

	public static int getInstanceCount() {
		return ACTIVITY_COUNT;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String uri = intent.getStringExtra(EXTRA_JUMP_URI);
		try {
			// Any exception from opening the uri is logged and shown as the open-failed toast
			// instead of propagating.
			startActivity(uri, true);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.open_page_failed, Toast.LENGTH_SHORT).show();
		}

		// index defaults to -1, which leaves the page alone; a different valid index switches page
		// without animation.
		int index = intent.getIntExtra("index", -1);
		if (index > -1 && mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index, false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppSettings.getInstance().getIsOPenService();

		// FLAG_NEEDS_MENU_KEY is looked up by reflection on API 11 and above; if the field is
		// missing or inaccessible, the window is left unchanged.
		if (Build.VERSION.SDK_INT >= 11) {

			try {
				Field fieldUIOption = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
				int flag = fieldUIOption.getInt(null);
				Window window = this.getWindow();
				window.addFlags(flag);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}

		}
	}

	// 页面跳转
	private void redirect(Intent intent) {
		AppSettings.getInstance().setShowUpgrade(false);
		Bundle bundle = intent.getExtras();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String awakeServiceName = sp.getString("aWakeService", "");
		if (!TextUtils.isEmpty(awakeServiceName)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("AppName", awakeServiceName);
			sp.edit().remove("aWakeService").commit();
		}
		if (bundle != null) {
			clearInstanceCount();
			String redirection = bundle.getString(KEY_REDIRECTION);

			// 离线数据下载
			if (VALUE_REDIRECTION_OFFLINE.equals(redirection)) {
				int index = bundle.getInt(KEY_PUSH_OFFLINE_INDEX, 0);
				if (index > 0) {
					Log.i("offlinePush", "openOfflinePush");
				}
				startActivity(new Intent(getApplicationContext(), OffLineActivity.class).putExtra("index", index));
				setIntent(null);
				return;
			} else if (VALUE_REDIRECTION_LIVE.equals(redirection)) {
				// Each of these redirects sets mRequestDataLater, so the home widgets reload when
				// this page resumes later.
				mRequestDataLater = true;
				// 直播跳转
				Intent newIntent = new Intent(getApplicationContext(), LiveDetailPageActivity.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
				return;
			} else if (VALUE_REDIRECTION_MOVIE_SELECTS.equals(redirection)) {
				mRequestDataLater = true;
				startActivity(bundle.getString("uri"), true);
				return;
			} else if (VALUE_REDIRECTION_MOVIE_BOUGHT.equals(redirection)) {
				mRequestDataLater = true;
				startActivity(bundle.getString("uri"), true);
				return;

			} else if (VALUE_REDIRECTION_GAMEACTIVITY.equals(redirection)) {
				// 游戏跳转
				mRequestDataLater = true;
				Intent newIntent = new Intent(getApplicationContext(), GameActivity.class);
				startActivity(newIntent);
				return;
			}

			// Extras without a known redirection are treated as a push message; anything that is
			// not a MessageBean ends handling here.
			Serializable object = bundle.getSerializable(KEY_PUSH_MESSAGE);
			if (object == null || !(object instanceof PushMessageManager.MessageBean)) {
				return;
			}
			PushMessageManager.MessageBean msg = (PushMessageManager.MessageBean) object;
			mRequestDataLater = true;
			clearInstanceCount();

			// The push is reported through a statistics request and the push_click and push events
			// before any page is opened.
			FromStatisticsRequest fRequest = new FromStatisticsRequest();
			fRequest.executeOnPoolExecutor("push", msg.covertxt);

			ActionMarkerInfoMap events = new ActionMarkerInfoMap();
			events.addPage("home_channel_widget");
			events.addUrl(msg.url);
			events.addTitle(msg.covertxt);
			ActionMarkerManager.onEvent(this, "push_click", events);
			ActionMarkerManager.onPushEvent(this, msg.covertxt, 2L);

			// A message with a uri opens it and stops; if opening throws, the deferred reload is
			// cancelled because this page stays in front.
			if (!TextUtils.isEmpty(msg.uri)) {
				try {
					startActivity(msg.uri, true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.open_page_failed, Toast.LENGTH_LONG).show();
					mRequestDataLater = false;
				}
				return;
			}
			// Category 0 counts as 1; for example, pagetype 2 with category 0 opens
			// MovieDetailActivity.
			int cat = msg.category == 0 ? 1 : msg.category;

			// pagetype 1 opens nothing and cancels the deferred reload; unknown pagetypes also
			// open nothing but leave mRequestDataLater set.
			switch (msg.pagetype) {
			case 1:
				mRequestDataLater = false;
				break;
			case 2: {
				Intent detailIntent = new Intent();
				// cat is stored as a byte extra, so it has to be read back as a byte.
				detailIntent.putExtra("cat", (byte) cat);
				detailIntent.putExtra("videoid", msg.videoId);
				detailIntent.putExtra("title", msg.title);
				// Category values other than 1 to 4 set no class, so no detail page is opened
				// and this page stays in front.
				switch ((byte) cat) {
				case 1:
					detailIntent.setClass(this, MovieDetailActivity.class);
					break;
				case 2:
				case 4:
					detailIntent.setClass(this, TVDetailActivity.class);
					break;
				case 3:
					detailIntent.setClass(this, VarietyDetailActivity.class);
					break;
				default:
					mRequestDataLater = false;
					return;
				}
				startActivity(detailIntent);
				break;
			}
			case 3:
				Intent newIntent2 = new Intent(getApplicationContext(), VideoWebSiteActivity.class);
				newIntent2.putExtra("loadUrl", msg.url);
				startActivity(newIntent2);
				break;
			case 4:// 直播详情
				LiveDetailPageActivity.startLiveDetailActivity(this, msg.tvName,
						msg.tvId, msg.tvCover, msg.xstmUrl);
				break;
			case 5:// 所有直播详情
				Intent detailpageIntent = new Intent(this, LiveListActivity.class);
				startActivity(detailpageIntent);
				break;
			case 6: {
				// The player starts only when a stream url is present; otherwise nothing opens.
				if(!TextUtils.isEmpty(msg.xstmUrl)){
					PlayerInfo mPlayerInfo = new PlayerInfo();
					mPlayerInfo.setCatlog((byte)0);
					mPlayerInfo.setVideoTitle(msg.title);
					mPlayerInfo.setXstmUrl(msg.xstmUrl);  
					PlayerStarter.getInstance(this).startPlayer(mPlayerInfo);
				}
				break;
			}
			case 7:// 频道tv
				ChannelTvActivity.startChannelActivity(this, msg.title, msg.cid, msg.filter,
						msg.tid);
				break;
			case 8:// 专辑详情
				AlbumDetailActivity.startAlbumDetailActivity(this, msg.topicid, msg.title);
				break;
			default:
				break;
			}
		}
	}

	private void cleanActivity() {

		if (ACTIVITY_COUNT > 1) {
			finish();
			return;
		}
	}

	private void unregisterNetWorkListener() {
		if (receiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; it is logged, and receiver is cleared either way.
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	private void startReload() {
		// Without a network nothing reloads.
		if (!NetWorkState.isNetworkAvailable(QihuVideoApplication.getContext())) {
			return;
		}
		for (View view : viewList) {
			// Only pages that are ViewPagerWidget are told the network is connected; other views
			// in viewList are skipped.
			if (view instanceof ViewPagerWidget) {
				ViewPagerWidget widget = (ViewPagerWidget) view;
				widget.onNetWorkContected();
			}
		}
	}

	private void registerNetWorkListener() {

		// Unregistering first leaves a single receiver even if this runs twice.
		unregisterNetWorkListener();

		receiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				// Each connectivity broadcast schedules a reload 2000 ms later, skipped while
				// mRequestDataLater is set, which leaves the reload to onResume.
				MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mRequestDataLater) {
							startReload();
						}
					}
				}, 2000);
			}

		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}

	private void showSurprise(RadioGroup group, int selected) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only the selected button is hidden, and only when mSurpriseView.show(i) returns
			// true; every other button is made visible.
			if (i == selected && mSurpriseView.show(i)) {
				group.getChildAt(i).setVisibility(View.INVISIBLE);
			} else {
				group.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			// All buttons are made visible first; when the checked button maps to another page,
			// the pager switches with animation and showSurprise may hide that button again.
			button.setVisibility(View.VISIBLE);
			if (button.getId() == checkedId) {
				if (mViewPager.getCurrentItem() != i) {
					mViewPager.setCurrentItem(i, true);
					showSurprise(group, i);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBadge();
		mHomeChannelWidget.onResume();
		// Paired with deleteObserver in onPause, so badge updates arrive only while resumed.
		CommonProvider.getInstance().addObserver(this);
		// Acted on only from the second onResume: with the flag set in onCreate, the first resume
		// just clears mFirstResume, and a later resume reloads and clears the flag.
		if (mRequestDataLater && !mFirstResume) {
			startReload();
			mRequestDataLater = false;
		}
		mFirstResume = false;
		// The banner slides only while the first page is shown.
		if (mViewPager.getCurrentItem() == 0) {
			mHomeChannelWidget.startBannerSlide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonProvider.getInstance().deleteObserver(this);
		mHomeChannelWidget.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHomeChannelWidget.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterNetWorkListener();

		// Clamped at 0 because redirect may already have reset the count.
		ACTIVITY_COUNT = Math.max(0, ACTIVITY_COUNT - 1);
		Log.d(TAG, "onDestroy():" + ACTIVITY_COUNT);
		mHomeChannelWidget.destroy();
		Log.e(TAG, "onDestroy() end , this: " + this);
		CloudResourceManager.getInstance().deleteObserver(mPullToRefreshImageObserver);
		CloudResourceManager.getInstance().deleteObserver(mTabSurpriseObserver);
		PluginManagerUtils.getInstance().onDestory();
		DownloadApkReceiver.getInstance().unregister(this);
		HuaJiaoManager.getInstance().clearAnchorView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down of the search key opens SearchActivity; repeats and other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateBadge() {

		int count = CommonProvider.getInstance().getCount();
		setBadgeInfo(count);
	}

	@Override
	void OnBannerClick() {
	}

	@Override
	public void update(Observable o, Object data) {
		if (data instanceof DownloadInfo) {
			DownloadInfo info = (DownloadInfo) data;
			// Updates during downloading are ignored; any other status refreshes the badge from
			// CommonProvider's count.
			if (info.getStatus() != DownloadStatus.STATUS_DOWNLOADING) {
				updateBadge();
			}
		}
	}

	private void requestData() {
		mHomeChannelWidget.requestExtraData();
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// Only the favorite response is handled; the dot follows the stored
		// key_index_favorites_update flag, and nothing changes when data or mDotImage is null.
		if (request == favoriteRequest) {
			if (data != null && mDotImage != null) {
				if (SharedPreferencesManager.getBooleanValue(this, "key_index_favorites_update")) {
					mDotImage.setVisibility(View.VISIBLE);
				} else {
					mDotImage.setVisibility(View.INVISIBLE);
				}
			}
			// Once this is null, later responses no longer match the identity check.
			favoriteRequest = null;
		}
	}

	private Observer mPullToRefreshImageObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Log.i("xwc", "new header image is get");
			String newImageUrl = "";
			Object object = CloudResourceManager.getInstance().get("topLoading");
			if (object != null && object instanceof PullToRefreshImageInfo) {
				PullToRefreshImageInfo headerImage = (PullToRefreshImageInfo) object;
				newImageUrl = headerImage.getUrl();
			}
			// A new header image that is not yet downloaded is fetched first; an empty url or an
			// already-downloaded image goes straight to setNewHeaderImage.
			if (!TextUtils.isEmpty(newImageUrl) && !PicDownloadManager.getInstance().isDownloaded(newImageUrl)) {
				PicDownloadManager.getInstance().startDownload(newImageUrl);
			} else {
				mHomeChannelWidget.setNewHeaderImage();
			}
		}
	};

	private Observer mTabSurpriseObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Object object = CloudResourceManager.getInstance().get("tabBar");
			Log.i("jy", "data received " + object);
			// Only a String[] stored under tabBar reaches the surprise view, passed as a list.
			if (object != null && object instanceof String[]) {
				Log.i("jy", "data received " + Arrays.toString((String[]) object));
				mSurpriseView.setImage(Arrays.asList((String[]) object));
			}
		}

	};

	private TabSurpriseView.OnLoadedListener mOnLoadedListener = new TabSurpriseView.OnLoadedListener() {

		@Override
		public void onLoad() {
		}
	};

}
