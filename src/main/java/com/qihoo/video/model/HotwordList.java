/*
 * Holds an array of hotwords plus an error code. The one-argument constructor sets the code to 0,
 * and the two-argument one chains to it and then overwrites the code.
 */
package com.qihoo.video.model;

public class HotwordList {
	private HotwordInfo[] hotwords;
	private int errorCode;
	public HotwordList(HotwordInfo[] ads, int errCode){
		this(ads);
		this.errorCode = errCode;
	}
	
	public HotwordList(HotwordInfo[] ads){
		hotwords = null;
		errorCode = 0;
		hotwords = ads;
	}
	
	public HotwordInfo[] getHotwords() {
		return hotwords;
	}
	public void setHotwords(HotwordInfo[] hotwordList) {
		this.hotwords = hotwordList;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errCode) {
		this.errorCode = errCode;
	}
}
