/*
 * Adds r=day and t set to the first argument, then returns the GET status code, or null when no
 * argument is given.
 */
package com.qihoo.video.offlineactive;

public class OfflineActiveStatisticsRequest extends BaseStatisticRequest {
	
	@Override
	protected Object doInBackground(Object... params) {
		if (params != null && params[0] != null) {
			String value = (String) params[0];
			appendGetParameter("r", "day");
			appendGetParameter("t", value);
			return executeGetResult();
		}
		return null;
	}
	
}
