/*
 * Callback interface for a list's select-all state changes and refresh requests.
 */
package com.qihoo.video.listener;

public interface OnListItemCheckedChangeListener {
	
	/**
	 * 
	 * @param isAllchecked true为全选，false为全不选
	 */
	public void ListItemCheckedChange(boolean isAllchecked);
	
	public void onRefresh();
}
