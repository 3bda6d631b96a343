/*
 * Parses chat room details from JSON: room id, token, and the non-empty strings of the ips array.
 */
package com.qihoo.video.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomInfo {

	public String roomId;
	public String token;
	public ArrayList<String> ipList;

	/**
	 * 解析聊天室信息：roomid、token 以及 ips 列表
	 * @param data
	 */
	public ChatRoomInfo(JSONObject data) {
		roomId = data.optString("roomid");
		token = data.optString("token");
		JSONArray ips = data.optJSONArray("ips");
		if (ips!=null && ips.length()>0) {
			for (int i = 0; i < ips.length(); i++) {
				String ip = ips.optString(i);
				if (!TextUtils.isEmpty(ip)) {
					// ipList is created only once a non-empty address is found, so it stays null
					// rather than empty otherwise.
					if (ipList == null) {
						ipList = new ArrayList<String>();
					}
					ipList.add(ip);
				}
			}
		}
	}
}
