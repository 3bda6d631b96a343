/*
 * Carries an upgrade check result: the error code plus the version number, force flag, download
 * URL, log text, version name and size read from JSON.
 */
package com.qihoo.video.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckUpgrade implements Serializable{
	public int errcode = 0;
	public int version = 0;
	public int forceUpgrade = 0;
	public String upgradeUrl = null;
	public String log = null;
	public String versionName = null;
	public String appSize = null;
	
	public CheckUpgrade(JSONObject json, int errcode) {
		this.errcode = errcode;
		if(json != null){
			log = json.optString("log");
			version = json.optInt("ver");
			upgradeUrl = json.optString("url");
			// force is read as an int, so a missing key gives 0.
			forceUpgrade  = json.optInt("force");
			versionName = json.optString("version");
			appSize = json.optString("size");
		}
	}
}
