/*
 * Radio button drawn as a segment tab: no check circle, centred themed text, and an underline
 * beneath the text while checked. When unchecked it can instead draw a red dot near the top right
 * of the text, switched by setShowDot. Both drawings are placed from getSize, which measures the
 * current label with the shared paint.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.qihoo.video.user.R;
import com.qihoo.video.utils.DensityUtils;

public class SegmentItem extends RadioButton {
	protected Paint mPaint = null;
	protected int mUnderlinePadding;
	private int mBottomPadding;
	private boolean mShowBadge = false;
	private BitmapDrawable mDotDrawable = null;

	protected void initSegmentItem() {
		// A transparent button drawable hides the default radio circle.
		super.setButtonDrawable(android.R.color.transparent);
		setBackgroundResource(R.drawable.segment_item_bg);
		int textSizePadding = (int) getResources().getDimension(R.dimen.segment_item_text_padding);
		// Only the horizontal padding comes from the dimension; the vertical padding is kept.
		super.setPadding(textSizePadding, getPaddingTop(), textSizePadding, getPaddingBottom());

		ColorStateList fonts = this.getResources().getColorStateList(R.drawable.segment_item_text_color);
		if (fonts != null) {
			super.setTextColor(fonts);
		}
		setGravity(Gravity.CENTER);

		mPaint = new Paint();
		int color = getResources().getColor(R.color.item_selected_color);
		mPaint.setColor(color);
		int buttom = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.segment_item_underline_stroke);
		// onDraw also uses the stroke width to lift the underline so its full thickness stays
		// inside the view.
		mPaint.setStrokeWidth(buttom);

		mUnderlinePadding = this.getContext().getResources().getDimensionPixelSize(R.dimen.segment_item_underline_padding);
		mBottomPadding = this.getContext().getResources().getDimensionPixelSize(R.dimen.segment_item_bottom_padding);
	}

	public SegmentItem(Context context) {
		this(context, null);
	}

	public SegmentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSegmentItem();
	}

	public SegmentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSegmentItem();
	}


	private void loadDotDrawable() {
		if(mDotDrawable == null) {
			Drawable dotDrawable = getResources().getDrawable(R.drawable.red_dot);
			if(dotDrawable instanceof BitmapDrawable) {
				mDotDrawable = (BitmapDrawable)dotDrawable;
			} 
		}
	}

	/**
	 * Turning the dot off drops the drawable, and turning it on loads it again. If red_dot isn't a
	 * BitmapDrawable, mDotDrawable stays null and no dot is drawn.
	 */
	public void setShowDot(boolean flag) {
		mShowBadge = flag;
		if(mShowBadge) {
			loadDotDrawable();
		} else {
			mDotDrawable = null;
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mPaint != null) {
			if(isChecked()) {
				Size s = getSize();
				if(s != null) {
					float startX = getWidth();
					float startY = getHeight();
					// The underline is centred under the text and extended by mUnderlinePadding on
					// each side: view 200 wide, text 60, padding 10 gives a line from 60 to 140.
					startX = (startX - s.width) / 2 - mUnderlinePadding;
					startY -= (mPaint.getStrokeWidth() / 2 + mBottomPadding);
					float stopX =  startX + s.width + 2*mUnderlinePadding;
					canvas.drawLine(startX, startY, stopX, startY, mPaint);
				}
			} else if(mShowBadge && mDotDrawable != null) {
				Size s = getSize();
				if(s != null) {
					float startX = getWidth();
					float startY = getHeight();
					startX = (startX - s.width) / 2 - mUnderlinePadding;
					float stopX =  startX + s.width + 2*mUnderlinePadding;
					int width = mDotDrawable.getMinimumWidth();
					int height = mDotDrawable.getMinimumHeight();
					startX = stopX - width/2;
					// The dot is centred on the underline's right end. Vertically it takes half of
					// the height left after the text and half the dot: height 100, text 40, dot 20
					// gives (100 - 40 - 10) / 2 = 25.
					startY = (startY - s.height - height/2)/2;
					canvas.drawBitmap(mDotDrawable.getBitmap(), startX, startY, mPaint);
				}
			}
		}
	}

	public class Size {
		float width;
		float height;
	}

	public Size getSize() {
		if(mPaint!=null) {
			Size s = new Size(); 
			// Sets the text size on the shared paint each call, so the underline paint's text size
			// follows the label.
			mPaint.setTextSize(getTextSize());
			String text = getText().toString();
			s.width = mPaint.measureText(text);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Height runs from the font's top to its descent, rounded up, plus 2 px.
			s.height = (float) (Math.ceil(fm.descent - fm.top) + 2);
			return s;
		}

		return null;
	}

	public void setUnderLinePadding(float n) {
		// Replaces the dimension-resource value set in initSegmentItem, converting dp to pixels.
		mUnderlinePadding = DensityUtils.dp2px(n);
	}
}
