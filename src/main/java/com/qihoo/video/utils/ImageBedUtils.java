/*
 * Rewrites image URLs to https hosts through a table of regex patterns and replacements, and keeps
 * a forced flag derived from the network. The singleton loads the saved configuration on creation,
 * or three built-in pairs when none is saved. The configuration is JSON whose "conf" array holds
 * pattern/value pairs and whose "env" array holds integers compared with the SIM operator. save
 * stores and re-parses a new configuration, and refreshForce recomputes forced.
 */
package com.qihoo.video.utils;

import android.text.TextUtils;

import com.qihoo.video.application.QihuVideoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageBedUtils {
	/**
	 * A HashMap, so patterns are tried in no fixed order, and the first match with a non-empty
	 * replacement wins.
	 */
	private Map<Pattern, String> mPatternMap = null;
	private List<Integer> mList;

	private static ImageBedUtils mImageBedUtils = null;

	/**
	 * refreshForce sets this true only when the device is off Wi-Fi and the SIM operator value
	 * minus one appears in the env list.
	 */
	public boolean forced = false;

	public static synchronized ImageBedUtils getInstance() {
		if (mImageBedUtils == null) {
			mImageBedUtils = new ImageBedUtils();
		}
		return mImageBedUtils;
	}

	private ImageBedUtils() {
		init();
	}

	private void init() {
		mPatternMap = new HashMap<Pattern, String>();
		mList = new ArrayList<Integer>();
		String config = AppSettings.getInstance().getImageConfig();
		if (config != null) {
			parseJson(config);
		} else {
			String[] targetString = new String[] { "^http://p(\\d*)\\.imgcdn\\.example", "^http://p(\\d*).search.imgcdn.example", "^http://i(\\d*).imgcdn.example" };
			String[] replaceString = new String[] { "https://p.ssl.imgcdn.example", "https://ps.ssl.imgcdn-alt.example", "https://i.ssl.imgcdn.example" };

			if (targetString == null || replaceString == null) {
				return;
			}

			// Patterns and replacements pair up by index.
			for (int i = 0; i < targetString.length && i < replaceString.length; i++) {
				Pattern p = Pattern.compile(targetString[i]);
				if (p == null) {
					continue;
				}
				mPatternMap.put(p, replaceString[i]);
			}
		}
		refreshForce();
	}

	public String httpUrl2HttpsUrl(String httpUrl) {
		Set<Pattern> set = mPatternMap.keySet();
		Iterator<Pattern> it = set.iterator();
		while (it.hasNext()) {
			Pattern p = it.next();
			Matcher m = p.matcher(httpUrl);
			if (m.find()) {
				String replace = mPatternMap.get(p);
				if (replace != null) {
					if (!TextUtils.isEmpty(replace)) {
						httpUrl = m.replaceFirst(replace);
						break;
					}
				}
			}
		}
		return httpUrl;
	}

	public void save(String imageConfig) {
		if (TextUtils.isEmpty(imageConfig)) {
			// An empty configuration is stored as "none", which parseJson treats as clearing both
			// tables, so a later init that reads it back adds no built-in defaults.
			AppSettings.getInstance().setImageConfig("none");
		} else {
			AppSettings.getInstance().setImageConfig(imageConfig);
		}
		parseJson(imageConfig);
		refreshForce();
	}

	private void parseJson(String imageConfig) {
		synchronized (ImageBedUtils.class) {
			if (TextUtils.isEmpty(imageConfig) || imageConfig.equals("none")) {
				mList.clear();
				mPatternMap.clear();
				return;
			}
			try {
				JSONObject object = new JSONObject(imageConfig);
				JSONArray array = object.optJSONArray("env");
				JSONArray patterns = object.optJSONArray("conf");
				// An absent or empty array leaves the previous list or table as it was.
				if (array != null && array.length() > 0) {
					mList.clear();
					for (int i = 0; i < array.length(); i++) {
						int value = array.optInt(i);
						mList.add(value);
					}
				}
				if (patterns != null && patterns.length() > 0) {
					mPatternMap.clear();
					for (int i = 0; i < patterns.length(); i++) {
						JSONObject jsonObject = patterns.optJSONObject(i);
						String patternStr = jsonObject.optString("pattern");
						String value = jsonObject.optString("value");
						// An invalid regex or a non-object entry throws; the empty catch below
						// ends parsing and keeps the entries added so far.
						Pattern pattern = Pattern.compile(patternStr);
						if (pattern == null) {
							continue;
						}
						mPatternMap.put(pattern, value);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public void refreshForce() {
		try {
			if (NetWorkState.isWifi(QihuVideoApplication.getContext())) {
				forced = false;
				return;
			}
			int sim = NetWorkState.getSimOperatorInfo(QihuVideoApplication.getContext());
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					// For example, an operator value of 2 matches an env entry of 1.
					if (mList.get(i) == sim - 1) {
						forced = true;
						return;
					}
				}
			}
			forced = false;
		} catch (Exception e) {
		}
	}
}
