/*
 * Shows adapter-supplied views as one horizontal row of a radio group inside a horizontal scroll
 * view, and rebuilds the row whenever the adapter reports a change. setAdapter draws the items
 * once and registers an observer that redraws them after each later change. Each child's click is
 * passed, with its index, to the listener given to setOnItemListener. setCurrentItem and
 * scrollToDelayed check a child by index and scroll the strip toward it, the latter after 500 ms.
 * Both cast children to RadioButton, so the adapter's views must be radio buttons.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class HorizontalRadioGroup extends RelativeLayout {

	private BaseAdapter baseAdapter;
	private RadioGroup radioGroup;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Adapter item count, stored after each refresh triggered by setAdapter or the data-set
	 * observer.
	 */
	private int lastRefreshCount;
	private IOnItemListener onItemListener;

	public HorizontalRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		horizontalScrollView = new HorizontalScrollView(context, attrs);
		horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setPadding(0, 0, 0, 0);
		addView(horizontalScrollView, layoutParams);

		// The radio group is the scroll view's only child, so it widens with every item and the
		// scroll view pans across it.
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		horizontalScrollView.addView(radioGroup, layoutParams);
	}

	/**
	 * 设置数据适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (null == adapter) {
			return;
		}
		if (null != baseAdapter) {
			baseAdapter = null;
		}
		baseAdapter = adapter;
		// The observer redraws on every data change, then stores the new count.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshView();
				lastRefreshCount = baseAdapter.getCount();
			}
		});
		refreshView();
		lastRefreshCount = baseAdapter.getCount();
	}

	/**
	 * 刷新列表
	 */
	private void refreshView() {
		// An empty adapter returns before removeAllViews, so the children from the previous
		// refresh stay on screen.
		if (null == baseAdapter || 0 == baseAdapter.getCount()) {
			return;
		}
		if (radioGroup.getChildCount() > 0) {
			radioGroup.removeAllViews();
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < baseAdapter.getCount(); i++) {
			final int pos = i;
			// No convertView is passed, so the adapter builds a fresh view each time, and child
			// index always equals adapter position.
			View view = baseAdapter.getView(i, null, null);
			// pos is captured per iteration, so each click reports its own item's position; this
			// replaces any click listener the adapter set.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != onItemListener)
						onItemListener.onClick(pos, v);
				}
			});
			radioGroup.addView(view, layoutParams);
		}
	}

	/**
	 * 移动到指定位置
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item) {
		// An index at or past the child count is ignored.
		if (null != radioGroup && radioGroup.getChildCount() > item) {
			((RadioButton) radioGroup.getChildAt(item)).setChecked(true);
			scroll(item);
			Log.i("wlc", "w:" + radioGroup.getChildAt(item).getVisibility());
		}
	}

	public void scrollToDelayed(final int index) {
		if (null != radioGroup && radioGroup.getChildCount() > index) {
			// The no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one, such as the UI thread.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					scroll(index);
				}
			}.sendEmptyMessageDelayed(1, 500);
		}
	}

	/**
	 * Scrolls only when the button's left edge lies past the middle of the visible strip, or
	 * closer than 120 to its left edge, and then moves that edge to the middle. Example: width
	 * 800, scrollX 0, left 500; 500 > 400, so the strip scrolls to 100 and the edge lands at 400.
	 */
	private void scroll(int index) {
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
		radioButton.setChecked(true);

		int buttonLeft = radioButton.getLeft();
		int barLeft = horizontalScrollView.getScrollX();
		int barWidth = horizontalScrollView.getMeasuredWidth();

		if (buttonLeft - barLeft > barWidth / 2|| buttonLeft - barLeft < 120) {
			horizontalScrollView.smoothScrollTo(buttonLeft - barWidth / 2,
					this.horizontalScrollView.getTop());
		}
	}

	/**
	 * Returns how far the item's right edge runs past the screen width, measured from the current
	 * scroll. Example: right 1200, scrollX 100, screen 1080 gives 20. If the left edge has
	 * scrolled off to the left, it returns that negative distance instead. Otherwise it returns 0.
	 */
	private int getOffset(int item) {
		int currentRight = ((RadioButton) radioGroup.getChildAt(item))
				.getRight();
		int scrollX = horizontalScrollView.getScrollX();
		int currentLeft = ((RadioButton) radioGroup.getChildAt(item)).getLeft();
		int offset = currentRight - scrollX
				- getResources().getDisplayMetrics().widthPixels;
		if (offset > 0)
			return offset;
		if (scrollX > currentLeft)
			return currentLeft - scrollX;
		return 0;
	}

	/**
	 * Receives the adapter position and the clicked child view.
	 */
	public interface IOnItemListener {

		public void onClick(int position, View view);
	}

	public void setOnItemListener(IOnItemListener listener) {
		onItemListener = listener;
	}
}
