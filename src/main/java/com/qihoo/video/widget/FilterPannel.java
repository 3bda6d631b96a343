/*
 * Lays out a filter panel in which each child that is not a ButtonCus acts as a section header,
 * and the ButtonCus children that follow it form rows of at most five buttons. onMeasure computes
 * the height with the same row counting that onLayout uses to place children. onLayout also
 * records where each later header starts, so onDraw can draw a separator midway between the
 * previous buttons and that header.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.R;

@SuppressLint("DrawAllocation")
public class FilterPannel extends ViewGroup
{
	/**
	 * Top of each non-first header, one slot per separator with room for three. It is paired with
	 * linesEnd, which holds the bottom of the last button laid out before that header.
	 */
	private int[] linesY = new int[3];
	private boolean inited = false;
	private int[] linesEnd = new int[3];
	
	public FilterPannel(Context context)
	{
		this(context, null);
	}
	
	public FilterPannel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setWillNotDraw(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int lengthY = 0;
		// k counts button rows. A header advances it by three rows, except a header at index 0,
		// which adds one. col is the next column and wraps after five.
		int k = 0, col = 1;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Each child is measured with unspecified specs, so it reports its natural size.
			child.measure(0, 0);
			
			int childHeight = child.getMeasuredHeight();
			if (child instanceof ButtonCus)
			{
				if (col > 5)
				{
					col = 1;
					k++;
				}
				// Example with 40 px buttons: a header at index 0 sets k to 1, buttons in that row
				// end at 1*50+10+40 = 100, and the sixth button wraps to k = 2 and ends at 150;
				// the panel is then 150+20 = 170 high.
				lengthY = k * (childHeight + VIEW_MARGIN) + VIEW_MARGIN + childHeight;
				col++;
				
			}
			else
			{
				k += 3;
				if (i == 0)
					k -= 2;
				col = 1;
				
			}
		}
		setMeasuredDimension(sizeWidth, lengthY + 2 * VIEW_MARGIN);
	}
	
	int ytop = 0;
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Layout runs only once; later layout passes keep the first positions even if the size
		// changes.
		if (inited)
		{
			return;
		}
		inited = true;
		Log.d("filter", " top = " + t);
		
		int secondRow = -5;
		int count = getChildCount();
		int row = 0;
		// Left inset: with r = 1080 and l = 0, l becomes 54 + 15 = 69.
		l += r / 20 + 15;
		int lengthX = l;
		int lengthY = 0;
		int tempw = 0;
		int gap = 0;
		int elementtotoalW = 0;
		View view0 = getChildAt(1);
		// Child 1's width is used as every button's width, so at least two children are needed.
		int textviewwide = view0.getMeasuredWidth();
		// Column pitch is the space left after five buttons and both insets, split into four gaps,
		// plus one button width. With r = 1080, l = 69 and 150 px buttons, (1080 - 750 - 138) / 4
		// = 48, so columns start at 69, 267, 465 and so on.
		gap = (r - 5 * textviewwide - 2 * l) / 4;
		gap = gap + textviewwide;
		int col = 1;
		int childWidth = 0;
		// 分隔线下标
		int k = 0;
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			childWidth = child.getMeasuredWidth() + 1;
			int childHeight = child.getMeasuredHeight();
			if (!(child instanceof ButtonCus))
			{
				if (count > 0)
				{
					row += 3;
					lengthX = l;
					tempw = gap;
					lengthY = lengthY + childHeight + VIEW_MARGIN;
				}
				if (i == 0)
				{
					row -= 2;
				}
				else
				{
					// Headers after the first step down one more height and record their top and
					// the last button bottom for the separator drawn in onDraw.
					lengthY = lengthY + childHeight + VIEW_MARGIN;
					linesY[k] = lengthY-childHeight;
					linesEnd[k]=ytop;
					k++;
				}
				child.layout(l + secondRow, lengthY - childHeight, l + childWidth + 20, lengthY);
				((TextView)child).setTextColor(mContext.getResources().getColor(R.color.result));
				col = 1;
			}
			else
			{
				if (col > 5)
				{
					col = 1;
					row++;
				}
				lengthX = l + (col - 1) * gap;
				if (col == 0)
					lengthX = l - 3;
				// Buttons take their y from the row count rather than the running lengthY, so
				// headers and buttons share one row grid.
				lengthY = row * (childHeight + VIEW_MARGIN) + VIEW_MARGIN + childHeight;
				child.layout(lengthX, lengthY - childHeight, lengthX + childWidth, lengthY + 1);
				((ButtonCus)child).setGravity(Gravity.CENTER_HORIZONTAL);
				// Bottom of the latest button, kept as the end point of the next separator.
				ytop=lengthY;
				col++;
			}
			Log.d("onlayout", "lengthY: " + lengthY);
		}
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint linePaint = new Paint();
		linePaint.setColor(mContext.getResources().getColor(R.color.line));
		linePaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < linesY.length-1; i++)
		{
			// Only the first two recorded separators are drawn, each halfway between the previous
			// button bottom and the header top; with linesY 300 and linesEnd 250 the line sits at
			// y 275.
			int yline =  (linesY[i]-(linesY[i]-linesEnd[i])/2);
			canvas.drawLine(0, yline, 1080, yline , linePaint);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 如果不进行任何控制则可以直接返回true或false,
		return false;
	}
	
	/**
	 * Pixel spacing between rows, also added twice to the measured height.
	 */
	private static final int VIEW_MARGIN = 10;
	private Context mContext = null;
	
}
