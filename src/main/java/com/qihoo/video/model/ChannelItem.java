/*
 * Holds one channel's display and ordering data, built from a database row through a Cursor, from
 * a JSON entry plus a catalog given by the caller, or from a JSON object carrying the full saved
 * field set. Setters that change the selection or the position raise isModified, and
 * signNotModified clears it, so callers can find which items changed since the flag was last
 * cleared. Equality and hashing use only id, so two items with the same id match in collections
 * whatever their other fields hold.
 */
package com.qihoo.video.model;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道管理
 */
public class ChannelItem {

	// id
    private int id;
    // 索引值用于排序
    private int index = 10000;
    // 分类
    private int catalog = 0;
    // 频道名称
    private String channelName = "";
    // 是否只读的
    private Boolean onlyReader = false;
    // 是否新频道
    private Boolean isNewBoolean = false;
    // 图片连接地址
    private String imageUrlString = "";
    // 是否选择  
    private Boolean selected = false;
    // 是否是修改的   
    private boolean isModified = false;
    // 是否是默认选择  
    private boolean default_select = false;
    //频道背景色
    private String background="";
    //描述
    private String desc="";
    //本地图片URL
    private String localImage="";
    //大封面图片
    private String bigCover="";
    //是否置顶
    private boolean isTop = false;

	public String getBackground() {
		return background;
	}

	/**
	 * 把数据库里面读出来的整数值转换成 Boolean类型，1 为 true
	 */
	private boolean intToBoolean(int ret) {
		// Any value other than 1, such as 0 or 2, maps to false.
		if (ret == 1) {
			return true;
		}
		return false;
	}

	public ChannelItem() {
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position the cursor first; a null cursor
	 * leaves every field at its default, and isModified stays false either way.
	 */
	public ChannelItem(Cursor cursor){
		if(cursor != null){
			id = cursor.getInt(cursor.getColumnIndex("id"));			
			index = cursor.getInt(cursor.getColumnIndex("channel_index"));			
			catalog = cursor.getInt(cursor.getColumnIndex("catalog"));			
			channelName = cursor.getString(cursor.getColumnIndex("channel_name"));			
			onlyReader = intToBoolean(cursor.getInt(cursor.getColumnIndex("onlyreader")));			
			isNewBoolean = intToBoolean(cursor.getInt(cursor.getColumnIndex("isnew")));			
			// The stored imageurlstring column fills bigCover, not imageUrlString, which is then
			// blanked along with localImage.
			bigCover = cursor.getString(cursor.getColumnIndex("imageurlstring"));
			//重置这些字段
			imageUrlString="";
			localImage="";
			//数据为数据库里的，所以是默认选项
			selected=true;
		}
	}
	
	/**
	 * Reads an entry keyed by cid, title and cover, taking the catalog from the caller instead of
	 * the object. A missing index key gives 0 through optInt, replacing the default of 10000; a
	 * null object keeps all defaults.
	 */
	public ChannelItem(JSONObject jo, int catelog) throws JSONException {
		//拿到所有你想要的数据
			if(jo != null){
			id = jo.optInt("cid");
			catalog = catelog;
			channelName = jo.optString("title");
			// optString never returns null, so this check always passes; Html.fromHtml turns
			// entities such as "&amp;" into "&".
			if (channelName != null) {
				Spanned unescapeText = Html.fromHtml(channelName);
				channelName = unescapeText.toString();
			}
			desc = jo.optString("desc");
			localImage = jo.optString("local_image");
			bigCover = jo.optString("bigcover");
			imageUrlString = jo.optString("cover");
			isTop = jo.optBoolean("is_top");
			index = jo.optInt("index");
		}
	}
	
	/**
	 * Reads the shape whose keys mirror the field names, including selected; a selected item is
	 * also marked modified so it counts as changed, while an unselected one stays unmodified.
	 */
	public ChannelItem(JSONObject jo) throws JSONException {
		//拿到所有你想要的数据
			if(jo != null){
			id = jo.optInt("id");
			index = jo.optInt("index");
			catalog = jo.optInt("catalog");
			channelName = jo.optString("channel_name");
			onlyReader = jo.optBoolean("onlyreader");
			isNewBoolean = jo.optBoolean("isnew");
			localImage = jo.optString("local_image");
			imageUrlString = jo.optString("imageurlstring");
			background = jo.optString("background");
			bigCover = jo.optString("bigcover");
			selected = jo.optBoolean("selected");
			isTop = jo.optBoolean("is_top");
			index = jo.optInt("index");
			if(selected){
				isModified=true;
			}
		}
	}
	
	
	public int getId() {
		return id;
	}
	public int getIndex() {
		return index;
	}
	public int getCatalog() {
		return catalog;
	}
	public String getChannelName() {
		return channelName;
	}
	public Boolean getOnlyReader() {
		return onlyReader;
	}
	public Boolean getIsNewBoolean() {
		return isNewBoolean;
	}
	public String getImageUrlString() {
		return imageUrlString;
	}
	public Boolean getSelected() {
		return selected;
	}
	
	/**
	 * Unlike setSelected, this changes selected without raising isModified, and it also records
	 * default_select, which only toString reads.
	 */
	public void setDefaultSelect(boolean isDefault){
		default_select = isDefault;
		this.selected = isDefault;
	}
	
	/**
	 * Any selection change marks the item modified, even when the value is unchanged.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		isModified=true;
	}
	/**
	 * Reordering marks the item modified even when the new index equals the old one.
	 */
	public void setIndex(int index) {
		this.index = index;
		isModified=true;
	}
	
	public boolean getIsModified(){
		return isModified;
	}
	
	/**
	 * Clears the flag raised by setSelected, setIndex, setModified or the JSON constructor that
	 * reads selected.
	 */
	public void signNotModified(){
		isModified = false;
	}
	
	public String getDesc(){
		return desc;
	}

	public String getLocalImage(){
		return localImage;
	}
	
	public void setLocalImage(String localImage){
		this.localImage = localImage;
	}

	public void setBigCover(String bigCover){
		this.bigCover = bigCover;
	}
	
	public String getBigCover(){
		return bigCover;
	}
	
	public void setModified(){
		isModified=true;
	}

	public boolean getIsTop(){
		return isTop;	
	}
	
	public void setChannelName(String name){
		this.channelName = name;
	}
	
	
	@Override
	public String toString() {
		return "ChannelItem [id=" + id + ", index=" + index + ", catalog="
				+ catalog + ", channelName=" + channelName + ", onlyReader="
				+ onlyReader + ", isNewBoolean=" + isNewBoolean
				+ ", imageUrlString=" + imageUrlString + ", selected="
				+ selected + ", isModified=" + isModified
				+ ", default_select=" + default_select + ", background="
				+ background + ", desc=" + desc + ", localImage=" + localImage
				+ ", bigCover=" + bigCover + ", isTop=" + isTop + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31 + id, so id 7 gives 38; it uses only id to stay consistent with equals.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a ChannelItem with
		// the same id.
		if (getClass() != obj.getClass())
			return false;
		ChannelItem other = (ChannelItem) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
