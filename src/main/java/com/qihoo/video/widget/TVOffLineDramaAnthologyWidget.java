/*
 * Builds a download picker for a show's episodes. Once a WebsiteInfo with a positive episode count
 * is set, the episodes are split into pages of 100. Each page is a five-column GridView in a
 * ViewPager, with a matching RadioGroup tab strip whose tabs are kept in step with the pages.
 * Tapping an episode button runs a network check, then an SD card check, then starts the download,
 * marks the episode on the button and its page adapter, and sends a stat count. onResumeView and
 * onPauseView add and remove the SD card, provider and download-status listeners. setCatlog and
 * setVideoId must be called before setWebsiteInfo, because page building reads them.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.CustomActivity;
import com.qihoo.video.TVOffLineSelectorActivity;
import com.qihoo.video.adapter.TVOffLineButtonAdapter;
import com.qihoo.video.adapter.ViewPagerAdapter;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.downloadutils.DownloadUtilsl;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.playertool.NetWorkChecker;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DownloadCheckedSDCardUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.ZhuShouUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class TVOffLineDramaAnthologyWidget extends LinearLayout implements
		SDCardManager.OnSDCardChangeListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, Observer, DownloadUtilsl.DownloadStatusListener {
	/**
	 * Category code passed to the provider, the adapters and the download key; setWebsiteInfo uses
	 * it to choose between the descending and ascending page layouts.
	 */
	private byte catlog = 0;
	private int screenWidth = 0;
	/**
	 * Episode count taken from websiteInfo.getUpdatedInfo(); it drives the page count and each
	 * page's episode range.
	 */
	private int numberSeries = 0;
	private String videoId = null;
	private String title=null;
	private Context mContext = null;
	private RadioGroup mRadioGroup = null;
	private WebsiteInfo websiteInfo = null;
	private ViewPager mOfflineViewPager = null;
	private ViewPagerAdapter mViewPagerAdapter = null;
	private LinearLayout Linear_not_net = null;
	private TextView tv_clickRetry = null;
	private final int eachPageNumberSeries = 100;
	/**
	 * One GridView per page, appended in the same order as the RadioGroup tabs, so tab i, pager
	 * page i and element i refer to the same range.
	 */
	private ArrayList<View> viewArray = null;
	private final int numColumns = 5;
	private String posterImageUrl=null;
	private HorizontalScrollView mScrollView=null;
	private StorageStateBar sdcardState=null;
	private LinearLayout bottomPanelLayout=null;
	/**
	 * Episode index of the last tapped button, stored with adapterView and mPlayButton so a
	 * download started later from the SD card callback still knows what to fetch and mark.
	 */
	private int mIndex=-1;
	private PlayButton mPlayButton;
	private AdapterView<?> adapterView=null;
	private DownloadCheckedSDCardUtil checkedSDCardUtil = null;

	public TVOffLineDramaAnthologyWidget(Context context) {
		this(context, null);
	}

	public TVOffLineDramaAnthologyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	/**
	 * Casts the context to Activity to read the screen width, so the widget must be hosted in an
	 * Activity; the retry handler further needs a TVOffLineSelectorActivity.
	 */
	protected void initWidget(Context context) {
		mContext = context;
		viewArray = new ArrayList<View>();
		LayoutInflater.from(context).inflate(R.layout.lay_offline_video, this);
		Linear_not_net = (LinearLayout) findViewById(R.id.Linear_not_net);
		tv_clickRetry = (TextView) Linear_not_net
				.findViewById(R.id.tv_clickRetry);
		tv_clickRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TVOffLineSelectorActivity toffLine = (TVOffLineSelectorActivity) mContext;
				// The page is reloaded only when the network is up and the activity already has a
				// download key.
				if (backBoolean(toffLine.getDownKey())) {
					toffLine.onReLoad();
				}
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mOfflineViewPager = (ViewPager) findViewById(R.id.offline_viewpager);
		mScrollView=(HorizontalScrollView) findViewById(R.id.offline_scroll_view);
		bottomPanelLayout=(LinearLayout) findViewById(R.id.bottom_panel_layout);
		sdcardState=new StorageStateBar(context);
		bottomPanelLayout.addView(sdcardState.getView());
		
		mRadioGroup.setOnCheckedChangeListener(this);
		mOfflineViewPager.setOnPageChangeListener(this);
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
		screenWidth=outMetrics.widthPixels;
	}

	/**
	 * 设置无网络服务界面是否显示
	 * 
	 * @param isShow
	 */
	public void setNotNetVisibility(boolean isShow) {
		if (Linear_not_net != null) {
			if (isShow) {
				Linear_not_net.setVisibility(View.VISIBLE);
			} else {
				Linear_not_net.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 判断是否有网和数据库数据
	 */
	public boolean backBoolean(String key) {
		// Returns true only when a network is available and the key is neither null nor empty.
		if (NetWorkState.isNetworkAvailable(mContext)
				&& !TextUtils.isEmpty(key)) {
			return true;
		} else {
			return false;
		}
	}

	private int getPageCount() {
		// Ceiling division with a floor of one page: 250 episodes gives 2 full pages plus a
		// remainder of 50, so 3 pages; 0 episodes still gives 1.
		int pageCount = numberSeries / eachPageNumberSeries;
		int ret = numberSeries % eachPageNumberSeries;
		if (ret > 0) {
			pageCount++;
		}
		pageCount = pageCount > 0 ? pageCount : 1;
		return pageCount;
	}

	/**
	 * 根据开始集数结束集数取出集数数据
	 * 
	 * @param startIndex
	 * @param endIndex
	 */
	private void setAdapterStartAndEnd(int startIndex, int endIndex) {
		// Each call builds a fresh adapter seeded with the episodes the provider already lists as
		// downloaded, and appends its grid as the next page.
		TVOffLineButtonAdapter adapter = new TVOffLineButtonAdapter(mContext);
		ArrayList<Integer> indexs = CommonProvider.getInstance()
				.findDownloadIndexs(catlog, videoId);
		adapter.setDownloadIndex(indexs);
		adapter.startIndex = startIndex;
		adapter.endIndex = endIndex;
		adapter.setCatlog(catlog);
		if (websiteInfo != null) {
			adapter.setLost(websiteInfo.getLost());
		}
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(numColumns);
		gridView.setAdapter(adapter);
		gridView.setSelector(android.R.color.transparent);
		gridView.setHorizontalSpacing(20);
		gridView.setOnItemClickListener(this);
		viewArray.add(gridView);
	}

	/**
	 * 显示动漫详细集数
	 */
	private void setListViewForAnime() {
		// Anime pages count down from the newest episode; for 250 episodes they are 250~151,
		// 150~51 and 50~1, the last end (-49) being clamped to 1.
		int startIndex = 0;
		int endIndex = 0;
		if (mRadioGroup.getChildCount() > 0) {
			mRadioGroup.removeAllViews();
		}
		if (numberSeries > eachPageNumberSeries) {
			//动漫分页
			int pageCount = getPageCount();
			for (int i = 0; i < pageCount; i++) {
				RankSegmentItem item = createCheckBox(mContext);
				// 设置分页索引;
				if (i < pageCount - 1) {
					startIndex = numberSeries - i * eachPageNumberSeries;
					item.setText(startIndex + "~"
							+ ((startIndex - eachPageNumberSeries) + 1));
				} else {
					startIndex = numberSeries - i * eachPageNumberSeries;
					item.setText(startIndex + "~" + "1");
				}
				mRadioGroup.addView(item);
				startIndex = numberSeries - i * eachPageNumberSeries;
				endIndex = (startIndex - eachPageNumberSeries) + 1;
				endIndex = endIndex < 1 ? 1 : endIndex;
				setAdapterStartAndEnd(startIndex, endIndex);
			}
			// The first tab starts checked so the strip matches page 0.
			RankSegmentItem item = (RankSegmentItem) mRadioGroup.getChildAt(0);
			item.setChecked(true);
		} else {
			// This branch runs only with 100 or fewer episodes, so the end is always 1 and a
			// single page runs from numberSeries down to 1.
			endIndex = numberSeries > eachPageNumberSeries ? numberSeries
					- eachPageNumberSeries : 1;
			setAdapterStartAndEnd(numberSeries, endIndex);
		}

	}

	/**
	 * 影视分页显示
	 */
	private void setListViewForTV() {
		// TV pages count up; for 250 episodes the tabs read 1-100, 101-200 and 201-250, and each
		// page range is clamped so it never passes numberSeries.
		int startIndex = 0;
		int endIndex = 0;
		if (mRadioGroup.getChildCount() > 0) {
			mRadioGroup.removeAllViews();
		}
		if (numberSeries > eachPageNumberSeries) {
			//影视分页
			int pageCount = getPageCount();
			for (int i = 0; i < pageCount; i++) {
				RankSegmentItem item = createCheckBox(mContext);
				// 设置分页索引;
				if (i < pageCount - 1) {
					item.setText((i * eachPageNumberSeries + 1) + "-"
							+ (i + 1) * eachPageNumberSeries);
				} else {
					item.setText((i * eachPageNumberSeries + 1) + "-"
							+ numberSeries);
				}
				mRadioGroup.addView(item);
				endIndex = (i + 1) * eachPageNumberSeries;
				endIndex = endIndex < numberSeries ? endIndex : numberSeries;
				startIndex = i * eachPageNumberSeries + 1;

				setAdapterStartAndEnd(startIndex, endIndex);
			}
			RankSegmentItem item = (RankSegmentItem) mRadioGroup.getChildAt(0);
			item.setChecked(true);
		} else {
			// With 100 or fewer episodes this always yields numberSeries, giving one page from 1
			// to numberSeries.
			endIndex = numberSeries > eachPageNumberSeries ? eachPageNumberSeries
					: numberSeries;
			startIndex = 1;
			setAdapterStartAndEnd(startIndex, endIndex);
		}
	}
	

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCatlog(byte catlog) {
		this.catlog = catlog;
	}

	/**
	 * 设置影片的Id
	 * 
	 * @param videoId
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * A null argument is ignored. When the updated count is not positive, no pages are built, but
	 * the pager still gets an adapter over whatever viewArray holds.
	 */
	public void setWebsiteInfo(WebsiteInfo websiteInfo) {
		if (websiteInfo != null) {
			this.websiteInfo = websiteInfo;
			if (this.websiteInfo.getUpdatedInfo() > 0) {
				numberSeries = (int) this.websiteInfo.getUpdatedInfo();
				// 4: 动漫
				if (catlog == 4) {
					setListViewForAnime();
				} else {
					setListViewForTV();
				}

			}

			mViewPagerAdapter = new ViewPagerAdapter(viewArray);
			mOfflineViewPager.setAdapter(mViewPagerAdapter);
		}

	}

	public void setPosterImageUrl(String posterImageUrl) {
		this.posterImageUrl = posterImageUrl;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int count = group.getChildCount();
		for (int i = 0; i < count; ++i) {
			RadioButton btn = (RadioButton) group.getChildAt(i);
			if (btn.getId() == checkedId
					&& mOfflineViewPager.getCurrentItem() != i) {
				mOfflineViewPager.setCurrentItem(i, true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Indexes past the tab count are ignored, which also covers the single-page case where no
		// tabs exist.
		if (mRadioGroup.getChildCount() > index) {
			RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
			// Measured width plus the scroll range approximates the full tab strip width;
			// scrolling happens only when the strip is wider than the screen.
			int width=mScrollView.getMeasuredWidth()+ mScrollView.getMaxScrollAmount();
			if (screenWidth < width) {
				// Centres the tab: a tab with left 600 and width 100 on a 480-pixel screen gives
				// 650 - 240 = 410.
				int scrollx = radioButton.getLeft() + radioButton.getWidth() / 2
						- screenWidth / 2;
				mScrollView.smoothScrollTo(scrollx, 0);
			}
			
			// Checking the tab fires onCheckedChanged, which finds the pager already on this page
			// and does nothing.
			radioButton.setChecked(true);
		}

	}
	
	/**
	 * The SD card helper is created on the first call only. Its callback reads the stored view,
	 * button and index, so a later onDownloadingVideo acts on the most recent tap.
	 */
	private void offLineVideo(final AdapterView<?> view,final PlayButton playButton,int index,final boolean is3G){
		adapterView=view;
		mPlayButton=playButton;
		mIndex=index;
		if (checkedSDCardUtil==null) {
			checkedSDCardUtil = new DownloadCheckedSDCardUtil((Activity) mContext);
			checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new  DownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener(){
				@Override
				public void onDownloadingVideo() {
					gotoDownloadVideo(is3G);
				}
			});
		}
		/*
		 * 默认SD卡不可用时不在此处下载
		 */
		if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
			// When the default card is not usable, no download starts here; it starts only if the
			// helper later calls onDownloadingVideo.
			return;
		}
		
		
		
		gotoDownloadVideo(is3G);
	}
	
	/**
	 * Builds the download key from the widget's fields plus the launch source and helper
	 * parameters of the host CustomActivity, so mContext must be one.
	 */
	private void gotoDownloadVideo(boolean is3G) {
		// 下载
		EpisodeDownloadUtils downloadUtils = EpisodeDownloadUtils
				.getInstance_2();

		Log.d("meng", "offlinevideo getLaunchFromStr="
				+ ((CustomActivity) mContext).getLaunchFromStr()
				+ "getZsParams=" + ((CustomActivity) mContext).getZsParams());

		DownloadKey  mDownloadKey =DownloadKey.initDownloadKey(
				videoId, catlog, mIndex,
				websiteInfo, posterImageUrl,is3G,
				((CustomActivity) mContext).getLaunchFromStr(),
				ZhuShouUtils.getInstance().getDownloadZsParams(
						((CustomActivity) mContext).getZsParams()));
		mDownloadKey.title=title;
		
		String playindex=QihuVideoApplication
				.getContextString(R.string.title_play_index);
		// Replaces each literal $ in the play-index string with episode + 1, and appends the
		// result to the title to form the subtitle.
		playindex = playindex.replaceAll("\\$",
				String.valueOf(mDownloadKey.episode + 1));
		mDownloadKey.subTitle=mDownloadKey.title+playindex;
		
		downloadUtils.downloadVideo(mDownloadKey);

		// The episode is marked as downloaded on the page adapter and the button as soon as the
		// request is made; onDownloadError undoes both marks.
		TVOffLineButtonAdapter adapter=(TVOffLineButtonAdapter) adapterView.getAdapter();
		adapter.addDownloadIndex(mIndex);
		mPlayButton.setAlreadyDownloadStatus(true);
		
		HashMap<String,String> hashMap=new HashMap<String,String>();
		hashMap.put("actionType", "download");
		hashMap.put("catalog", catlog+"");
		hashMap.put("vid",videoId);
		hashMap.put("episode",mIndex+"");
		DotCount.sendCount(mContext, AppInfo.getAntiCheatString(hashMap));
		Log.i("dot", AppInfo.getAntiCheatString(hashMap));
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on anything but a PlayButton are ignored, and the download path starts only from
		// the network checker's success callback.
		if (view != null && view instanceof PlayButton) {
			final PlayButton playButton = (PlayButton) view;
			final int index=playButton.getPlayIndex() - 1;
			//网络检查，如果用3G网络，会提示;
			NetWorkChecker.checkNetWorkDownload(getContext(), new NetWorkChecker.NetWorkCheckListener() {
				@Override
				public void onNetWorkOk(boolean is3G) {
					offLineVideo(parent, playButton, index, is3G);
				}
			});
		}

	}

	/**
	 * Must be paired with onPauseView. It registers the three listeners, then refreshes only the
	 * current page's download marks from the provider; a null result leaves the old marks in
	 * place.
	 */
	public void onResumeView() {
		SDCardManager.getInstance().addOnSDCardChangeListener(this);
		CommonProvider.getInstance().addObserver(this);
		EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(this);

		int index = mOfflineViewPager.getCurrentItem();
		if (viewArray != null && viewArray.size() != 0) {
			// Relies on the pager's current item matching the same index in viewArray.
			GridView view = (GridView) viewArray.get(index);
			if (view != null) {
				TVOffLineButtonAdapter adapter = (TVOffLineButtonAdapter) view
						.getAdapter();
				ArrayList<Integer> indexs = CommonProvider.getInstance()
						.findDownloadIndexs(catlog, videoId);
				if (indexs != null) {
					adapter.setDownloadIndex(indexs);
					adapter.notifyDataSetChanged();
				}
			}
		}
		sdcardState.update();

	}

	/**
	 * Undoes every registration made in onResumeView, including clearing the download status
	 * listener on the shared download helper.
	 */
	public void onPauseView() {
		SDCardManager.getInstance().removeSDCardChangeListener(this);
		CommonProvider.getInstance().deleteObserver(this);
		EpisodeDownloadUtils.getInstance_2().setDownloadStatusListener(null);
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onDownloadError(String refUrl, int epiSode, Object userInfo) {
		Integer index=epiSode;
		// 从每页GridView的适配器中移除下载失败的集数;
		for (int i = 0; i < viewArray.size(); i++) {
			GridView view = (GridView) viewArray.get(i);
			ListAdapter adapter = view.getAdapter();
			if (adapter != null && adapter instanceof TVOffLineButtonAdapter) {
				TVOffLineButtonAdapter buttonAdapter = (TVOffLineButtonAdapter) adapter;
				buttonAdapter.removeDownloadIndex(index);
			}
		}
		
		Log.d("onDownloadError", "onDownloadError     ======= "+userInfo);
		if (userInfo!=null && userInfo instanceof PlayButton) {
			PlayButton playButton=(PlayButton) userInfo;
			playButton.setAlreadyDownloadStatus(false);
		}
	}

	@Override
	public void onChangeSDCard(SDCardManager.OnSDCardChangeListener.SDCardChangeType type) {
		sdcardState.update();
	}
	
	/**
	 * Builds one tab for the strip. The transparent button drawable hides the radio circle,
	 * leaving only the coloured text and its underline.
	 */
	private RankSegmentItem createCheckBox(Context context) {
		RankSegmentItem checkBox = new RankSegmentItem(context);
		ColorStateList colorStateList = getResources().getColorStateList(R.drawable.tab_top_item_color);
		int padding = (int) getResources().getDimension(R.dimen.rank_segment_item_padding);
		int paddingTop = (int) getResources().getDimension(R.dimen.rank_segment_item_padding_top);
		checkBox.setPadding(padding, paddingTop, padding, paddingTop);
		checkBox.setTextColor(colorStateList);
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		checkBox.setButtonDrawable(getResources().getDrawable(R.color.transparent));
		checkBox.setUnderLinePadding(15);
		return checkBox;
	}
}
