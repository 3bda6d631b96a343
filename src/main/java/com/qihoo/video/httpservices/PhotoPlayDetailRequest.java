/*
 * Loads the detail items of one photo play by id and wraps them with a status code in a
 * PhotoPlayDetailList.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.PhotoPlayDetailList;

import org.json.JSONArray;

public class PhotoPlayDetailRequest extends BaseQihooRequest {

	public PhotoPlayDetailRequest(Activity activity, String tipsTitle,
			String tips) {
		super(activity, tipsTitle, tips, "photoplay");
	}

	/**
	 * params[0] must be an Integer photo play id; with no params null is returned.
	 */
	@Override
	protected PhotoPlayDetailList doInBackground(Object... params) {

		Integer pid = 0;

		if (params.length >= 1) {

			pid = (Integer) params[0];

			appendGetParameter("pid", pid.toString());

			appendGetParameter("method",
					"photoplay.datas");

			JSONArray result = requestGetDataJsonArray();

			// errorCode is -1 when no array came back and 0 otherwise. The list is built either
			// way, so callers get a non-null object carrying that code.
			int errorCode = -1;

			if (result != null) {
				errorCode = 0;
			}
			PhotoPlayDetailList photoPlayDetailList = new PhotoPlayDetailList(
					result, errorCode);

			return photoPlayDetailList;

		}
		return null;
	}

}
