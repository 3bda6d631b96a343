/*
 * Turns one JSON message string into public fields for the chat-room code; the constructor does
 * all the work and the object is then a plain holder.
 */
package com.qihoo.video.messenger;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent {

	public static final int TYPE_NORMAL = 0; // 正常消息
	public static final int TYPE_COMMAND = 1; // 命令性消息

	public String mNickName;
	public String mUserName;
	public String mQid;
	public String mSex;
	public int mType;
	public String mContent;
	public String mBigImageUrl;
	public String mImageUrl;
	public long mTimestamp;

	/**
	 * Logs the raw text, then fills fields with optInt, optString and optLong, so a missing key
	 * gives 0 or an empty string. A missing type therefore reads as TYPE_NORMAL, and malformed
	 * JSON leaves every field at its default.
	 */
	public MessageContent(String value) {
		Log.e("msg", value);
		try {
			JSONObject obj = new JSONObject(value);
			if (obj != null) {
				mType = obj.optInt("type");
				mContent = obj.optString("msg");
				mQid = obj.optString("qid");
				mSex = obj.optString("sex");
				mBigImageUrl = obj.optString("bigImageUrl");
				mImageUrl = obj.optString("imageUrl");
				mNickName = obj.optString("nickName");
				mUserName = obj.optString("userName");
				mTimestamp = obj.optLong("timestamp");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
