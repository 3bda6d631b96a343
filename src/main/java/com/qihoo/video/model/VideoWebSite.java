/*
 * Holds the playback sources for a video with the index of the selected one, and keeps each
 * WebsiteInfo status in step with that index. Selection can be set by index, by a WebsiteInfo, by
 * website and quality keys, or from a watch history entry, matching keys case-insensitively.
 */
package com.qihoo.video.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoWebSite implements Serializable{
	private static final long serialVersionUID = 1L;
	private String moreSourceStr; //更多服务商文字
	private String moreSourceUrl; //更多服务商链接
    
	
	public String getMoreSourceStr() {
		return moreSourceStr;
	}
	public void setMoreSourceStr(String moreSourceStr) {
		this.moreSourceStr = moreSourceStr;
	}
	public String getMoreSourceUrl() {
		return moreSourceUrl;
	}
	public void setMoreSourceUrl(String moreSourceUrl) {
		this.moreSourceUrl = moreSourceUrl;
	}
	
	private int mSelectedIndex = 0;
	private ArrayList<WebsiteInfo> websites = null;
	/**
	 * A null or empty list leaves websites null, so getCount returns 0 and the lookups return
	 * null.
	 */
	public VideoWebSite(ArrayList<WebsiteInfo> webList){
		if(webList != null && webList.size()>0){
			websites = webList;
		}
	}
	
	/**
	 * With no history, index 0 is chosen only if the current selection is invalid. Otherwise the
	 * loop counts up to the first match; with no match the index equals the list size, e.g. 3 for
	 * three sources, which setSelectedIndex ignores, so the old selection stays.
	 */
	public void setSelectedIndexByHistory(WatchHistory history) {
		if( history == null ){
			if (getSelectedWebsiteInfo() == null) setSelectedIndex(0);
			return;
		}
		
		if( websites != null ) {
			int index = 0;
			for( WebsiteInfo wi : websites ) {
				if( wi.getWebsiteKey().equalsIgnoreCase( history.getWebSite() )
					&& wi.getQualityKey().equalsIgnoreCase( history.getQuality() ) ) {
					break;
				}
				++index;
			}
			setSelectedIndex(index);
		}
	}
	
	public void setSelectedWebsite( WebsiteInfo webInfo ){
		if( (websites != null) && (webInfo != null) ){
			int index = 0;
			for( WebsiteInfo wi : websites ){
				// Marks the matching entry selected and clears a previously selected one;
				// mSelectedIndex changes only when a match is found.
				if( wi.getStatus() == WebsiteStatus.STATUS_SELECTED ){
					wi.setStatus(WebsiteStatus.STATUS_NOMAL);
				} else {
					if( (wi.getQualityKey().equalsIgnoreCase( webInfo.getQualityKey() )) &&
						(wi.getWebsiteKey().equalsIgnoreCase( webInfo.getWebsiteKey() ))){
						wi.setStatus(WebsiteStatus.STATUS_SELECTED);
						mSelectedIndex = index;
					}
				}
				++index;
			}
		}
	}
	
	public void setSelectedIndex(int index){
		// Only the upper bound is checked, so callers must pass a non-negative index. All selected
		// flags are cleared before the new one is set, so exactly one entry is selected
		// afterwards.
		if( (websites != null) && (index  < websites.size())  ){
			mSelectedIndex = index;
			for( WebsiteInfo wi : websites ){
				if( wi.getStatus() == WebsiteStatus.STATUS_SELECTED ){
					wi.setStatus(WebsiteStatus.STATUS_NOMAL);
				} 
			} 
			WebsiteInfo wi = websites.get(index);
			wi.setStatus(WebsiteStatus.STATUS_SELECTED);
		}
	}
	
	public WebsiteInfo getSelectedWebsiteInfo(){
		if( (websites != null) && (websites.size() > mSelectedIndex) ){
			return websites.get(mSelectedIndex);
		}else{
			return null;
		}
	}
	
	public int getSelectedIndex(){
		return mSelectedIndex;
	}

	public ArrayList<WebsiteInfo> getWebsites(){
		if( (websites != null) && (websites.size()) > 0){
			return websites;
		}else{
			return null;
		}
	}
		
	
	public String getVideoSource(int index){
		if( (websites != null) && (index < websites.size()) ){
			return websites.get(index).getWebsiteName();
		}else{
			return null;
		}
	}
	
	public WebsiteInfo getWebSiteInfoByIndex(int index){
		// This is the only lookup taking an index argument that also rejects negative indexes.
		if( (websites != null) && (index < websites.size()) && (index > -1) ){
			return websites.get(index);
		}else{
			return null;
		}
	}
	
	public String getWebSiteFromIndex(int index){
		if( (websites != null) && (index < websites.size()) ){
			return websites.get(index).getWebsiteKey();
		}else{
			return null;
		}
	}
	
	public String getDefaultXstm(int index){
		if( (websites != null) && (index < websites.size()) ){
			return websites.get(index).getXstm();
		}else{
			return null;
		}
	}
	
	public String getDefaultLink(int index){
		if( (websites != null) && (index < websites.size()) ){
			return websites.get(index).getDefaultPlaylink();
		}else{
			return null;
		}
	}
	
	public int getCount(){
		if( websites == null ) return 0;
		return websites.size();
	}
	
	/**
	 * Returns an empty list when no entry has the group id, but null when there are no sources.
	 */
	public ArrayList<WebsiteInfo> getGroupWebsite(int group) {
		if( websites == null ) {
			return null;
		}
		
		ArrayList<WebsiteInfo> websitesGroup = new ArrayList<WebsiteInfo>();
		for( WebsiteInfo wi : websites ) {
			if( wi.getGroupId() == group ) {
				websitesGroup.add(wi);
			}
		}
		
		return websitesGroup;
	}
	
	/**
	 * Selects the first entry matching both keys; nothing changes if none match.
	 */
	public void setSelectedWebsite(String webkey, String qkey) {
		if( websites != null ) {
			int i = 0;
			for( WebsiteInfo wi : websites ) {
				if( wi.getQualityKey().equalsIgnoreCase(qkey) &&
					wi.getWebsiteKey().equalsIgnoreCase(webkey) ) {
					setSelectedIndex(i);
					break;
				}
				i++;
			}
		}
	}
}
