/*
 * Sorts watch-history entries by creation time in descending order. Example: created 200 comes
 * before created 100.
 */
package com.qihoo.video.utils;

import com.qihoo.video.model.WatchHistory;

import java.util.Comparator;

/**
 * 按创建时间从新到旧排序观看记录
 */
public class SortComparator implements Comparator<WatchHistory> {

	@Override
	public int compare(WatchHistory obj1, WatchHistory obj2) {
		if(obj2.getCreated() < obj1.getCreated())
			return -1;
		else if(obj2.getCreated() == obj1.getCreated())
			return 0;
		else if(obj2.getCreated() > obj1.getCreated())
			return 1;
		
		return 0;
	}

}
