/*
 * Refreshes locally stored favorites against the server. It sends every favorite as a catalog:id
 * pair to video.update, wraps each returned object as a FavoriteInfo, and writes it back into
 * FavoriteManager at the matching local index before saving to the database. When a returned
 * upinfo exceeds the stored one, shared-preference flags mark that favorite as updated, and once
 * per run the two list-level flags as well. Returns true after saving, otherwise null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.manager.FavoriteManager;
import com.qihoo.video.manager.SharedPreferencesManager;
import com.qihoo.video.model.FavoriteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteRequest extends BaseQihooRequest {

	public FavoriteRequest(Activity activity, String tipsTitle, String message, boolean isStartUpdate) {
		super(activity, tipsTitle, message, "user");
		this.isStartUpdate = isStartUpdate;
	}

	/**
	 * Set from the constructor and cleared after the first raised update, so the two list-level
	 * flags are written at most once per run.
	 */
	private boolean isStartUpdate = false;

	@Override
	protected Object doInBackground(Object... arg0) {
		StringBuffer id = new StringBuffer();
		ArrayList<FavoriteInfo> array = FavoriteManager.getInstance().getFavoriteAll();
		if (array == null || array.size() == 0) {
			return null;
		}
		// Entries join as catalog:id, so catalog 1 id "a" and catalog 2 id "b" give "1:a,2:b"; an
		// entry with catalog 0 or less or a null id adds no pair.
		for (FavoriteInfo info : array) {
			if (id.length() != 0) {
				id.append(",");
			}
			if (info.catalog > 0 && info.id != null) {
				id.append(info.catalog + ":" + info.id);
			}
		}
		if (id.length() > 0) {
			appendGetParameter("videos", id.toString());
			appendGetParameter("method", "video.update");
			JSONArray jarray = requestGetDataJsonArray();
			if (jarray == null || jarray.length() <= 0) {
				if(isCancelled()){
					return null;
				}else{
					return null;
				}
			}else {
				ArrayList<FavoriteInfo> infos = new ArrayList<FavoriteInfo>();
				for(int i = 0; i < jarray.length(); i++){
					JSONObject vu = jarray.optJSONObject(i);
					if(vu != null){
						FavoriteInfo info = new FavoriteInfo(vu);
						infos.add(info);
					}
				}
				for (FavoriteInfo info : infos) {
					int index = FavoriteManager.getInstance().getIndexByDetailId(info.id, info.catalog);
					FavoriteInfo temp = array.get(index);
					// upinfo is compared numerically: server 12 over stored 10 raises the flags,
					// while an equal value only replaces the item.
					if (info.upinfo > temp.upinfo) {
						if(isStartUpdate){
							SharedPreferencesManager.putBooleanValue(mActivity, "key_index_favorites_update", true);
							SharedPreferencesManager.putBooleanValue(mActivity, "key_my_favorites_update", true);
							isStartUpdate=false;
						}
						SharedPreferencesManager.putBooleanValue(mActivity, "key_favorites"+temp.id, true);
					}
					FavoriteManager.getInstance().updateItem(index,info);
				}
				FavoriteManager.getInstance().saveToDatabase();
				return true;
			}
		}
		return null;
	}
	

}
