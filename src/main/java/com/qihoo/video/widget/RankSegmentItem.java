/*
 * A ranking tab button. initSegmentItem styles it with a transparent button drawable, a text color
 * state list, centered gravity, and a paint plus underline padding taken from resources, stored in
 * fields inherited from SegmentItem. While it has no horizontal padding and centered gravity, each
 * draw sets equal left and right padding so the text measured by getSize sits in the middle.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.qihoo.video.user.R;

public class RankSegmentItem extends SegmentItem {

    @Override
    protected void initSegmentItem() {
        // Replaces the button drawable with a transparent color so only the text shows.
        super.setButtonDrawable(android.R.color.transparent);

        ColorStateList colorStateList = getResources().getColorStateList(R.drawable.segment_item_text_color);
        // The colors are applied only when the color state list resolves.
        if (colorStateList != null) {
            super.setTextColor(colorStateList);
        }

        setGravity(Gravity.CENTER);

        // A new Paint is created on every call, so calling initSegmentItem again replaces the
        // previous color and stroke.
        mPaint = new Paint();
        int selectedColor = getResources().getColor(R.color.item_selected_color);
        mPaint.setColor(selectedColor);

        int stroke = getContext().getResources().getDimensionPixelSize(R.dimen.segment_item_underline_stroke);
        mPaint.setStrokeWidth(stroke);

        mUnderlinePadding = getContext().getResources().getDimensionPixelSize(R.dimen.segment_item_underline_padding);
    }

    public RankSegmentItem(Context context) {
        super(context);
    }

    public RankSegmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankSegmentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // center the text by padding when no horizontal padding is set
        if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getGravity() == Gravity.CENTER) {
            Size size = getSize();
            if (size != null) {
                float w = getWidth();
                // Splits the free width evenly. For example, width 300 and text width 120 give
                // padding 90 on each side. Once that padding is nonzero, the check above fails on
                // later draws, so the padding is set only once.
                int padding = (int) ((w - size.width) / 2.0f);
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
        super.onDraw(canvas);
    }

}
