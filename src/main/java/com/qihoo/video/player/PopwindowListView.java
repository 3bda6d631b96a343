/*
 * A ListView that takes over item-click delivery. setOnItemClickListener keeps the listener
 * itself, and dispatchTouchEvent calls it on ACTION_UP when the pointer moved less than a
 * dimension-resource threshold since ACTION_DOWN. Every event still goes to the base ListView
 * afterwards, so scrolling and selection behave as usual. A tap that hits no row is reported with
 * a null view and a position and id of -1.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.video.R;

public class PopwindowListView extends ListView {
	private AdapterView.OnItemClickListener mClickListener;
	/**
	 * Distance limit in pixels, read in every constructor through init from a dimension resource;
	 * getDimension returns it already scaled for the screen density.
	 */
	private float THREASHOLD = 0;
	/**
	 * Coordinates of the last ACTION_DOWN, kept so ACTION_UP can tell a tap from a drag.
	 */
	private float x0;
	private float y0;

	public PopwindowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PopwindowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PopwindowListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		THREASHOLD = context.getResources().getDimension(R.dimen.popup_listview_on_item_click_threashold);
	}
	
	@Override
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		// Clearing the base listener stops ListView's own click handling from firing a second
		// callback next to the one sent from dispatchTouchEvent.
		super.setOnItemClickListener(null);
		mClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mClickListener == null) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x0 = ev.getX();
			y0 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// a short movement between down and up counts as a click
			if((Math.abs(ev.getX() - x0) + Math.abs(ev.getY() - y0)) < THREASHOLD){
				final float x = ev.getX();
				final float y = ev.getY();
				int pos = pointToPosition((int) x, (int) y);

				if (pos >= 0) {
					// getChildAt takes an index among the visible children, so the adapter
					// position is shifted by the first visible position; position 12 with first
					// visible 10 is child 2.
					mClickListener.onItemClick(PopwindowListView.this,
							getChildAt(pos - getFirstVisiblePosition()), pos,
							getAdapter().getItemId(pos));
				} else {
					mClickListener.onItemClick(PopwindowListView.this, null,
							-1, -1);
				}
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
}
