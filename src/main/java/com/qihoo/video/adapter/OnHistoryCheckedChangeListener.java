/*
 * Package-private callback reporting a reservation checkbox's new checked state.
 */
package com.qihoo.video.adapter;

/**
 * 历史记录上的预约布局状态通知接口
 */
interface OnHistoryCheckedChangeListener {
	 void ReservationCheckedChange(boolean isChecked);
}
