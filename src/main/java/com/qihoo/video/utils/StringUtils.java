package com.qihoo.video.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 一个简单的静态类有一些字符串的通用方法，包括JSONArray → 字符串[]
 */

public class StringUtils {

	
    /**
     * @param strings
     *            what to string
     * @return a string delimited by commas
     */
	public static String StringArray2String(String[] strings) {
		// Null input or an empty array gives ""; a null element appears as "null".
		String ret = "";
		if (null != strings) {
			for (String s : strings) {
				// An empty first element adds no delimiter, so {"", "a"} yields "a" rather than
				// ",a".
				if (ret.length() != 0)
					ret += ",";
				ret += s;
			}
		}
		return ret;
	}

    /**
     * 转换JSONArray类型数据
     * @param object JSONObject
     * @param key json_array_name
     * @return String []array
     */
	public static String[] returnArrayByJSONArray(JSONObject object, String key) {
		try {
			JSONArray jArray = object.getJSONArray(key);
			String[] str = new String[jArray.length()];
			for (int i = 0; i < jArray.length(); i++) {
				str[i] = jArray.getString(i);
			}
			return str;
		} catch (Exception e) {
			// A missing key, a non-array value or a null object all return null rather than an
			// empty array.
			return null;
		}

	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

}
