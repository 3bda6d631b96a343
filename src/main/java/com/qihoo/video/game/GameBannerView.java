/*
 * Shows a horizontally swiping banner of game items with a title line and a row of dot indicators,
 * and advances one page every five seconds. setDataList stores the array that the inner pager
 * adapter, the page-selection callback and the indicator all read. The adapter reports a
 * near-endless page count and maps each position onto the array by modulo, so the pager can keep
 * moving forward. The view is itself the Runnable posted on the main-thread handler for
 * auto-sliding, and a touch pauses it until the finger lifts. Tapping a page opens the item's uri
 * or, for action type 1, opens the installed game or starts a download after network and storage
 * checks.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.io.File;
import java.util.Stack;

import net.tsz.afinal.FinalBitmap;

public class GameBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable {
	/**
	 * Dot size in pixels, read from resources in init. The dots are square and get half this value
	 * as margin on each side.
	 */
	private static int INDICATOR_DOT_HEIGHT = 0;
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private final static int PERIOD = 5000;
	private ViewPager mViewPager;
	private BannerAdapter mAdapter = new BannerAdapter();
	/**
	 * Starts as an empty array so getCount and onPageSelected can read its length before any data
	 * is set.
	 */
	private GameItemInfo[] mDataList = new GameItemInfo[0];
	private LinearLayout mIndicator;
	/**
	 * Bound to the main looper, so run, which moves the ViewPager, executes on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mTitleView;
	private Context mContext;

	public GameBannerView(Context context) {
		super(context);
		init(context);
	}

	public GameBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared setup for all three constructors: inflates the layout into this view, then wires the
	 * pager to the adapter and makes this view its page listener. The title stays hidden until
	 * setDataList receives a non-empty array. When clone info is present, the pager shows the
	 * clone placeholder background.
	 */
	private void init(Context context) {
		INDICATOR_DOT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.game_banner_dot_size);
		LayoutInflater.from(context).inflate(R.layout.game_banner_view,this);
		mContext = context;
		mViewPager = (ViewPager)findViewById(R.id.vp_banner);
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
			mViewPager.setBackgroundResource(R.drawable.game_banner_default_clone);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mTitleView = (TextView)findViewById(R.id.title);
		mTitleView.setVisibility(View.INVISIBLE);
		mIndicator = (LinearLayout)findViewById(R.id.indicator);
	}
	
	/**
	 * Sizes the banner to full width and a height of 11/24 of the screen width; for example, 1080
	 * px wide gives 11*1080/24 = 495 px. It uses AbsListView params, so the view is meant to sit
	 * inside a list.
	 */
	public void initLayoutParams(){
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Multiplying before dividing keeps precision in integer arithmetic.
		int bannerHeight = 11 * screenWidth / 24;
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, bannerHeight));
	}
	
	/**
	 * A null array is ignored and the previous data stays. Otherwise the pager restarts at item 0
	 * without animation and the indicator is rebuilt with one dot per item. For a non-empty list
	 * the title and first dot are set, and the placeholder background is cleared.
	 */
	public void setDataList(GameItemInfo[] dataList){
		if(dataList != null){
			mTitleView.setVisibility(dataList.length > 0?View.VISIBLE:View.INVISIBLE);
			mDataList = dataList;
			// Reassigning the adapter makes the pager rebuild its pages from the new array.
			mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(0, false);
			initIndicator();
			if(mDataList.length > 0){
				// Fills the title and selects the first dot directly rather than waiting for a
				// page-change callback.
				onPageSelected(0);
				mViewPager.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Recycles page ImageViews: destroyItem pushes removed views onto a stack, and instantiateItem
	 * pops one before it creates a new view. The same adapter handles clicks on every page.
	 */
	private class BannerAdapter extends PagerAdapter implements android.view.View.OnClickListener {

		private Stack<ImageView> mStack = new Stack<ImageView>();

		@Override
		public int getCount() {
			// An empty list yields zero pages; otherwise Integer.MAX_VALUE lets the pager keep
			// scrolling forward, with positions folded onto the data by modulo.
			return mDataList.length == 0?0:Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if(view == obj){
				return true;
			}else{
				return false;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = null;
			if(mStack.size() > 0) {
				v = mStack.pop();
			}
			// Only newly created views get center-crop scaling and this adapter as click listener;
			// recycled views keep both.
			if(v == null) {
				v = new ImageView(getContext());
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setOnClickListener(this);
			}
			// Position modulo length picks the item; for example, position 7 with 3 items shows
			// item 1.
			loadImage(v, mDataList[position % mDataList.length]);
			container.addView(v);
			return v;
		}
		
		/**
		 * Returns without touching the view or its tag when the item has no banner url. Otherwise
		 * FinalBitmap loads the url with the default or clone placeholder, sized by the view's
		 * current width and height, and the item becomes the tag so onClick can find it.
		 */
		private void loadImage(ImageView view, GameItemInfo bean) {
			if(view == null || bean == null || bean.mBannerImageUrl == null) {
				return;
			}
			int bgResId = R.drawable.game_banner_default;
			if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
				bgResId = R.drawable.game_banner_default_clone;
			}
			FinalBitmap.getInstance().display(view, bean.mBannerImageUrl, null, bgResId, view.getWidth(), view.getHeight());
			view.setTag(bean);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView v = (ImageView)object;
			container.removeView(v);
			// Kept for reuse by the next instantiateItem.
			mStack.push(v);
		}

		@Override
		public void onClick(View v) {
			// The tag set in loadImage identifies the clicked item; a view without a tag is
			// ignored.
			GameItemInfo g = (GameItemInfo)v.getTag();
			if(g == null){
				return;
			}
			// A non-empty uri takes priority over the action type: it is opened as a VIEW intent
			// with startfrom=inside appended.
			if(!TextUtils.isEmpty(g.uri)){
				Uri uri = Uri.parse(g.uri);
				uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
				final Intent intent=new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(uri);
				StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
				return;
			}
			int type = g.mActionType;
			// action type 1: download or open the game
			if(type == 1){
				performDownloadAction(g);
			}
		}
		
	}
	
	/**
	 * If the package is installed at the item's version code or newer, its launch intent is
	 * started and nothing is downloaded. A failed lookup, such as a package that is not installed,
	 * is caught and falls through to the download path. Without a network, or when the same url is
	 * already downloading, only a toast is shown.
	 */
	private void performDownloadAction(final GameItemInfo gameItemInfo){
		try {
			PackageInfo packageInfo = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(gameItemInfo.mPackageName, 0);
			if (packageInfo != null) {
				if(packageInfo.versionCode >= gameItemInfo.mVersionCode){
					//如果已经安装就打开
					PackageManager pm = mContext.getPackageManager();
					Intent openapp = pm.getLaunchIntentForPackage(gameItemInfo.mPackageName);
					mContext.startActivity(openapp);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!NetWorkState.isNetworkAvailable(mContext)) { // 网络不可用
			Toast.makeText(mContext, mContext.getString(R.string.game_network_error), Toast.LENGTH_SHORT).show();
		} else {
			if (GameDownloadManager.getInstance().isDownloadingAndStateNormal(gameItemInfo.mDownloadUrl)) {
				Toast.makeText(mContext, gameItemInfo.mAppName + mContext.getString(R.string.game_is_downloading), Toast.LENGTH_SHORT).show();
				return;
			}

			// The cast throws if the view was built with a context that is not an Activity.
			GameDownloadCheckedSDCardUtil checkedSDCardUtil = new GameDownloadCheckedSDCardUtil((Activity) mContext);
			// This runs only when the storage check finishes later through a dialog or popup. It
			// sets the apk path under the game folder, named after the package, before
			// downloading.
			checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new GameDownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {

				@Override
				public void onDownloadingVideo() {
					gameItemInfo.setLocalPath(AppFolderManager.getInstance().getGameFileFolder() + File.separator + gameItemInfo.mPackageName + ".apk");
					GameDownloadManager.getInstance().downloadApp((Activity) mContext, gameItemInfo);
				}
			});
			// True only when the selected card can take the download now. False means a message
			// was shown or a dialog will call back later, so returning here avoids a second
			// download.
			boolean isExit = checkedSDCardUtil.getCheckedDefaultSDCard();
			if (!isExit)
				return;
			GameDownloadManager.getInstance().downloadApp((Activity) mContext, gameItemInfo);
		}
	}

	@Override
	public void onPageScrollStateChanged(int status) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Folds the virtual page position onto the data, so page 10 of 4 items is item 2, then
		// updates the title and highlights that dot.
		int size = mDataList.length;

		if(size == 0) {
			return;
		}

		position = position % size;
		GameItemInfo bean = mDataList[position];
		mTitleView.setText(bean.mTitle);
		setIndicator(position);
	}
	
	/**
	 * One normal dot per item; setIndicator relies on child i matching item i.
	 */
	private void initIndicator(){
		mIndicator.removeAllViews();
		for(int i = 0; i < mDataList.length; i++){
			ImageView img = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(INDICATOR_DOT_HEIGHT, INDICATOR_DOT_HEIGHT);
			params.leftMargin = params.rightMargin = INDICATOR_DOT_HEIGHT/2;
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.game_banner_dot_normal);
			mIndicator.addView(img);
		}
	}

	/**
	 * Expects a position already reduced modulo the data length.
	 */
	private void setIndicator(int position) {
		for (int i = 0; i < mDataList.length; i++) {
			ImageView img = (ImageView) mIndicator.getChildAt(i);
			img.setImageResource(i == position ? R.drawable.game_banner_dot_selected : R.drawable.game_banner_dot_normal);
		}
	}

	/**
	 * Removing first keeps at most one pending advance, so repeated calls do not speed up the
	 * slide.
	 */
	public void startAutoSlide() {
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, PERIOD);
	}

	public void stopAutoSlide() {
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Moves one page forward with animation and reposts itself, so slides repeat every PERIOD
		// until stopAutoSlide removes the callback.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		mHandler.postDelayed(this, PERIOD);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAutoSlide();
			requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoSlide();
			requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
