/*
 * Binds the home list of VideoTab blocks, choosing one of three row layouts per item: a content
 * block made of a SectionBar and a FourItemTableLayout, or one of two banner ad rows selected by
 * bloackType 100 or 101. The adapter registers itself as the listener for the section bar, table
 * items and big image, so clicks and exposures from every row come back here. They are turned into
 * ActionMarkerManager events and into navigation through StartActivityUriUtils,
 * HomeAppStartOrDownloadUtils or HuaJiaoManager. Ad exposures are counted once each by remembering
 * item hash codes.
 */
package com.qihoo.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.video.R;
import com.qihoo.video.huajiao.HuaJiaoManager;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.HomeItemVideoShort;
import com.qihoo.video.model.HomeItemVideoShortForHuajiao;
import com.qihoo.video.model.HomeItemVideoShortForSelfAd;
import com.qihoo.video.model.StatisticsInfo;
import com.qihoo.video.model.VideoSubTab;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.HomeAppStartOrDownloadUtils;
import com.qihoo.video.utils.StartActivityUriUtils;
import com.qihoo.video.widget.FourItemTableLayout;
import com.qihoo.video.widget.HomeItemTableLayout;
import com.qihoo.video.widget.SectionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class HomeAdapter extends ListViewAdapter implements SectionBar.OnSectionBarListener,HomeItemTableLayout.OnTableItemClickListener,
        FourItemTableLayout.OnBigImageClickListener, FourItemTableLayout.OnBigImageShowListener,HomeItemTableLayout.onTableItemShowLister {
    private Context mContext;
    /**
     * getItemViewType returns these type codes; they must stay within 0..2 because
     * getViewTypeCount returns 3.
     */
    public final int TYPE_DATA = 0;
	public final int TYPE_AD1 = 1;
	public final int TYPE_AD2 = 2;

	/**
	 * Banner height is the usable width times one of these ratios; with a 1080 px short screen
	 * side and a 20 px margin, 1040 × 50/340 gives 152 px for AD1, and 1040 × 75/340 gives 229 px
	 * for AD2.
	 */
	private final float RATIO_TYPE_AD1 = 50f / 340f;  // 高 ：宽
	private final float RATIO_TYPE_AD2 = 75f / 340f;
    private	HashSet<Integer> mBannerDisplayed = new HashSet<Integer>();
    /**
     * These sets hold the hash codes of big image ads and table ad items already reported; they
     * are only added to in this class, so each item is reported at most once per adapter instance.
     */
    private	HashSet<Integer> mBigDisplayed = new HashSet<Integer>();
    private	HashSet<Integer> mTableItemDisplayed = new HashSet<Integer>();
	public HomeAdapter(Context ctx) {
		super(ctx);
        mContext = ctx;
	}
    public void setAdapterData(ArrayList<VideoTab> list)
    {
        // Locks the inherited infos list while it is replaced; a null list leaves the current data
        // in place and triggers no refresh.
        synchronized (infos)
        {
            if(list == null)
            {
                return;
            }
            infos.clear();
            infos.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setAdapterDataAndAd(ArrayList<VideoTab> list)
    {
        synchronized (infos)
        {
            reset();
            // Unlike setAdapterData, this method needs a non-null list; the base reset runs first,
            // then the tabs are passed to addItems as an array.
            VideoTab[] videoTabs = new VideoTab[list.size()];
            list.toArray(videoTabs);

            addItems(videoTabs);
        }
    }
    public List<Object> getData()
    {
        // Returns the live backing list rather than a copy, so a caller that changes it changes
        // what the adapter shows.
        return infos;
    }

    /**
     * Recycled views need no cleanup, so this hook does nothing.
     */
    @Override protected void OnScrapHeap(View v) {}

    /**
     * Each holder caches the child views of one row type; getView stores it on the row's tag and
     * casts it back by type.
     */
    private class ViewHolder {
       SectionBar sectionBar;
       FourItemTableLayout tableLayout;
    }

    class ViewHolder1
	{
		ImageView imageView;
		ImageView markView;
		ImageView shadowView;
	}
	class ViewHolder2
	{
		ImageView imageView;
		ImageView markView;
		ImageView shadowView;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover every value getItemViewType can return, or ListView would reject
		// the type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
        // Null items and non-VideoTab items fall back to the content layout; for a VideoTab,
        // bloackType 100 selects the short banner, 101 the taller banner, and any other value,
        // such as 5, the content block.
        Object object = getItem(position);
        if (object == null) {
            return TYPE_DATA;
        }

	    if(object instanceof VideoTab)
	    {
	        VideoTab videoTab = (VideoTab)object;
	        if(videoTab.bloackType == 100)
	        {
	            return TYPE_AD1;
	        }
	        else if(videoTab.bloackType == 101)
	        {
	            return TYPE_AD2;
	        }
	        else
	        {
	            return TYPE_DATA;
	        }
	    }
        else
        {
            return TYPE_DATA;
        }
	}

    @Override
    public void onMoreClick(VideoTab videoTab,int tabPos) {
        // Statistics are sent before the branch, so both the isHuajiaoTag path and the URI path
        // report block_tab_more_click.
        VideoSubTab subTab = videoTab.subTabs.get(tabPos);
        ActionMarkerInfoMap map = new ActionMarkerInfoMap();
        map.addPage("home_channel_widget");
        map.addBlockType(subTab.blockType + "");
        map.addTag(subTab.tag);
        ActionMarkerManager.onEvent(mContext, "block_tab_more_click", map);

        // A sub tab flagged by isHuajiaoTag starts through HuaJiaoManager with source more instead
        // of opening its moreUri.
        if (subTab != null && subTab.isHuajiaoTag()) {
            HuaJiaoManager.getInstance().start(mContext, null, null, "more");
            return;
        }
        startActivityUri(subTab.moreUri, null, "block_more");//block中的more
    }

    @Override
    public void onItemClick(VideoTab videoTab, HomeItemTableLayout HomeItemTableLayout, int tabPos) {
        // Only an index inside subTabs on a FourItemTableLayout swaps the table to that sub tab;
        // any other call is ignored.
        if (tabPos < videoTab.subTabs.size() && HomeItemTableLayout instanceof FourItemTableLayout) {//table里面切换数据
            // Any failure while swapping content or reporting is printed and swallowed, so a tap
            // cannot crash the list.
            try {
                FourItemTableLayout tableLayout = (FourItemTableLayout)HomeItemTableLayout;
                tableLayout.setContentData(videoTab.subTabs.get(tabPos), videoTab.videoType);
                String umengData = videoTab.subTabs.get(tabPos).umengData;
                TextUtils.isEmpty(umengData);

                ActionMarkerInfoMap map = new ActionMarkerInfoMap();
                map.addPage("home_channel_widget");
                map.addBlockType(videoTab.bloackType + "");
                map.addTag(videoTab.subTabs.get(tabPos).tag);
                ActionMarkerManager.onEvent(mContext, "block_tab_click", map);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShow(HomeItemVideo v) {
        // Only self ads are reported; the hash code set stops a row that scrolls back into view
        // from logging block_ad_show a second time.
        if (v != null && v instanceof HomeItemVideoShortForSelfAd) {
            HomeItemVideoShortForSelfAd item = (HomeItemVideoShortForSelfAd)v;
            if (mTableItemDisplayed != null && !mTableItemDisplayed.contains(item.hashCode())) {
                mTableItemDisplayed.add(item.hashCode());
                qdasStatics("block_ad_show",item.title);
            }
        }
    }


    @Override
    public void onClick(int pos, HomeItemVideo v) {
        // Dispatches on the item's runtime type in this order, so when more than one instanceof
        // could match, the order decides which branch runs; an item matching none of the three
        // does nothing.
        if (v instanceof HomeItemVideoShortForSelfAd) {
            //自有广告
            HomeItemVideoShortForSelfAd selfAdItem = (HomeItemVideoShortForSelfAd)v;
            qdasStatics("block_ad_click",selfAdItem.title);
            // mType 0 opens uri with ACTION_VIEW, tagged startfrom=inside and position block.
            // mType 1 starts or downloads the app and needs an Activity context. Any other value
            // only records the click.
            if (selfAdItem.mType == 0) {
                if (!TextUtils.isEmpty(selfAdItem.uri)) {
                    Uri uri = Uri.parse(selfAdItem.uri);
                    uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("position", "block");
                    StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
                }
            } else if (selfAdItem.mType == 1) {
                if (mContext != null && mContext instanceof Activity) {
                    HomeAppStartOrDownloadUtils homeAppStartOrDownloadUtils = HomeAppStartOrDownloadUtils.getInstance();
                    homeAppStartOrDownloadUtils.startActivityOrDownloadApk("dialog",
                            "block",
                            "block_ad_seclick",
                            (Activity)mContext,
                            selfAdItem.mAppPackageName,
                            selfAdItem.mAppDownloadUrl,
                            selfAdItem.mAppVersionCode,
                            selfAdItem.mAppName);
                }
            }
        } else if (v instanceof HomeItemVideoShortForHuajiao) {
            HomeItemVideoShortForHuajiao huaJiaoItem = (HomeItemVideoShortForHuajiao)v;
            // The item is started through HuaJiaoManager with both its uri and its uriForPlugin,
            // then logged as huajiao_tab_click.
            HuaJiaoManager.getInstance().start(mContext, huaJiaoItem.uri, huaJiaoItem.uriForPlugin, "block");

            ActionMarkerInfoMap map = new ActionMarkerInfoMap();
            map.addPage("home_channel_widget");
            map.addBlockType(huaJiaoItem.blockType + "");
            map.addTag(huaJiaoItem.tag);
            map.addUrl(huaJiaoItem.uri);
            map.addTitle(huaJiaoItem.title);
            map.addBlockImgType("small");
            ActionMarkerManager.onEvent(mContext, "huajiao_tab_click", map);
        } else if (v instanceof HomeItemVideoShort) {
            HomeItemVideoShort video = (HomeItemVideoShort)v;
            // Ordinary short videos open their uri with their from value and position block.
            startActivityUri(video.uri, video.from, "block");

            ActionMarkerInfoMap map = new ActionMarkerInfoMap();
            map.addPage("home_channel_widget");
            map.addBlockType(video.blockType + "");
            map.addTag(video.tag);
            map.addUrl(video.uri);
            map.addTitle(video.title);
            map.addBlockImgType("small");
            ActionMarkerManager.onEvent(mContext, "block_content_click", map);
        }
    }

    /**
     * An empty uriStr does nothing. from and position become extras only when they are non-empty,
     * and startfrom=inside is appended before the URI is started.
     */
    private void startActivityUri(String uriStr, String from, String position) {
        if (!TextUtils.isEmpty(uriStr)) {
            Intent targetIntent = new Intent();
            if (!TextUtils.isEmpty(from)) {
                targetIntent.putExtra("from", from);
            }
            if (!TextUtils.isEmpty(position)) {
                targetIntent.putExtra("position", position);
            }
            Uri uri = Uri.parse(uriStr);
            uri = StartActivityUriUtils.appendUriParameter(uri, "startfrom", "inside");
            StartActivityUriUtils.startActivityFormUri(mContext, targetIntent, uri);
        }
    }
    private void qdasStatics(String eventId,String title) {
        // Nothing is recorded unless both the event id and the title are non-empty; a recorded
        // event is also written to logcat.
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(title)) {
            return;
        }

        ActionMarkerInfoMap map = new ActionMarkerInfoMap();
        map.addTitle(title);
        ActionMarkerManager.onEvent(mContext, eventId, map);
        Log.i("HomeAdapter",eventId+"\t"+title);
    }

    @Override
    public void onBigImageShow(VideoSubTab videoSubTab) {
        // Only big image ads are counted, once per VideoSubTab hash code.
        if(videoSubTab != null && videoSubTab.mIsBigAd && mBigDisplayed != null
                && !mBigDisplayed.contains(videoSubTab.hashCode())) {
            mBigDisplayed.add(videoSubTab.hashCode());
            qdasStatics("block_ad_show",videoSubTab.bigTitle);
        }
    }

    @Override
    public void onBigImageClick(VideoSubTab videoSubTab) {
        // Ads get the same mType 0 or 1 handling as table ads, but with position big_block. Non-ad
        // big images open bigImageUri with a from value built by StatisticsInfo.parseFrom.
        if (videoSubTab != null && videoSubTab.mIsBigAd) {//大图
            qdasStatics("block_ad_click",videoSubTab.bigTitle);
            if (videoSubTab.mType == 0) {
                if (!TextUtils.isEmpty(videoSubTab.mH5Uri)) {
                    Uri uri = Uri.parse(videoSubTab.mH5Uri);
                    uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("position", "big_block");//大图广告
                    StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
                }
            } else if (videoSubTab.mType == 1) {
                if (mContext != null && mContext instanceof Activity) {
                    HomeAppStartOrDownloadUtils homeAppStartOrDownloadUtils = HomeAppStartOrDownloadUtils.getInstance();
                    homeAppStartOrDownloadUtils.startActivityOrDownloadApk("dialog",
                            "big_block",
                            "block_ad_seclick",
                            (Activity)mContext,
                            videoSubTab.mAppPackageName,
                            videoSubTab.mAppDownloadUrl,
                            videoSubTab.mAppVersionCode,
                            videoSubTab.mAppName);
                }
            }
        } else {
            //大图
            startActivityUri(videoSubTab.bigImageUri, StatisticsInfo.parseFrom(videoSubTab.blockType, videoSubTab.tag), "big_block");
        }

        // block_content_click is sent for every big image click, ads included; any exception while
        // building the event is only printed.
        try {
            ActionMarkerInfoMap map = new ActionMarkerInfoMap();
            map.addPage("home_channel_widget");
            map.addBlockType(videoSubTab.blockType + "");
            map.addTag(videoSubTab.tag);
            map.addUrl(videoSubTab.bigImageUri);
            map.addTitle(videoSubTab.bigTitle);
            map.addBlockImgType("big");
            ActionMarkerManager.onEvent(mContext, "block_content_click", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		ViewHolder1 viewHolder1 = null;
		ViewHolder2 viewHolder2 = null;

		int type = getItemViewType(position);

		// A row is inflated when there is nothing to recycle or the recycled view carries no
		// holder. Otherwise ListView hands back a view of the same type, so its tag can be cast to
		// that type's holder.
		if (convertView == null || convertView.getTag() == null) {
	          switch (type) {
	            case TYPE_AD1 :
	            {
	            	viewHolder1 = new ViewHolder1();
	            	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad_1,null);
					viewHolder1.imageView = (ImageView) convertView.findViewById(R.id.image);
					viewHolder1.markView = (ImageView) convertView.findViewById(R.id.mark);
					viewHolder1.shadowView = (ImageView) convertView.findViewById(R.id.shadow);
					
					// The shorter screen side is used so the banner height is the same in portrait
					// and landscape; both side margins are removed before the ratio is applied.
					int w = mContext.getResources().getDisplayMetrics().widthPixels;
					int h = mContext.getResources().getDisplayMetrics().heightPixels;

					int size = Math.min(w, h);
					size -= mContext.getResources().getDimensionPixelSize(R.dimen.home_list_width_margin) * 2;
					viewHolder1.imageView.getLayoutParams().height = (int)(size*RATIO_TYPE_AD1);

					convertView.setTag(viewHolder1);
	            }
	            break;
	            case TYPE_DATA:
				{
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item_new, null);
					viewHolder.sectionBar = (SectionBar) convertView.findViewById(R.id.header_view);
					viewHolder.tableLayout = (FourItemTableLayout) convertView.findViewById(R.id.home_item_table_layout);
					convertView.setTag(viewHolder);
					break;
				}
	            case TYPE_AD2 :
	            {
	            	viewHolder2 = new ViewHolder2();
	            	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad_2,null);
					viewHolder2.imageView = (ImageView) convertView.findViewById(R.id.image);
					viewHolder2.markView = (ImageView) convertView.findViewById(R.id.mark);
					viewHolder2.shadowView = (ImageView) convertView.findViewById(R.id.shadow);
					
					int w = mContext.getResources().getDisplayMetrics().widthPixels;
					int h = mContext.getResources().getDisplayMetrics().heightPixels;

					int size = Math.min(w, h);
					size -= mContext.getResources().getDimensionPixelSize(R.dimen.home_list_width_margin) * 2;
					viewHolder2.imageView.getLayoutParams().height = (int)(size*RATIO_TYPE_AD2);

					convertView.setTag(viewHolder2);
	            }
	            break;
	        }
        } else {
            switch (type) {
                case TYPE_AD1 :
                	viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_DATA :
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_AD2 :
                	viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        // Every row type is bound from a VideoTab, so the item is cast here.
        final VideoTab videoTab = (VideoTab) getItem(position);

        switch (type) {
            case TYPE_AD1: {
	            	
				int id = R.drawable.adimg100;
				// A non-empty AppInfo.getAppCloneInfo() switches the placeholder to the alternate
				// drawable.
				if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {//是否双呀宝
					id = R.drawable.adimg100_shuangyao;
				}
				loadImage(viewHolder1.imageView, videoTab, id);
				if (!TextUtils.isEmpty(videoTab.mMarkUrl)) {
					viewHolder1.markView.setVisibility(View.VISIBLE);
					// The mark image is sized from the view's current width and height, which are
					// 0 on a row that has not been laid out yet.
					FinalBitmap.getInstance().display(viewHolder1.markView, videoTab.mMarkUrl, null, R.drawable.ic_console_bug, viewHolder1.markView.getWidth(), viewHolder1.markView.getHeight());
				} else {
					// INVISIBLE rather than GONE keeps the mark's space in the layout when a
					// recycled row has no mark.
					viewHolder1.markView.setVisibility(View.INVISIBLE);
				}
				// The click listener is replaced on each bind and captures this row's final
				// videoTab, so a recycled row opens the tab it now shows.
				viewHolder1.shadowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handleClick(videoTab);						
					}
				});
			}
            	break;
            case TYPE_DATA: {
                viewHolder.sectionBar.setContentData(videoTab);
                if (videoTab.subTabs != null && videoTab.subTabs.size() > 0) {

                    // checkSubTabPos picks which sub tab fills the table; the section bar is
                    // always bound, but the table is bound only when that sub tab is non-null.
                    VideoSubTab subTab = videoTab.subTabs.get(videoTab.checkSubTabPos);
                    if (subTab != null) {
                    	//大图曝光和table的曝光
                    	viewHolder.tableLayout.setOnBigImageShowListener(this);
                        viewHolder.tableLayout.setOnTableItemShowLister(this);

                    	viewHolder.tableLayout.setContentData(subTab, videoTab.videoType);
                        // The more button is hidden when the sub tab has no moreUri.
                        viewHolder.sectionBar.setMoreViewVisibility(TextUtils.isEmpty(subTab.moreUri) ? View.GONE : View.VISIBLE);
                        viewHolder.sectionBar.setOnSectionBarListener(this, viewHolder.tableLayout);
                        viewHolder.tableLayout.setOnItemClickListener(this);//table里面切换数据
                        viewHolder.tableLayout.setOnBigImageClickListener(this);//大图点击
                    }

                }
            }
            	break;
			case TYPE_AD2: {
				
				int id = R.drawable.adimg101;
				if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {//是否双呀宝
					id = R.drawable.adimg101_shuangyao;
				}
				// AD2 rows bind the same way as AD1 rows, with their own placeholder drawables.
				loadImage(viewHolder2.imageView, videoTab, id);
				if (!TextUtils.isEmpty(videoTab.mMarkUrl)) {
					viewHolder2.markView.setVisibility(View.VISIBLE);
					FinalBitmap.getInstance().display(viewHolder2.markView, videoTab.mMarkUrl, null, R.drawable.ic_console_bug, viewHolder2.markView.getWidth(), viewHolder2.markView.getHeight());
				} else {
					viewHolder2.markView.setVisibility(View.INVISIBLE);
				}
				viewHolder2.shadowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handleClick(videoTab);	
					}
				});
			}
				break;
        }
        return convertView;
    }
	
	private void handleClick(VideoTab videoTab) {
        // The reported title is the GIF URL, falling back to the picture URL; when both are empty,
        // qdasStatics records nothing.
        String imageUrl = "";
        if (videoTab != null) {
            imageUrl= videoTab.mGifUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = videoTab.mPicUrl;
            }
        }
        qdasStatics("banner_ad_click", imageUrl);

		// Uses the same mType dispatch as the other ads, with position small_banner and event
		// banner_ad_seclick.
		if (videoTab.mType == 0) {
			if (! TextUtils.isEmpty(videoTab.mUri)) {
				Uri uri = Uri.parse(videoTab.mUri);
				uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("position", "small_banner");//小图广告
				StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
				
			}
		} else if (videoTab.mType == 1) {
			if (mContext != null && mContext instanceof Activity) {
				HomeAppStartOrDownloadUtils homeAppStartOrDownloadUtils = HomeAppStartOrDownloadUtils.getInstance();
    			homeAppStartOrDownloadUtils.startActivityOrDownloadApk("dialog",
    					"small_banner", 
    					"banner_ad_seclick",
    					(Activity)mContext,
    					videoTab.mAppPackageName,
    					videoTab.mAppDownloadUrl,
    					videoTab.mAppVersionCode,
    					videoTab.mAppName);
    		}
		}
		
	
	}
	
	/**
	 * Loads mPicUrl into the view with FinalBitmap and shows resID in the meantime; every listener
	 * callback is empty, so load results are not acted on here.
	 */
	private void loadImage(final ImageView imageView,VideoTab videoTab,int  resID) {
		FinalBitmap.getInstance().display(imageView, videoTab.mPicUrl, 
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
					
				},
				resID,
				imageView.getWidth(), imageView.getHeight());
	}

}
