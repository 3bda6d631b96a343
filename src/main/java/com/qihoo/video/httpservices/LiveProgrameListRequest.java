/*
 * Fetches the program schedule for one live TV station and turns each entry of the response's menu
 * array into a LivePrograms object. It first sets DateUtil's clock offset from the server time in
 * the same response. It then marks programs that TVManager already holds as reserved before
 * returning the list.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.video.R;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LivePrograms;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播预告节目单列表
 * 
 */
public class LiveProgrameListRequest extends BaseQihooRequest {

	/**
	 * Passes the loading and empty-data resource strings and the "livedata" argument to the base
	 * request.
	 */
	public LiveProgrameListRequest(Activity activity) {
		super(activity, activity.getString(R.string.ad_downloading),
				activity.getString(R.string.app_lib_loading_data_null),
				"livedata");
	}

	/**
	 * Expects params[0] as the station name and params[1] as a station id whose string form parses
	 * as an int. With fewer than two params neither is sent and tid stays 0. The result is an
	 * ArrayList of LivePrograms, Boolean false when ishave is "0", or null for no response,
	 * cancellation or any other ishave value such as "2".
	 */
	@Override
	protected Object doInBackground(Object... params) {
		
		int tid = 0;
		String name = "";
		
		appendGetParameter(
				"method",
				"live.menu");
		if (params.length > 1) {
			name = (String) params[0];
			appendGetParameter("n",
					Utils.encodeLiveParams(String.valueOf(params[0])));
			tid = Integer.parseInt(String.valueOf(params[1]));//电视台id
		}
		JSONObject obj = requestGetDataJsonObject();
		if (null == obj || isCancelled()) {
			return null;
		}
		
		String isAvilable = obj.optString("ishave");
		if(TextUtils.isEmpty(isAvilable) || !TextUtils.isDigitsOnly(isAvilable)){
			return null;
		}else{
			if(isAvilable.equals("1")){//有数据
				// time comes in seconds and is multiplied by 1000 to give milliseconds, e.g. 120
				// becomes 120000.
				String serverTime = obj.optString("time");
				//设置服务器时间差
				DateUtil.setTimeDifference(Long.parseLong(serverTime) * 1000);
				JSONArray dataArray = obj.optJSONArray("menu");
				ArrayList<LivePrograms> programsList = new ArrayList<LivePrograms>();
				if (dataArray != null) {
					for (int j = 0; j < dataArray.length(); j++) {
						JSONObject objData = dataArray.optJSONObject(j);
						// Every LivePrograms gets the same tid and name, so all entries are tagged
						// with the requested station.
						LivePrograms programs = new LivePrograms(objData, tid, name);
						initReservProgram(programs.getLivePrograms());
						programsList.add(programs);
					}
					return programsList;
				}
				// A missing menu array still yields an empty list rather than null, so callers can
				// tell it apart from a failed request.
				return programsList;
			}else if(isAvilable.equals("0")){//无数据
				return false;
			}
		}
		return null;
	}
	
	/**
	 * Only ever sets reserved to true; programs that TVManager does not find keep whatever value
	 * LivePrograms gave them.
	 */
	private void initReservProgram(ArrayList<LiveProgram> liveProgramList){
		if(null == liveProgramList || liveProgramList.size() <= 0){
			return;
		}
		for(LiveProgram liveProgram : liveProgramList){
			if(TVManager.getInstance(mActivity).isExistProgram(liveProgram)){
				liveProgram.reserved = true;
			}
		}
	}

}
