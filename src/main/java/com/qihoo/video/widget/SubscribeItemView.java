/*
 * Abstract row view that stores one subscription object of any type and passes it to the subclass
 * hook subscribeItemChanged each time setSubScribeItem runs; subclasses also supply an edit-mode
 * switch.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SubscribeItemView extends LinearLayout {

	private Object mSubscribeItem = null;
	
	public SubscribeItemView(Context context) {
		this(context, null);
	}

	public SubscribeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSubScribeItem(Object obj) {
		mSubscribeItem = obj;
		subscribeItemChanged(mSubscribeItem);
	}
	
	abstract void subscribeItemChanged(Object subscribeItem);
	
	abstract void setEdit(boolean b);
	
	public Object getSubScribeItem() {
		return mSubscribeItem;
	}

}
