/*
 * A HashMap of strings with named accessors for a fixed set of keys, so callers fill and read
 * marker fields without spelling out key strings. Each add method puts a value under its key,
 * replacing any earlier value, and each get method returns null when that key was never added.
 * Because it is still a plain map, entries added with put directly or under other keys sit
 * alongside the named ones.
 */
package com.qihoo.video.model;

import java.util.HashMap;

public class ActionMarkerInfoMap extends
		HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * The key strings are instance fields, not static ones, but every map uses the same literal
	 * values; for example, addPackageName writes under "package_name".
	 */
	private final String URL = "url";
	private final String TYPE = "type";
	private final String PAGE = "page";
	private final String TITLE = "title";
	private final String POSITION = "position";
	private final String BLOCK_TYPE = "block_type";
	private final String TAG = "tag";
	private final String BLOCK_IMG_TYPE = "block_img_type";
	private final String PACKAGENAME = "package_name";
	private final String CHANNEL_TYPE = "channel_type";
	private final String CHANNEL_B_TYPE = "channel_b_type";
	private final String CHANNEL_S_TYPE = "channel_s_type";
	
	/**
	 * Public values offered to callers; no method here reads or writes them.
	 */
	public final static String BiG_IMG_TYPE = "big";
	public final static String SMALL_IMG_TYPE = "small"; 
	
	public final static String TOP_TYPE = "top";
	public final static String DOWN_TYPE = "down";

	/**
	 * get cannot tell an absent key from one stored with a null value; both return null.
	 */
	public String getUrl() {
		return get(URL);
	}

	public void addUrl(String url) {
		put(URL, url);
	}

	public String getType() {
		return get(TYPE);
	}

	public void addType(String type) {
		put(TYPE, type);
	}

	public String getPage() {
		return get(PAGE);
	}

	public void addPage(String page) {
		put(PAGE, page);
	}

	public void addPosition(String position) {
		put(POSITION, position);
	}

	public String getPosition() {
		return get(POSITION);
	}
	
	public void addPackageName(String packageName) {
		put(PACKAGENAME, packageName);
	}

	public String getPackageName() {
		return get(PACKAGENAME);
	}

	public void addTitle(String title) {
		put(TITLE, title);
	}

	public String getTitle() {
		return get(TITLE);
	}
	
	
	
	public String getBlockType() {
		return get(BLOCK_TYPE);
	}

	public void addBlockType(String blockType) {
		put(BLOCK_TYPE, blockType);
	}
	
	public String getTag() {
		return get(TAG);
	}

	public void addTag(String tag) {
		put(TAG, tag);
	}
	
	
	
	public String getBlockImgType() {
		return get(BLOCK_IMG_TYPE);
	}

	public void addBlockImgType(String blockImgType) {
		put(BLOCK_IMG_TYPE, blockImgType);
	}
	
	public String getChannelType() {
		return get(CHANNEL_TYPE);
	}

	public void addChannelType(String channelType) {
		put(CHANNEL_TYPE, channelType);
	}
	
	public String getChannelBType() {
		return get(CHANNEL_B_TYPE);
	}

	public void addChannelBType(String channelBType) {
		put(CHANNEL_B_TYPE, channelBType);
	}
	
	public String getChannelSType() {
		return get(CHANNEL_S_TYPE);
	}

	public void addChannelSType(String channelSType) {
		put(CHANNEL_S_TYPE, channelSType);
	}
	
	
}
