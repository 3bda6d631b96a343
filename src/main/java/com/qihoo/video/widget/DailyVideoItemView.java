/*
 * Vertical stack of one main item view followed by minor item views. init must be called once,
 * before setDataList; setDataList then fills child 0 from mainItem and child i from
 * minorItems[i-1].
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.video.model.DailyVideoInfo;

public class DailyVideoItemView extends LinearLayout {
	private Context mContext;
	
	public DailyVideoItemView(Context context) {
		this(context, null);
	}
	
	public DailyVideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);
	}
	
	public void init(int minorViewSize){
		final DailyVideoMainView mainView = new DailyVideoMainView(mContext);
		addView(mainView);
		for (int i=0; i<minorViewSize; i++) {
			DailyVideoMinorView minorView = new DailyVideoMinorView(mContext);
			addView(minorView);
		}
	}
	
	public void setDataList(DailyVideoInfo data) {
		if (data == null) {
			return;
		}
		
		// A null mainItem leaves the main view showing its previous content.
		if (data.mainItem != null && getChildCount() > 0) {
			DailyVideoMainView mainView = (DailyVideoMainView) getChildAt(0);
			mainView.setData(data.mainItem);
		}
		
		for (int i=1;i<getChildCount(); i++) {
			// Child i needs minorItems[i-1], so the array length must be at least i. For example,
			// with 3 minor views and 2 items, children 1 and 2 are shown and child 3 is set to
			// GONE.
			if (data.minorItems != null && data.minorItems.length >= i) {
				DailyVideoMinorView minorView = (DailyVideoMinorView) getChildAt(i);
				minorView.setData(data.minorItems[i-1]);
				getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	
}
