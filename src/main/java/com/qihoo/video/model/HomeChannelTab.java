/*
 * Describes one channel tab parsed from JSON: its type code, jump and red-dot flags, title, cover
 * and a set of target identifiers. The TYPE_ constants list the type codes, and SHOW and HIDE are
 * the 1 and 0 values for the red dot.
 */
package com.qihoo.video.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @Description: 频道Bean
 */
public class HomeChannelTab {
	public static final int TYPE_DETAIL     = 1; //详情页
	public static final int TYPE_SHORT_VIDEO     = 2; //短视频
    public static final int TYPE_CHANNEL    = 3; //栏目
    public static final int TYPE_ALBUM      = 4; //专辑
	public static final int TYPE_YUNPAN     = 5; //云盘
	public static final int TYPE_HISTROY    = 6; //观看记录
	public static final int TYPE_HTML       = 7; //html
	public static final int TYPE_COLLECT    = 8; //收藏
	public static final int TYPE_MAGIC      = 9; //魔拍
	public static final int TYPE_LIVE_LIST  = 10;  //现场直播列表
	public static final int TYPE_LIVE_DETAIL  = 11;  //现场直播详情
	public static final int SHOW  = 1;  //是否显示红点
	public static final int HIDE  = 0;  //是否显示红点
    //////////////////////////////
    public int     type         ;//频道类型
    public boolean isJump          ;//是否跳转
    public boolean isShowRed       ;//是否显示红点
    public String  title        ;//tab标题
    public String  cover        ;//tab封面
    
    public String  catid;
	public String  entid;
	public String  xstm;
	public String  category;
	public String  channel;
	public String  topicid;
	public String  url;
	public String  tvName;
	public int  tvId;
	public String  uri;

	public HomeChannelTab() {

	}
	
	 /**
	  * A null json leaves every field at its default.
	  */
	 public HomeChannelTab(JSONObject json) {
		if (json == null) return;

		this.type = json.optInt("type");

		// Only the integer 1 counts as true for both flags; any other value, or a missing key,
		// gives false.
		this.isJump = json.optInt("is_jump") == 1;

		this.isShowRed = json.optInt("is_show_red") == 1;

		this.title = json.optString("title");

		this.cover = json.optString("cover");

		this.catid = json.optString("catid");
		this.entid = json.optString("entid");
		this.xstm = json.optString("xstm");
		this.category = json.optString("category");
		this.channel = json.optString("channel");
		this.topicid = json.optString("topicid");
		this.url = json.optString("url");
		// The JSON keys are lowercase "tvname" and "tvid".
		this.tvName = json.optString("tvname");
		this.tvId = json.optInt("tvid");
		this.uri = json.optString("uri");
		// Every space is removed from a non-empty uri, e.g. "a b c" becomes "abc"; replaceAll
		// treats " " as a regex matching one literal space.
		if (!TextUtils.isEmpty(this.uri)) {
			this.uri = this.uri.replaceAll(" ", "");
		}
	}
}
