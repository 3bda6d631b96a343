/*
 * Holds what the player knows about one video source at one quality. This covers the site's
 * identity and server metadata, the chosen quality and its numeric rank, and the UI status with
 * its matching drawable. It also carries the flags for ads, offline caching, player choice and
 * redirect mode. Instances are filled through setters after construction and implement
 * Serializable. The static helpers test a site key or a player value without needing an instance.
 */
package com.qihoo.video.model;

import com.qihoo.video.user.R;
import com.qihoo.video.utils.VideoSourceUtil;

import java.io.Serializable;

public class WebsiteInfo implements Serializable {
	
	/**
	 * Changing this id makes instances serialized under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 8666213577797958191L;
	/**
	 * Set from the parser's "lost" array; may be null.
	 */
	private int[] lost;
	private String websiteKey;
	private String websiteName;
	private long updatedInfo;
	private String defaultPlaylink;
	private String xstm = null;
	private String pubdate = null;
	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	private String mQualityKey = null;
	private String mQualityName = null;
	/**
	 * Derived in setQualityKey and never set directly; stays 0 until a known key is set.
	 */
	private int mQualityLevel = 0;
	private WebsiteStatus status;
	private int groupId;
	private String  websiteNameAndQuality;
	
	/**
	 * The only player value that isThirdSDKPlay accepts.
	 */
	public static final int ThirdSDK =1;
	
	public String getWebsiteNameAndQuality() {
		return websiteNameAndQuality;
	}

	public void setWebsiteNameAndQuality(String websiteNameAndQuality) {
		this.websiteNameAndQuality = websiteNameAndQuality;
	}

	private Boolean mIsShowVideoAd = false;
	
	public void setShowVideoAd(Boolean isShowVideoAd) {
		mIsShowVideoAd  = isShowVideoAd;
	}

	/**
	 * 禁止用户选择该片源进行离线缓存
	 */
	private boolean disableOffline;
	
	public void setDisableOffline(boolean disable) {
		disableOffline = disable;
	}
	
	public boolean getDisableOffline() {
		return disableOffline;
	}
	
	public Boolean getShowVideoAd() {
		return mIsShowVideoAd;
	}
	
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * -1 until setIcon is called.
	 */
	private int icon =-1;

	public static final String QUALITY_NORMAL = "normal";
	public static final String QUALITY_HIGHT = "high";

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int[] getLost() {
		return lost;
	}

	public void setLost(int[] lost) {
		this.lost = lost;
	}

	public String getWebsiteKey() {
		return websiteKey;
	}
	/**
	 * True only for the value 1.
	 */
	public static boolean isThirdSDKPlay(int value){
		if(value==ThirdSDK){
			return true;
		}
		return false;
	}
	/**
	 * Compares the site key with a drawable resource id; VideoSourceUtil.equals decides what
	 * counts as a match.
	 */
	public static boolean isLetvSource(String website) {
		return VideoSourceUtil.equals(website, R.drawable.log_le);
	}

	public static boolean isBestvSource(String website) {
		return VideoSourceUtil.equals(website, R.drawable.log_beiguo);
	}
	
	public void setWebsiteKey(String websiteKey) {
		this.websiteKey = websiteKey;
	}

	public String getWebsiteName() {
		return websiteName;
	}

	public void setWebsiteName(String websiteName) {
		this.websiteName = websiteName;
	}

	public long getUpdatedInfo() {
		return updatedInfo;
	}

	public void setUpdatedInfo(long updatedInfo) {
		this.updatedInfo = updatedInfo;
	}

	public String getDefaultPlaylink() {
		return defaultPlaylink;
	}

	public void setDefaultPlaylink(String defaultPlaylink) {
		this.defaultPlaylink = defaultPlaylink;
	}

	public String getXstm() {
		return xstm;
	}

	public void setXstm(String xstm) {
		this.xstm = xstm;
	}

	public String getQualityKey() {
		return mQualityKey;
	}

	/**
	 * Known keys map to ascending levels: normal 0, high 1, super 2, super2 3 and real 4, so
	 * "super" gives 2. An unknown key changes the stored key but leaves the previous level in
	 * place.
	 */
	public void setQualityKey(String mQualityKey) {
		this.mQualityKey = mQualityKey;

		if (QUALITY_NORMAL.equals(mQualityKey))
			mQualityLevel = 0;
		else if (QUALITY_HIGHT.equals(mQualityKey))
			mQualityLevel = 1;
		else if ("super".equals(mQualityKey))
			mQualityLevel = 2;
		else if ("super2".equals(mQualityKey))
			mQualityLevel = 3;
		else if ("real".equals(mQualityKey))
			mQualityLevel = 4;
	}

	public int getQualityLevel() {
		return mQualityLevel;
	}

	public String getQualityName() {
		return mQualityName;
	}

	public void setQualityName(String mQualityName) {
		this.mQualityName = mQualityName;
	}

	public WebsiteStatus getStatus() {
		return status;
	}
	
	/**
	 * Returns 0 for STATUS_NOMAL or a null status, so callers must treat 0 as having no drawable.
	 */
	public int getDrawableWithWebsiteStatus() {
		int resId = 0;
		if (status == WebsiteStatus.STATUS_SELECTED) {
			resId = R.drawable.selected;
		}else if (status == WebsiteStatus.STATUS_LOADING) {
			resId = R.drawable.load_web;
		}else if (status == WebsiteStatus.STATUS_FAILED) {
			resId = R.drawable.failed;
		}
		return resId;
	}

	public void setStatus(WebsiteStatus status) {
		setWebsiteNameAndQuality(websiteNameAndQuality);
		this.status = status;
	}
	
	@Override
	public String toString() {
		// Lists only the name and quality fields; other state is left out.
		return "WebsiteInfo [websiteName=" + websiteName + ", mQualityKey="
				+ mQualityKey + ", mQualityName=" + mQualityName
				+ ", mQualityLevel=" + mQualityLevel + "]";
	}
	private int playerSDK = 0;
	
	public void setPlayerSDK(int value) {
		playerSDK = value;
		playerSDK = 0;
	}
	
	public int getPlayerSDK() {
		return playerSDK;
	}
	/**
	 * Takes one of the REDIRECT_* values, copied from "isredirect" by the parser; it is a public
	 * field without a setter.
	 */
	public int isRedirect;
	
	// 不跳转
	public static final int REDIRECT_NONE = 0;
	
	// 半屏跳转全屏
	public static final int REDIRECT_HTML_AUTO_JUMP = 1;
	
	// 半屏跳转全屏(不跳转)
	public static final int REDIRECT_HTML_NO_JUMP = 2;
	
	// 半屏不跳转全屏
	public static final int REDIRECT_HTML_NO_FULL_NO_JUMP = 3;
}
