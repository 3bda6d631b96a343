/*
 * Lets list widgets save and restore scroll state and redraw rows.
 */
package com.qihoo.video.widget;

import android.os.Parcelable;

public interface IListView {

	public Parcelable onSaveState();
	
	public void onRestoreState(Parcelable parcelable);
	
	/**
	 * 无效化View,UI更新匹配
	 */
	public void invalidateViews();
}
