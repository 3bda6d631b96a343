/*
 * Builds the default channel list from a JSON file bundled in the app's assets. getChannelDefault
 * falls back to the application context when given null and reads the asset as UTF-8 text through
 * readFileData. It then turns each element of the data array into a ChannelItem, using the
 * constructor that reads the full saved field set.
 */
package com.qihoo.video.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.qihoo.video.application.QihuVideoApplication;

import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于读取assets目录里的json数据，该json数据用于填充默认频道
 */
public class DefaultChannel {
	
	private static final String ENCODING = "UTF-8";
	private static final String fileName = "channel_default.json";
	private static final String subFileName = "subscribe_channel_default.json";
	
	
	public static ChannelItem[] getChannelDefault(Context context){
		Context mContext = context;
		if(mContext == null){
			mContext = QihuVideoApplication.getContext();
		}
		// A missing asset or a read error yields an empty string, which JSONObject cannot parse;
		// that exception is caught and null is returned, as it also is when data is absent.
		String jsonString = DefaultChannel.readFileData(mContext,fileName);
		ChannelItem[] items = null;
		try {
			JSONObject ret = new JSONObject(jsonString);
			JSONArray list = ret.optJSONArray("data");
			if(list != null){
				items = new ChannelItem[list.length()];
				for(int i=0; i<list.length(); i++){
					items[i] = new ChannelItem(list.optJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	private static String readFileData(Context mContext, String fileName) {
		String result = "";
		try {
			AssetManager manger = mContext.getResources().getAssets(); 
			// The assets root is listed to test that the asset exists before opening it.
			String [] list = manger.list("");
			if(list != null && Arrays.asList(list).contains(fileName)){
		      InputStream in = mContext.getResources().getAssets().open(fileName);
		      int lenght = in.available();
		      byte[] buffer = new byte[lenght];
		      in.read(buffer);
		      result = EncodingUtils.getString(buffer, ENCODING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
