/*
 * Base holder flagging an item as an ad, with one untyped extra object.
 */
package com.qihoo.video.model;

public class AdvertiseItem {
	public boolean isAd = false;
	private Object mObject;

	public void setExtra(Object c){
		mObject = c;
	}
	
	public Object getExtra(){
		return mObject;
	}
}
