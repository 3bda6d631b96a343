/*
 * Reads local search history from SQLiteHelper, with no network call, and wraps it in a
 * HistoryList.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.HistoryList;

import java.util.ArrayList;

public class HistoryRequest extends AsyncRequest {
	public HistoryRequest(Activity activity, String tipsTitle, String message) {
		super(activity, tipsTitle, message);
	}

	@Override
	protected HistoryList doInBackground(Object... params) {
        boolean isDelete = false;
		if (params.length >= 1) {
			// params[0] must be a Boolean. True first deletes every row in the searchHistory
			// table, so the list returned is the one read after the delete.
			isDelete = (Boolean) params[0];
            SQLiteHelper helper = SQLiteHelper.getInstance();
			if(isDelete){
                helper.syncDeleteAllSearchHistory("searchHistory");
                ArrayList<String> array = helper.findSearchHistory();
                return new HistoryList(array);
            }
            ArrayList<String> array = helper.findSearchHistory();
            return new HistoryList(array);
		}
		// With no params the result is null rather than an empty list.
		return null;
	}
}
