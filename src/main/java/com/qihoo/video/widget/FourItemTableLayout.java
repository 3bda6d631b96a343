/*
 * Shows a home-page section made of an optional banner image above a table of four wide video
 * items. setContentData stores the section and its type, shows or hides the banner, and hands the
 * video list to HomeItemTableLayout's setContentData. The protected override fills each
 * WideVideoItemView with the stored type and reports it as shown. The four views are registered in
 * order, so indices 0 to 3 in mViewList are one, two, three and four. With more than two videos,
 * the third view is moved below whichever of the first two has the wider text.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.video.R;
import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.HomeItemVideoShort;
import com.qihoo.video.model.VideoSubTab;
import com.qihoo.video.model.VideoTab;

import java.util.ArrayList;

/**
 * 4个标准组件的表格布局
 */
public class FourItemTableLayout extends HomeItemTableLayout
{
	
	private Context mContext;
	public static final int COUNT = 4;
	private OnBigImageClickListener bigImageListener;
	private OnBigImageShowListener bigImageShowListener;
	private HomeBigImage homeBigImage;
	/**
	 * Stored by setContentData and passed to the banner and to each WideVideoItemView.
	 */
	private VideoTab.VideoType videoType;// 数据类型
	/**
	 * Last section given to setContentData; it is forwarded on banner clicks, which are ignored
	 * until it is set.
	 */
	private VideoSubTab videoSubTab;// 原数据
	
	public void setOnBigImageClickListener(OnBigImageClickListener listener)
	{
		this.bigImageListener = listener;
	}
	
	public void setOnBigImageShowListener(OnBigImageShowListener listener)
	{
		this.bigImageShowListener = listener;
	}
	
	public FourItemTableLayout(Context context)
	{
		super(context);
		init(context);
	}
	
	public FourItemTableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.four_home_layout, this);
		
		WideVideoItemView childView = null;
		// Registration order fixes the mViewList indices used by setBelowView and
		// setLastTwoImageVisibility; each of these ids must be a WideVideoItemView in
		// four_home_layout.
		childView = (WideVideoItemView) findViewById(R.id.one);
		addViewList(childView);
		
		childView = (WideVideoItemView) findViewById(R.id.two);
		addViewList(childView);
		
		childView = (WideVideoItemView) findViewById(R.id.three);
		addViewList(childView);
		
		childView = (WideVideoItemView) findViewById(R.id.four);
		addViewList(childView);
		
		// 初始化大海报属性
		homeBigImage = new HomeBigImage(this, mContext);
		// This layout is the banner's click listener, so banner clicks arrive in onClick below.
		homeBigImage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		// 点击大图推荐
		if (view == homeBigImage.getBigImageView())
		{
			if (bigImageListener != null && videoSubTab != null)
			{
				bigImageListener.onBigImageClick(videoSubTab);
			}
		}
		else
		{
			// Other clicks fall through to HomeItemTableLayout's handling.
			super.onClick(view);
		}
		
	}
	
	public void setContentData(VideoSubTab contentData, VideoTab.VideoType videoType)
	{
		this.videoType = videoType;
		this.videoSubTab = contentData;
		// 1.设置大图顶部推荐
		if (TextUtils.isEmpty(contentData.bigCover))
		{
			// A null or empty bigCover hides the banner.
			homeBigImage.setVisibility(View.GONE);
		}
		else
		{
			homeBigImage.setVisibility(View.VISIBLE);
			homeBigImage.setBigImageData(contentData, videoType);
			// The show listener fires on every call that displays the banner, not only the first.
			if (bigImageShowListener != null)
			{
				bigImageShowListener.onBigImageShow(contentData);
			}
		}
		
		// 2.设置下面表格内容
		ArrayList<HomeItemVideo> list = contentData.videos;
		// A null or empty video list leaves the table views as they were.
		if (list != null && list.size() > 0)
		{
			// One or two videos hide views 2 and 3; three or more show them and reposition view 2.
			if (list.size() <= 2)
			{
				setLastTwoImageVisibility(View.GONE);
			}
			else
			{
				setLastTwoImageVisibility(View.VISIBLE);
				setBelowView(list);
			}
			super.setContentData(list);
		}
	}
	
	/**
	 * 比较前两项标题和描述的文字宽度，把第三个视图放到较宽那一项的下方并重新布局。
	 * 
	 * @param list
	 */
	private void setBelowView(ArrayList<HomeItemVideo> list)
	{
		if (list.size() <= 2)
		{
			return;
		}
		
		HomeItemVideo data1 = list.get(0);
		HomeItemVideo data2 = list.get(1);
		if (data1 instanceof HomeItemVideoShort && data2 instanceof HomeItemVideoShort)
		{
			HomeItemVideoShort viedeData1 = (HomeItemVideoShort)data1;
			HomeItemVideoShort viedeData2 = (HomeItemVideoShort)data2;
			
			// A default Paint is used, so widths are compared at its default text size rather than
			// the size shown on screen.
			Paint paint = new Paint();
			Rect bonus1 = new Rect();
			Rect bonus2 = new Rect();
			try
			{
				// The end index is length - 1, so the measured range leaves out the last
				// character. Any exception from measuring or from the layout-params cast is only
				// printed, and the layout stays unchanged.
				paint.getTextBounds(viedeData1.title + viedeData1.desc, 0, (viedeData1.title + viedeData1.desc).length() - 1, bonus1);
				paint.getTextBounds(viedeData2.title + viedeData2.desc, 0, (viedeData2.title + viedeData2.desc).length() - 1, bonus2);
				
				int alignTopId;
				// Ties go to the second item. Widths 120 and 90 put view 2 below view 0, while 90
				// and 120 put it below view 1.
				if (bonus1.width() > bonus2.width())
				{
					alignTopId = mViewList.get(0).getId();
				}
				else
				{
					alignTopId = mViewList.get(1).getId();
				}
				
				// 更换view位置
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mViewList.get(2).getLayoutParams();
				// addRule changes the existing params in place, so requestLayout is needed to
				// apply the new position.
				layoutParams.addRule(RelativeLayout.BELOW, alignTopId);
				requestLayout();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void setLastTwoImageVisibility(int visible)
	{
		mViewList.get(2).setVisibility(visible);
		mViewList.get(3).setVisibility(visible);
	}
	
	@Override
	protected void setContentData(View view, HomeItemVideo homeItemVideo)
	{
		// Only WideVideoItemView children are filled; after each one is filled, the inherited
		// table item show listener is told about that item.
		if (view instanceof WideVideoItemView)
		{
			WideVideoItemView videoView = (WideVideoItemView) view;
			videoView.setContentData(homeItemVideo, videoType);
			// 设置Item内容，并通知该项已展示
			if (mTableItemShowLister != null)
			{
				mTableItemShowLister.onShow(homeItemVideo);
			}
		}
		
	}
	
	/**
	 * Receives the whole section when its banner is clicked.
	 */
	public interface OnBigImageClickListener
	{
		public void onBigImageClick(VideoSubTab videoSubTab);
	}
	
	
	/**
	 * Told each time setContentData displays the banner for a section.
	 */
	public interface OnBigImageShowListener
	{
		public void onBigImageShow(VideoSubTab videoSubTab);
	}
}
