/*
 * Radio button that can draw a red dot bitmap just above the right end of its centred text.
 * setShowDot either loads the drawable and reserves right padding equal to its width, or drops the
 * drawable and clears the padding. onDraw measures the text with its own Paint through getSize,
 * then places the dot from that width, the view size and mUnderlinePadding.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.qihoo.video.R;
import com.qihoo.video.utils.DensityUtils;

public class CustomRadioButton extends RadioButton {

	Context mContext;
	RadioButton mRadioButton;
	ImageView mDotImage;

	/**
	 * Pixel value set by setUnderLinePadding. It widens the assumed text span on each side when
	 * the dot is placed, and defaults to 0.
	 */
	protected int mUnderlinePadding;
	protected Paint mPaint = null;
	private boolean isShowDot = false;
	private BitmapDrawable mDotDrawable = null;

	protected void init() {
		mPaint = new Paint();
	}

	public CustomRadioButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		init();
	}

	/**
	 * The drawable is loaded only once per show. If it is not a BitmapDrawable, mDotDrawable stays
	 * null and onDraw draws no dot.
	 */
	private void loadDotDrawable() {
		if (mDotDrawable == null) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.red_dot);
			if (drawable instanceof BitmapDrawable) {
				mDotDrawable = (BitmapDrawable) drawable;

				// super.setPadding replaces all four padding values, so any padding set earlier is
				// lost.
				super.setPadding(0, 0, mDotDrawable.getMinimumWidth(), 0);
			}
		}

	}

	public void setShowDot(boolean isShow) {
		isShowDot = isShow;
		if (isShow) {
			loadDotDrawable();
		} else {
			mDotDrawable = null;
			// This clears all four sides, not just the right side reserved for the dot.
			super.setPadding(0, 0, 0, 0);
		}
		invalidate();
	}

	public boolean isShowDot() {
		return isShowDot;
	}

	public Size getSize() {
		if (mPaint != null) {

			Size s = new Size();
			// The paint's text size is synced with the view's current size so the measurement
			// matches the rendered text.
			mPaint.setTextSize(getTextSize());
			String text = getText().toString();
			s.width = mPaint.measureText(text);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The height runs from the font's top to its descent, rounded up, plus a 2 px margin.
			s.height =(float) (Math.ceil(fm.descent - fm.top) + 2);
			return s;
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((mPaint != null) && isShowDot && (mDotDrawable != null)) {
			Size size = getSize();
			if (size != null) {
				float buttonWidth = getWidth();
				
				float textStartX = 0;
				float textStopX = 0;
				// Example: a button 200 wide, text 80 wide and padding 10 give start =
				// (200-80)/2-10 = 50 and stop = 50+80+20 = 150, so the dot is centred on x = 150.
				textStartX = (buttonWidth - size.width) / 2-mUnderlinePadding;// 文本开始位置
				textStopX = textStartX + size.width + 2 * mUnderlinePadding;// 下划线除上padding后结束位置
				float buttonHeight = getHeight();
				int dotWidth = mDotDrawable.getMinimumWidth();
				int dotHeight = mDotDrawable.getMinimumHeight();
				// The dot's top is (height - text height - dotHeight/2)/2. For a 60 px button, 30
				// px text and a 10 px dot, that is (60-30-5)/2 = 12.5, just above the text top at
				// 15.
				canvas.drawBitmap(mDotDrawable.getBitmap(), textStopX - dotWidth/2 , (buttonHeight - size.height - dotHeight/2)/2, mPaint);
			}
		}
	}

	/**
	 * When no dot is loaded, the width is read from a fresh drawable, so callers can reserve space
	 * before calling setShowDot(true).
	 */
	public int getDotDrawableWidth() {
		if (mDotDrawable != null) {
			return mDotDrawable.getMinimumWidth();
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.red_dot);
			return drawable.getMinimumWidth();
		}
	}

	public class Size {
		float width;
		float height;
	};

	public void setUnderLinePadding(float dp /*下划线和字符串的间距为indensity*/) {
		// The value given in dp is converted to pixels with DensityUtils.
		mUnderlinePadding = DensityUtils.dp2px(dp);
	}
}
