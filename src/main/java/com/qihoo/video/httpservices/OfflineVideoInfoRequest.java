/*
 * Resolves a name string into download records. The name is sent to the server, and each object in
 * the returned JSON array is mapped into a new DownloadInfo whose download key carries the title,
 * catalog, cover, episode and source URL. A directory string can also be stored on the request and
 * read back by callers.
 */
package com.qihoo.video.httpservices;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.download.DownloadInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineVideoInfoRequest extends BaseQihooRequest {
	/**
	 * Set and read only through setFileDir and getFileDir; nothing in this class sends it.
	 */
	private String mFileDir;

	public OfflineVideoInfoRequest() {
		super(null, null, null, "episode");
	}

	/**
	 * params[0] must be a String; an empty or null name returns null without sending a request.
	 */
	@Override
	protected ArrayList<DownloadInfo> doInBackground(Object... params) {
		String name = (String) params[0];
		if (!TextUtils.isEmpty(name)) {
			appendGetParameter("name", name);
			appendGetParameter("method",
					"episode.decodename");
			
			JSONArray array = requestGetDataJsonArray();
			
			// Null when the response is missing, empty or malformed.
			ArrayList<DownloadInfo> videoList = parseJsonArray(array);
			return videoList;
		}
		return null;
	}

	/**
	 * All-or-nothing: a JSONException on any element discards the entries already built and
	 * returns null.
	 */
	private ArrayList<DownloadInfo> parseJsonArray(JSONArray array) {
		if (array != null && array.length() > 0) {
			try {
				
				Log.d("OfflineVideoReloadManager", "parseJsonArray: " + array.toString());
				
				final int downloadCount = array.length();
				ArrayList<DownloadInfo> infoList = new ArrayList<DownloadInfo>(downloadCount);
				for(int i = 0;i < downloadCount;i++){
					JSONObject jsonObject = array.getJSONObject(i);
					DownloadInfo info = createDownloadInfo(jsonObject);
					infoList.add(info);
				}
				return infoList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Missing string fields become empty strings and missing numbers become 0 through the opt
	 * getters.
	 */
	private DownloadInfo createDownloadInfo(JSONObject result) {
		if (result != null) {
			DownloadInfo info = new DownloadInfo();
			info.getDownloadKey().tracename = result.optString("tracename");
			info.getDownloadKey().id = result.optString("id");
			info.getDownloadKey().catelog = result.optInt("cat");
			info.getDownloadKey().title = result.optString("title");
			info.getDownloadKey().coverImage = result.optString("cover");
			int episode = result.optInt("episode");
			// Turns the server's 1-based episode into a 0-based index, e.g. 5 becomes 4. A value
			// of 0, which is also what a missing field gives, stays 0 instead of becoming -1.
			info.getDownloadKey().episode = episode == 0 ? 0 : (episode - 1);
			info.getDownloadKey().subTitle = result.optString("subtitle");
			info.getDownloadKey().refUrl = result.optString("url");
			return info;
		}
		return null;
	}

	public void setFileDir(String fileDir) {
		mFileDir = fileDir;
	}

	public String getFileDir(){
		return mFileDir;
	}
}
