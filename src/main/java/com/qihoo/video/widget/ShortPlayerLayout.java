/*
 * Frame layout that holds at most one player control view at a time, filling the frame and
 * centred. Adding a control view first removes the previous one, then records the new one for
 * getControllView. The one-argument form inserts it at index 1, just above the first child.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.qihoo.video.player.BasePlayerControllView;

public class ShortPlayerLayout extends FrameLayout {
	private BasePlayerControllView mControllView;

	public ShortPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShortPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShortPlayerLayout(Context context) {
		super(context);
	}

	public BasePlayerControllView getControllView() {
		return mControllView;
	}

	public void addControllView(BasePlayerControllView controllView){
		// Index 1 needs at least one other child already present, since ViewGroup.addView throws
		// when the index exceeds the child count.
		addControllView(controllView, 1);
	}

	public void addControllView(BasePlayerControllView controllView, int index) {
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		fParams.gravity = Gravity.CENTER;
		// The old view is removed before adding, so the index counts children without it.
		if (mControllView != null) {
			removeView(mControllView);
		}
		addView(controllView, index, fParams);
		mControllView = controllView;
	}

}
