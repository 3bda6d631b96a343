/*
 * Builds an episode listing from a JSON object plus a caller-supplied error code. It reads a list
 * of per-episode entries from "allepisode" or, when that array is absent, a single "episode"
 * string. The xstm field is filled from whichever of the two shapes is present. xstmUrl and vid
 * are not set by either constructor.
 */
package com.qihoo.video.model;

import android.text.Html;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeSerial {

	public byte catalog;

	public String title;

	public String from;

	public String xstm = null;

	public String episode;

	public EpisodeZyInfo[] episodeList = null;

	public String xstmUrl = null;

	public String vid = null;

	public int errorCode;
	
	public String tracename;
	
	public int playSDk;

	public EpisodeSerial() {

	}

	public EpisodeSerial(JSONObject json, int errorno) {
		errorCode = errorno;
		
		if (json != null) {
			catalog = (byte) json.optInt("cat");
			title = json.optString("title");
			if (title != null) {
				// fromHtml strips tags and decodes entities, e.g. "A&amp;B" becomes "A&B".
				title = Html.fromHtml(title).toString();
			}
			from = json.optString("from");
			tracename = json.optString("tracename");
			playSDk = json.optInt("playersdk");
			playSDk = 0;
			
			JSONArray episodeArray = json.optJSONArray("allepisode");
			if (episodeArray != null) {
				//变综新样式
				int count = episodeArray.length();
				// Slots whose array element is not an object stay null, so episodeList can hold
				// null entries.
				episodeList = new EpisodeZyInfo[count];
				for (int i = 0; i < count; i++) {
					JSONObject episodeObj = episodeArray.optJSONObject(i);
					// Only the first entry's xstm is copied to the serial; if element 0 is not an
					// object, xstm stays null.
					if (i == 0 && episodeObj != null) {
						xstm =  episodeObj.optString("xstm");
					}
					if (episodeObj != null) {
						episodeList[i] = new EpisodeZyInfo(episodeObj);
					}
				}
			} else {
				episode = json.optString("episode");
				xstm = json.optString("xstm");
			}
		}
	}


	@Override
	public String toString() {
		return "EpisodeSerial [catalog=" + catalog + ", title=" + title
				+ ", from=" + from + ", xstm=" + xstm + ", episode=" + episode
				+ ", episodeList=" + Arrays.toString(episodeList)
				+ ", xstmUrl=" + xstmUrl + ", errorCode=" + errorCode + "]";
	}
	
	
	
	
}
