/*
 * Declares one callback that receives a history checked state.
 */
package com.qihoo.video;

interface OnHistoryCheckedChangeListener {
	
	void HistoryCheckedChange(boolean isChecked);
	
}
