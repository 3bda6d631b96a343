/*
 * Parses a JSON video description into public fields and keeps the raw JSON text in xstm. The
 * fields are the title, duration, total bytes, range, range and M3U8 flags, request headers, and a
 * list of segments, each with a main URL and backup URLs. checkEqual decides whether two parsed
 * descriptions match by comparing total bytes, segment count and each segment's duration or bytes.
 */
package com.qihoo.video.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XstmBean {
	/**
	 * One element of the "videos" array.
	 */
	public static class VideoBean {
		public double duration;
		public long bytes;
		public String url;
		public String site;
		public String drag;
		public String[] bak;
		
		@Override
		public String toString() {
			 return new StringBuilder("VideoBean [duration=").append(duration)
			 .append(", bytes=").append(bytes).append(", url=").append(url).append(", site=").append(site)
			 .append(", drag=").append(drag).append(", bak=").append(Arrays.toString(bak)).append("]").toString();
			 
		}
		
		/**
		 * The main URL comes first, followed by the backups in order. For beans built by the
		 * constructor, bak is never null, because a missing "bak" becomes an empty array.
		 */
		public List<String> getUriList() {
			List<String> list = new ArrayList<String>();
			list.add(url);
			for(int i=0, size=bak.length; i<size; i++) {
				list.add(bak[i]);
			}
			return list;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("XstmBean [duration=").append(duration)
				.append(", title=").append(title)	
				.append(", ref=").append(ref)
				.append(", range=").append(range)
				.append(", bytes=").append(bytes)
				.append(", videos=").append(Arrays.toString(videos))
				.append(", userAgent=").append(header)
				.append("]").toString();
	}
	
	public String xstm;
	public double duration;
	public String title;
	public String ref;
	public String range;
	public boolean isRange;
	public boolean isM3u8;
	public long bytes;
	public VideoBean[] videos;
	public HashMap<String, String> header;
	
	public int downloadedSize;
	
	public XstmBean(String jsonStr) throws Exception { 
		if(jsonStr == null || jsonStr.length() == 0)
			throw new IllegalArgumentException("jsonStr is empty");
		
        xstm = jsonStr;
		//初始化XstmBean
		JSONObject jsonRoot = new JSONObject(jsonStr);
		// The opt getters never throw for missing keys: an absent duration is NaN, an absent
		// string is empty and an absent number is 0.
		this.duration = jsonRoot.optDouble("duration");
		this.title = jsonRoot.optString("title");
		this.ref = jsonRoot.optString("ref");
		this.range = jsonRoot.optString("range");
		this.bytes = jsonRoot.optLong("bytes");
		// The "isrange" key defaults to true when absent, while "isM3U8" defaults to false.
		isRange = jsonRoot.optBoolean("isrange", true);

		isM3u8 = jsonRoot.optBoolean("isM3U8", false);

        optHeader(jsonRoot);
		//初始化videos
		JSONArray videoArray = jsonRoot.optJSONArray("videos");
		// The JSON must contain a "videos" array; without it videoArray is null and the
		// constructor throws.
		int size = videoArray.length();
		videos = new VideoBean[size];
		//初始化videoBean
		for (int i=0; i<size; i++) {
			// Each element must be a JSON object, otherwise getJSONObject throws.
			JSONObject jsonVideo = videoArray.getJSONObject(i);
			VideoBean videoBean = new VideoBean();
			videoBean.duration = jsonVideo.optDouble("duration");
			videoBean.bytes = jsonVideo.optLong("bytes");
			videoBean.url = jsonVideo.optString("url");
			videoBean.site = jsonVideo.optString("site");
			videoBean.drag = jsonVideo.optString("drag");
			JSONArray uriArray = jsonVideo.optJSONArray("bak");
			// A missing "bak" array gives a segment with no backup URLs.
			int uriSize = uriArray == null ? 0 : uriArray.length();
			videoBean.bak = new String[uriSize];
			for(int j=0; j<uriSize; j++) {
				videoBean.bak[j] = uriArray.getString(j);
			}
			videos[i] = videoBean;
		}
	}
	
	private void optHeader(JSONObject jsonObj) {
        // header is always a non-null map, empty when there is no "header" object; each value is
        // read with optString, so non-string values become text.
        header = new HashMap<String, String>();
        
        JSONObject headerObj = jsonObj.optJSONObject("header");
        if(headerObj != null){
            Iterator<String> iter = headerObj.keys();
            while(iter.hasNext()){
                String key = iter.next();
                String value = headerObj.optString(key);
                header.put(key, value);
            }
        }
        Log.i("jy", "XstmBean header = " + header);
        
    }
	
	public boolean checkEqual(XstmBean excludeBean) {
		if(excludeBean == null) return false;
		
		// Total bytes and segment counts must match before any segment is compared.
		if (bytes != excludeBean.bytes
				|| videos.length != excludeBean.videos.length ) {
			return false;
		}
		
		// a video matches when either its known duration or its known byte count matches
		for(int i=0; i<videos.length; i++) {
			// Example: durations 0 and 0 with bytes 500 and 500 match through bytes, while
			// durations 10.0 and 12.0 with bytes 0 fail. A NaN duration also falls through to the
			// byte check.
			if ((!(videos[i].duration > 0) || videos[i].duration != excludeBean.videos[i].duration)
					&& (videos[i].bytes <= 0 || videos[i].bytes != excludeBean.videos[i].bytes)) {
				return false;
			}
		}
		
		return true;
	}
}
