/*
 * A Button that centres a left compound icon and its text together by recomputing the left padding
 * before every draw, and without a left icon it centres its content by gravity instead.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 
 * 使左侧图标与文字整体居中的自定义Button
 * 
 */
public class VideoDetailButton extends Button {
    private Paint mPaint = null;
    private int mTotalWidth = 0;

    public VideoDetailButton(Context context) {
        super(context);
        init();
    }

    public VideoDetailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDetailButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPadding();
        super.onDraw(canvas);
    }

    private void init() {
        mPaint = new Paint();
    }

    /**
     * The left padding is half the space left after the text, icon and gap, and the right padding
     * is set to 0: a 300-pixel button with 100-pixel text, a 40-pixel icon and a 10-pixel gap gets
     * 75 pixels on the left.
     */
    private void drawPadding() {
        mTotalWidth = getWidth();
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int paddingleft = getCompoundDrawablePadding();
            // A separate Paint set to the button's text size measures the label's width.
            mPaint.setTextSize(getTextSize());
            String string = getText().toString();
            int textwidth = (int) mPaint.measureText(string);
            int width = textwidth + drawableWidth + paddingleft;
            int paddingsize = (mTotalWidth - width) / 2;
            setPadding(paddingsize, getPaddingTop(), 0, getPaddingBottom());
        } else {
            setGravity(Gravity.CENTER);
        }
    }
}
