/*
 * Shows one advertised home item as a cover image with a title, and hands that item to a listener
 * when its press overlay is tapped. setData stores the item that onClick later passes on, while
 * initLayoutParams sizes the image and has to be called separately.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.user.R;

import net.tsz.afinal.FinalBitmap;

public class HomeAdView extends RelativeLayout implements View.OnClickListener {

	private ImageView mImageView;

	private TextView mTitleView;
	private ImageView mPressImageView;
	private HomeItemVideo mHomeItemVideoShortForAd;
	private OnHomeAdClickListener mHomeAdClickListener;

	public HomeAdView(Context context) {
		this(context, null);
	}

	public HomeAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.home_ad, this);
		mImageView = (ImageView) findViewById(R.id.mImageView);
		mTitleView = (TextView) findViewById(R.id.mTitleView);
		mPressImageView = (ImageView) findViewById(R.id.mPressedImageView);
		mPressImageView.setOnClickListener(this);
	}
	
	/**
	 * Height is the shorter screen side minus the margin, scaled by 330/680; for example, 1080
	 * with a 40 px margin gives 1040*330/680 = 504 after integer division. Any exception is
	 * printed and the height is left unchanged.
	 */
	public void initLayoutParams() {
		try{
	        int  dm_width = getContext().getResources().getDisplayMetrics().widthPixels;
	        int  dm_height = getContext().getResources().getDisplayMetrics().heightPixels;
			int wid = Math.min(dm_width, dm_height);
			int shortWidth = wid - getContext().getResources().getDimensionPixelSize(R.dimen.home_big_image_min_margin);
			int shortHeight = shortWidth*330 / 680;
			mImageView.getLayoutParams().height = shortHeight;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setData(HomeItemVideo homeItemVideoShort) {
		mHomeItemVideoShortForAd = homeItemVideoShort;
		// The item must be non-null, as its cover and title are read directly; the image's current
		// size is passed, which is 0 before layout.
		FinalBitmap.getInstance().display(mImageView, homeItemVideoShort.cover, null, R.drawable.default_img, mImageView.getWidth(), mImageView.getHeight());
		mTitleView.setText(homeItemVideoShort.title);
	}

	@Override
	public void onClick(View view) {
		// Taps before both setData and setOnHomeAdClickListener have run do nothing.
		if (mHomeAdClickListener != null && mHomeItemVideoShortForAd != null) {
			mHomeAdClickListener.onHomeAdClick(mHomeItemVideoShortForAd);
		}
	}
	public void setOnHomeAdClickListener(OnHomeAdClickListener homeAdClickListener) {
		mHomeAdClickListener = homeAdClickListener;
	}

	public static interface OnHomeAdClickListener{
		public void onHomeAdClick(HomeItemVideo homeItemVideoShortForAd);
	}

}
