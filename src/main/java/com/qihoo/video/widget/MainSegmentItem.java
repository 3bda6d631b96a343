/*
 * A tab RadioButton that can draw a dot badge near the top-right edge of its top compound
 * drawable. setShowDot loads the dot bitmap lazily or drops it and redraws, and onDraw places the
 * dot relative to the icon's width and the top padding.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.qihoo.video.R;

public class MainSegmentItem extends RadioButton{
	/**
	 * Never assigned, so drawBitmap receives a null Paint, which Canvas accepts.
	 */
	private Paint mPaint = null;
	private boolean mShowBadge = false;
	private BitmapDrawable mDotDrawable = null;
	public MainSegmentItem(Context context) {
		this(context,null);
	}

	public MainSegmentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainSegmentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	private void loadDotDrawable(){
		if(mDotDrawable == null){
			// The drawable is kept only when it is a BitmapDrawable, because onDraw needs its
			// Bitmap.
			Drawable drawable = getResources().getDrawable(R.drawable.tab_point);
			if(drawable instanceof BitmapDrawable){
				mDotDrawable = (BitmapDrawable)drawable;
			}
		}
	}
	public void setShowDot(boolean showBadge){
		mShowBadge = showBadge;
		if(showBadge){
			loadDotDrawable();
		}else{
			mDotDrawable = null;
		}
		invalidate();
	}
	public boolean isShowDot(){
		return mShowBadge;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mShowBadge){
			Drawable comDrawable = getCompoundDrawable();
			if(comDrawable != null){
				int iconSize = comDrawable.getIntrinsicWidth();
				// The dot is centred on the icon's right edge: a view 100 wide with a 40-wide icon
				// and a 12-wide dot gives 50 + 20 - 6 = 64.
				float left = getWidth() / 2.0f + iconSize / 2.0f - mDotDrawable.getMinimumWidth() / 2;
				int bottom = mDotDrawable.getMinimumHeight();
				// The top is paddingTop minus a quarter of the dot's height, so a 12-high dot is
				// raised 3 pixels above the padding line.
				canvas.drawBitmap(mDotDrawable.getBitmap(), left, getPaddingTop() - bottom / 4, mPaint);
			}
		}
	}

	protected Drawable getCompoundDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			// getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon.
			return drawables[1];
		} else {
			return null;
		}
	}
}
