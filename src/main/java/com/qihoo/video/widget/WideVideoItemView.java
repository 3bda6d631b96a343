/*
 * A card that shows a cover image, a title and optional description or duration text for a
 * home-feed item. init inflates the layout and sets the cover height from the screen size.
 * setContentData checks the item's runtime type and sends it to one of three show methods; each
 * one sets text and visibility and loads the cover URL through FinalBitmap with pic_bg as the
 * placeholder. Items that match none of the three types leave the card unchanged.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.HomeItemVideoShort;
import com.qihoo.video.model.HomeItemVideoShortForHuajiao;
import com.qihoo.video.model.HomeItemVideoShortSubject;
import com.qihoo.video.model.ShortVideoDetailListInfo;
import com.qihoo.video.model.VideoTab;

import net.tsz.afinal.FinalBitmap;

public class WideVideoItemView extends RelativeLayout {

	private Context mContext;
	private MatrixImageView mImageView;
	private TextView mTitleView;
	private TextView mDurationText;
	private TextView mDescText;
	private ImageView mShadowImage;
	private TextView mPromotionView;
	/**
	 * This is set only for short-video items and is kept across later calls for other item types.
	 */
	private VideoTab.VideoType mVideoType;

	public WideVideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WideVideoItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		mContext = ctx;

		LayoutInflater.from(mContext).inflate(R.layout.wide_video_item_view,
				this);

		mImageView = (MatrixImageView) findViewById(R.id.bigger_cover);
		mShadowImage = (ImageView) findViewById(R.id.pic_shadow);
		mTitleView = (TextView) findViewById(R.id.video_title);
		mDurationText = (TextView) findViewById(R.id.video_duration);
		mDescText = (TextView) findViewById(R.id.cover_desc);
		// The cover width is taken as half of the shorter screen side minus the margin, so it is
		// the same in both orientations, and the height follows a 330:200 ratio. For example, with
		// a shorter side of 1080 and a margin of 30, the width is (1080-30)/2 = 525 and the height
		// is 525*200/330 = 318 after integer division.
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		int minDisplay = Math.min(screenWidth, screenHeight);
		int width = (minDisplay - mContext.getResources()
				.getDimensionPixelSize(R.dimen.small_container_margin)) / 2 ;
		int height = width * 200 / 330;
		// The height is changed on the existing layout params, which the view has because it was
		// inflated with this view as its parent.
		mImageView.getLayoutParams().height = height;

		mPromotionView = (TextView) findViewById(R.id.promotion);
	}

	public void setContentData(HomeItemVideo content) {
		setContentData(content,null);
	}


	public void setContentData(HomeItemVideo content,
			VideoTab.VideoType videoType) {
		if (content == null)
			return;
		// Only this branch updates mVideoType; the other two branches use no video type.
		if (content instanceof HomeItemVideoShort) {
			mVideoType = videoType;
			showShortView((HomeItemVideoShort) content);
		} else if (content instanceof HomeItemVideoShortSubject) {
			showSubjectView((HomeItemVideoShortSubject) content);
		} else if (content instanceof ShortVideoDetailListInfo) {
			showShortDetailView((ShortVideoDetailListInfo) content);
		}
	}

	private void showShortView(HomeItemVideoShort shortVideo) {
		mTitleView.setText(shortVideo.title);
		// The shadow and duration views are handed to the helper together with the stored video
		// type and cover description, and the helper fills them.
		HomeBigImage.setImageDescView(mContext, mShadowImage,
				mDurationText, mVideoType, shortVideo.coverDesc);
		if(TextUtils.isEmpty(shortVideo.desc)){
			mDescText.setVisibility(GONE);
		}else{
			mDescText.setVisibility(VISIBLE);
			mDescText.setText(shortVideo.desc);
		}

		// Items of this subtype use MATRIX scaling, and all other short videos use CENTER_CROP.
		if (shortVideo instanceof HomeItemVideoShortForHuajiao) {
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		} else {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		loadImage(mImageView, shortVideo);
	}

	private void showSubjectView(HomeItemVideoShortSubject subject) {
		mTitleView.setText(subject.title);
		// Subject cards show their desc in the duration view and hide the description view.
		mDurationText.setText(subject.desc);
		mDescText.setVisibility(GONE);
		mDurationText.setVisibility(VISIBLE);
		loadImage(mImageView, subject);
	}

	private void showShortDetailView(ShortVideoDetailListInfo detailList) {
		mTitleView.setText(detailList.title);
		loadImage(mImageView, detailList);
		mDescText.setVisibility(GONE);
		mDurationText.setVisibility(GONE);
	}

    /**
     * The Boolean is unboxed, so passing null throws.
     */
    public void setPromotionVisiblity(Boolean isVisible){
          if(isVisible)
              mPromotionView.setVisibility(VISIBLE);
          else
              mPromotionView.setVisibility(GONE);
    }
	
	private void loadImage(ImageView cover, HomeItemVideo item) {
		String url = item.cover;
		// The cover's current size is passed, and it is 0 before the first layout pass.
		FinalBitmap.getInstance().display(cover, url, null,
				R.drawable.pic_bg, cover.getWidth(), cover.getHeight());
	}

}
