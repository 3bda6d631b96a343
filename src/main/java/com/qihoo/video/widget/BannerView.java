/*
 * A home-screen image carousel that pages endlessly through an array of banner entries. It shows
 * the current entry's title and a row of indicator dots, and opens a target when an image is
 * tapped. setDataList replaces the array, resets the pager to item 0 and rebuilds the dots. The
 * inner adapter reports a huge page count, maps each page to an entry by modulo and recycles page
 * frames through a stack. Once startAutoSlide is called, a main-looper Handler advances one page
 * every five seconds, and touches pause that cycle until the finger lifts.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.AlbumDetailActivity;
import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.LiveDetailPageActivity;
import com.qihoo.video.LiveListActivity;
import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.VideoWebSiteActivity;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.game.GameDownloadCheckedSDCardUtil;
import com.qihoo.video.game.GameItemInfo;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.BannerAppDownloadManager;
import com.qihoo.video.manager.CloudResourceManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.AdvertiseItem;
import com.qihoo.video.model.BannerAdMarkInfo;
import com.qihoo.video.model.BannerInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.Maker;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Stack;

import net.tsz.afinal.FinalBitmap;

/**
 * The view is its own Runnable, so the same object is posted to mHandler as the auto-slide step
 * and removed again by stopAutoSlide.
 */
public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable {
    private Context mContext;
    private ViewPager mViewPager;

    private BannerAdapter mAdapter;

    /**
     * Starts as an empty array rather than null, so the adapter reports zero pages until
     * setDataList supplies data.
     */
    private BannerInfo[] mDataList = new BannerInfo[0];
    private TextView mTitleView;
    private ImageView mPlayIcon;
    private LinearLayout mIndicator;
    /**
     * Static, so every instance overwrites it in init with the same dimension; it is used as each
     * dot's width and height, and half of it as each side margin.
     */
    private static int INDICATOR_DOT_HEIGHT = 0;

    // 轮播周期
    private static final int PERIOD = 5000;
    /**
     * Bound to the main looper, so run() moves the pager on the UI thread whichever thread calls
     * startAutoSlide.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the hash codes of type-11 entries that have been shown at least once; onPageSelected
     * is the only place that fills it.
     */
    private HashSet<Integer> mYunYingAd;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Read from resources on every construction, replacing any value an earlier instance
        // stored.
        INDICATOR_DOT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.banner_view_indicator_dot_height);
        LayoutInflater.from(context).inflate(R.layout.banner_view, this);

        mViewPager = (ViewPager)findViewById(R.id.content_pager);
        // A non-empty clone info selects a different placeholder background; setDataList removes
        // it once there are pages to show.
        if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
            mViewPager.setBackgroundResource(R.drawable.banner_mask_360);
        }
        mPlayIcon = (ImageView)findViewById(R.id.play_btn);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        mTitleView = (TextView)findViewById(R.id.title);
        mTitleView.setVisibility(INVISIBLE);
        mIndicator = (LinearLayout)findViewById(R.id.banner_view_indicator);

        // The pager first gets this adapter instance when setDataList calls setAdapter.
        mAdapter = new BannerAdapter(context);
        mYunYingAd = new HashSet<Integer>();
    }

    /**
     * Height follows screen width at 24:11. For example, 1080 px wide gives 1080 * 11 / 24 = 495
     * px. The AbsListView params are the kind a ListView or GridView parent expects.
     */
    public void initLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int bannerHeight = screenWidth * 11 / 24;  //banner的宽高比例为24：11
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerHeight));
    }

    /**
     * A null array is ignored and the previous data stays. An empty array hides the title, makes
     * the count 0 and clears the dots, with no page selected.
     */
    public void setDataList(BannerInfo[] dataList) {
        Log.i("banner", "setDataList");
        if(dataList != null) {
            mTitleView.setVisibility(dataList.length > 0 ? VISIBLE : INVISIBLE);
            mDataList = dataList;
            // Setting the adapter again makes the pager drop its current pages and rebuild them
            // from the new array, starting at item 0.
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(0, false);
            mAdapter.notifyDataSetChanged();

            initIndicator();
            if(mAdapter.getCount() > 0) {
                // Called directly so the title, play icon and dots show the first entry right
                // away.
                onPageSelected(0);
                mViewPager.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Reports a near-endless page count, builds or reuses a frame per page and routes image taps
     * to their destinations.
     */
    private class BannerAdapter extends PagerAdapter implements OnClickListener {
        public BannerAdapter(Context context) {

        }

        /**
         * destroyItem pushes frames here and instantiateItem pops them, so new frames are inflated
         * only when none are waiting for reuse.
         */
        private Stack<FrameLayout> mStack = new Stack<FrameLayout>();

        public class ViewHolder {
            public ImageView imageView;
            public ImageView markView;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets the user swipe forward almost without end, with pages mapped
            // to entries by modulo. Because setDataList starts at item 0, there is no page before
            // the first one.
            return mDataList == null || mDataList.length == 0 ? 0 : Integer.MAX_VALUE;
        }

        /**
         * The real number of entries, used for the modulo and for the dot count.
         */
        public int getDataCount() {
            return (mDataList == null || mDataList.length == 0) ? 0 : mDataList.length;
        }

        public Object getData(int position) {
            // Returns null for an index past the end; callers pass positions already reduced by
            // modulo.
            return (mDataList == null || mDataList.length <= position) ? null : mDataList[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if(view == obj) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = null;
            ImageView imageView = null;
            ImageView markView = null;
            ViewHolder viewHolder = null;
            // Reuses a frame released by destroyItem when one is available.
            if(mStack.size() > 0) {
                frameLayout = mStack.pop();
            }
            if(frameLayout == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent; the container attaches it at the end of this method.
                frameLayout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.banner_content_item, null);
                viewHolder.imageView = (ImageView)frameLayout.findViewById(R.id.banner_content_item_imageview);
                viewHolder.markView = (ImageView)frameLayout.findViewById(R.id.banner_content_item_imageview_img);
                // The holder is kept under a resource-id tag key, so the child lookups run once
                // per frame.
                frameLayout.setTag(R.id.id_holder_tag_key, viewHolder);
            } else {
                viewHolder = (ViewHolder)frameLayout.getTag(R.id.id_holder_tag_key);
            }
            if (viewHolder != null) {
                imageView = viewHolder.imageView;
                markView = viewHolder.markView;
            }
            if(imageView != null) {
                imageView.setOnClickListener(this);
            }
            // Any exception while binding is printed and the frame is still added, so the page
            // shows empty rather than breaking the pager.
            try {
                if(mDataList != null && mDataList.length > 0) {
                    // With 3 entries, page 7 gives 7 % 3 = 1, the second entry.
                    AdvertiseItem item = mDataList[position % mDataList.length];
                    if(item != null && item instanceof  BannerInfo) {
                        BannerInfo bean = (BannerInfo)item;
                        loadImage(imageView, bean);

                        // Ad entries show a mark image over the banner; other entries hide it,
                        // because a reused frame may still show the mark from an ad.
                        if (bean.isAd) {
                            markView.setVisibility(View.VISIBLE);
                            setAdMarkView(markView);
                        } else {
                            markView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(frameLayout);
            return frameLayout;
        }

        private void setAdMarkView(ImageView markView) {
            if (markView == null) {
                return;
            }
            // The mark image URL comes from the cloud resource "adTag". When that is absent or of
            // another type, the mark is hidden even for ad entries.
            Object object = CloudResourceManager.getInstance().get("adTag");
            if (object != null && object instanceof BannerAdMarkInfo) {
                BannerAdMarkInfo bannerAdMarkInfo = (BannerAdMarkInfo) object;
                FinalBitmap.getInstance().display(markView, bannerAdMarkInfo.url, null, R.drawable.banner_logo_bg, markView.getWidth(), markView.getHeight());
            } else {
                markView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Also stores the entry as the image's tag, which onClick reads back to know which entry
         * was tapped.
         */
        private void loadImage(ImageView imageView, BannerInfo bean) {
            if(null != imageView && bean != null && bean.imageUrl != null) {
                int bgResId = R.drawable.banner_mask;
                if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
                    bgResId = R.drawable.banner_mask_360;
                }
                // The mask drawable is the placeholder while the image loads, with the same
                // clone-info choice as the pager background.
                FinalBitmap.getInstance().display(imageView, bean.imageUrl, null, bgResId, imageView.getWidth(), imageView.getHeight());
                imageView.setTag(bean);
                imageView.setContentDescription(bean.title);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed frame keeps its holder and click listener, so reuse only needs
            // rebinding.
            FrameLayout frameLayout = (FrameLayout)object;
            container.removeView(frameLayout);
            mStack.push(frameLayout);
        }

        @Override
        public void onClick(View v) {
            AdvertiseItem advertiseItem = (AdvertiseItem)v.getTag();
            BannerInfo info = (BannerInfo)v.getTag();
            if(info != null) {
                ActionMarkerInfoMap map = new ActionMarkerInfoMap();
                map.addPage("home_channel_widget");
                map.addType(info.type + "");
                if(!TextUtils.isEmpty(info.uri)) {
                    Uri uri = Uri.parse(info.uri);
                    uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("position", "banner");
                    intent.putExtra("from", "banner");
                    StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
                    map.addUrl(info.uri);
                    map.addTitle(info.title);
                } else {
                    // Without a uri, the numeric type picks the destination; the click event below
                    // is logged whichever branch runs.
                    switch(info.type) {
                        case 1:
                            Intent detailpageIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("videoid", info.videoId);
                            // realtitle is preferred for both the detail page and the logged
                            // title, with title as the fallback.
                            String title = info.realtitle != null ? info.realtitle : info.title;
                            bundle.putString("title", title);
                            bundle.putByte("cat", info.cat);
                            // cat 1 opens a movie page, 2 and 4 a TV page, and 3 a variety page.
                            // Any other cat leaves the intent without a component, so nothing
                            // starts, but the click is still logged.
                            switch(info.cat) {
                                case 1:
                                    detailpageIntent.setClass(getContext(), MovieDetailActivity.class);
                                    break;
                                case 2:
                                case 4:
                                    detailpageIntent.setClass(getContext(), TVDetailActivity.class);
                                    break;
                                case 3:
                                    detailpageIntent.setClass(getContext(), VarietyDetailActivity.class);
                                    break;
                                default:
                                    break;
                            }
                            bundle.putString("from", "banner");
                            detailpageIntent.putExtras(bundle);
                            if (detailpageIntent.getComponent() != null) {
                                getContext().startActivity(detailpageIntent);
                            }
                            map.addUrl(info.url);
                            map.addTitle(title);
                            break;
                        case 2:
                            Intent intent = new Intent(getContext(), VideoWebSiteActivity.class);
                            // The web screen gets the result of Maker.getLuckTails on the parsed
                            // url as its loadUrl.
                            intent.putExtra("loadUrl", Maker.getLuckTails(Uri.parse(info.url)).toString());
                            getContext().startActivity(intent);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        case 3:
                            // An empty xstm starts no player and leaves url and title out of the
                            // logged event.
                            if(!TextUtils.isEmpty(info.xstm)) {
                                PlayerInfo playerInfo = new PlayerInfo();
                                playerInfo.setCatlog((byte)0);
                                playerInfo.setVideoTitle(info.title);
                                playerInfo.setXstmUrl(info.xstm);
                                playerInfo.setFrom("banner");
                                PlayerStarter.getInstance(getContext()).startPlayer(playerInfo);
                                map.addUrl(info.url);
                                map.addTitle(info.title);
                            }
                            break;
                        case 4:
                            ChannelTvActivity.startChannelActivity(getContext(), info.title, info.cid, info.filter);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        case 5:
                            AlbumDetailActivity.startAlbumDetailActivity(getContext(), info.tid, info.title);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        case 6:
                            detailpageIntent = new Intent(getContext(), LiveListActivity.class);
                            getContext().startActivity(detailpageIntent);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        case 7:
                            LiveDetailPageActivity.startLiveDetailActivity(getContext(), info.tvName, info.tvId, info.tvCover, info.xstm);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        case 11:
                            // Launches the app if it is already installed at the needed version;
                            // otherwise it downloads the APK.
                            performDownloadAction(info);
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                        // Unknown types open nothing and only record url and title.
                        default:
                            map.addUrl(info.url);
                            map.addTitle(info.title);
                            break;
                    }
                }
                // Sent for every tap on an image that has an entry tag, whether or not a screen
                // was opened.
                ActionMarkerManager.onEvent(mContext, "home_banner_click", map);
            }
        }

    /**
     * getPackageInfo throws when the package is not installed; the exception is caught and control
     * falls through to the download path. mContext must be an Activity for the casts below.
     */
    private  void performDownloadAction(BannerInfo info) {
        try {
            PackageInfo packageInfo = null;
            packageInfo = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(info.apkPackageName, 0);
            // An installed version 12 against a required 10 launches the app. An installed version
            // 9 goes on to download the newer APK.
            if(packageInfo != null && packageInfo.versionCode >= info.apkVersionCode) {
                PackageManager pm = mContext.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(info.apkPackageName);
                mContext.startActivity(intent);
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // With no network, or when this URL is already downloading, only a toast is shown.
        if(!NetWorkState.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_network_not_connect), Toast.LENGTH_SHORT).show();;
            return;
        }
        if(BannerAppDownloadManager.getInstance().isDownloadingAndStateNormal(info.apkDownloadUrl)) {
            Toast.makeText(mContext, info.apkName + mContext.getString(R.string.toast_apk_downloading), Toast.LENGTH_SHORT).show();;
            return;
        }
        final GameItemInfo appDownloadInfo = new GameItemInfo(info.apkPackageName, info.apkName, info.apkDownloadUrl,
                AppFolderManager.getInstance().getBannerAppFolder() + File.separator + info.apkPackageName + ".apk");
        appDownloadInfo.mIsSilentDownload = false;
        appDownloadInfo.mQdasAction = "banner_yunying_seclick";
        ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
        actionMarkerInfoMap.addType("dialog");
        actionMarkerInfoMap.addPosition("banner");
        actionMarkerInfoMap.addUrl(info.apkDownloadUrl);
        actionMarkerInfoMap.addPackageName(info.apkPackageName);
        appDownloadInfo.mActionMarkerInfoMap = actionMarkerInfoMap;
        GameDownloadCheckedSDCardUtil checkedSDCardUtil = new GameDownloadCheckedSDCardUtil((Activity) mContext);
        checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new GameDownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {
            @Override
            public void onDownloadingVideo() {
                appDownloadInfo.setLocalPath(AppFolderManager.getInstance().getGameFileFolder() + File.separator + appDownloadInfo.mPackageName + ".apk");
                BannerAppDownloadManager.getInstance().downloadApp((Activity) mContext, appDownloadInfo);
            }
        });
        // If the default storage check fails, no download starts here. The listener's callback
        // starts it later, with the path switched to the game file folder.
        if(!checkedSDCardUtil.getCheckedDefaultSDCard()) {
            return ;
        }
        BannerAppDownloadManager.getInstance().downloadApp((Activity) mContext, appDownloadInfo);
    }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no entries there is nothing to show, and the dots are left untouched.
        int size = mAdapter.getDataCount();
        if(size == 0) {
            return;
        }
        // Turns the pager's position into an entry index, the same modulo the adapter uses.
        position = position % size;

        try {
            AdvertiseItem item = (AdvertiseItem)mAdapter.getData(position);
            if(item instanceof BannerInfo) {
                BannerInfo bean = (BannerInfo)item;

                // The left padding is fixed at 36 dp, converted to pixels by dp2px.
                mTitleView.setPadding(dp2px(36), mTitleView.getPaddingLeft(), mTitleView.getPaddingRight(), mTitleView.getPaddingBottom());
                mTitleView.setText(bean.title);
                mPlayIcon.setVisibility(View.VISIBLE);

                // Type-11 entries (app downloads) record their hash code the first time they are
                // shown.
                if (bean.type == 11) {
                    if (!mYunYingAd.contains(bean.hashCode())) {
                        mYunYingAd.add(bean.hashCode());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Uses the reduced index, so the dot matches the entry and not the raw page number.
        setIndicator(position);
    }

    /**
     * One dot per entry. With a dot height of 8 px, each dot is 8 x 8 px with 4 px on either side,
     * a 16 px pitch.
     */
    private void initIndicator() {
        mIndicator.removeAllViews();
        for(int i = 0; i < mAdapter.getDataCount(); i++) {
            ImageView img = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(INDICATOR_DOT_HEIGHT, INDICATOR_DOT_HEIGHT);
            params.leftMargin = params.rightMargin = INDICATOR_DOT_HEIGHT / 2;
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.home_viewpager_selected_item_img);
            mIndicator.addView(img);
        }
    }

    /**
     * Assumes initIndicator already created exactly getDataCount children; setDataList builds the
     * dots before it selects a page.
     */
    private void setIndicator(int position) {
        for(int i = 0; i < mAdapter.getDataCount(); i++) {
            ((ImageView)mIndicator.getChildAt(i)).setImageResource(i == position ? R.drawable.home_viewpager_selected_item_current_img : R.drawable.home_viewpager_selected_item_img);
        }
    }

    public void startAutoSlide() {
        // Removing any pending post first keeps repeated calls from stacking several cycles.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, PERIOD);
    }

    public void stopAutoSlide() {
        mHandler.removeCallbacks(this);
    }

    public void onDestroy() {
    }

    @Override
    public void run() {
        // Moves one page forward with animation; the huge page count means the pager never reaches
        // an end.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        // Reposts itself, so the cycle runs until stopAutoSlide or the next touch removes it.
        mHandler.postDelayed(this, PERIOD);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch pauses sliding and asks the grandparent not to intercept, so an
                // enclosing scrolling container doesn't take the horizontal swipe.
                stopAutoSlide();
                //设置ViewPager的拦截事件
                if (this.getParent() != null && this.getParent().getParent() != null) {
                    this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling restarts sliding even if it was never started, and lets
                // the grandparent intercept again.
                startAutoSlide();
                //设置ViewPager事件只有当事件传到ViewPager时才进行回收事件
                if (this.getParent() != null && this.getParent().getParent() != null) {
                    this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The event is always passed on, so the pager's swipes and the image clicks still work.
        return super.dispatchTouchEvent(ev);
    }


    private int dp2px(int dpValue) {
        //然后将dp转化为px
        float scale = mContext.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. For example, 36 dp at density 1.5 gives 54 + 0.5 =
        // 54.5, which becomes 54.
        return (int) (dpValue * scale + 0.5f);
    }
}
