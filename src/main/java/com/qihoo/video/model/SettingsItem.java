/*
 * Represents one row of a settings list: a title, detail text, an enable flag and a selected state
 * that is written through to AppSettings under the row's flag.
 */
package com.qihoo.video.model;

import com.qihoo.video.utils.AppSettings;

public class SettingsItem {
	private int itemFlag = 0;
	private boolean selected = false;
	private String settingTitle = null;
	private String detailInfo = null;
	private boolean selectedEnable = false;
	private AppSettings appSettings = null;
	
	public SettingsItem(AppSettings appSettings, int flag){
		this.itemFlag = flag;
		this.appSettings = appSettings;
	}
	
	public boolean isSelected() {
		return selected;
	}
	/**
	 * 更新设置时，最好做一个监听者，知道用户设置的东西改变了，并且更新参数
	 */
	public void setSelected(boolean selected) {
		// The local state changes first; AppSettings is updated only when one was passed in, so an
		// item built with null keeps its state in memory only.
		this.selected = selected;
		if (appSettings != null){
			appSettings.setBoolean(selected, itemFlag);
		}
	}
	public String getSettingTitle() {
		return settingTitle;
	}
	public void setSettingTitle(String settingTitle) {
		this.settingTitle = settingTitle;
	}
	public String getDetailInfo() {
		return detailInfo;
	}
	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}
	public boolean isSelectedEnable() {
		return selectedEnable;
	}
	public void setSelectedEnable(boolean selectedEnable) {
		this.selectedEnable = selectedEnable;
	}
	
	public int getItemFalg(){
		return itemFlag;
	}
}
