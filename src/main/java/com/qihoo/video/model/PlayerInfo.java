/*
 * Carries what a player screen needs for one playback: the video's identity and title, several
 * alternative sources, display flags and tracking values. Setters store values as given, with no
 * checks. The logic sits in getPlaySource, which picks one source URL, and in getFromPageStr and
 * getQvodUrls, which turn stored values into strings with fallbacks.
 */
package com.qihoo.video.model;

import com.qihoo.video.download.DownloadType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 转码播放时，需要的向转码服务器请求的必要信息
 */
public class PlayerInfo implements Serializable {

	/**
	 * Fixed so that instances serialized earlier can still be read; changing it makes Java
	 * deserialization reject them with InvalidClassException.
	 */
	private static final long	serialVersionUID	= -684149940411377957L;
	private byte catlog = 0;
	private String videoId = null;
	private String refUrl = null;
	private String localRefUrl = null;
	private String videoTitle = null;
	private boolean isLocalfile = false;
	private long playtimeStamp = 0;
	private String xstmUrl = null;
	private int playCount = 0;
	public int playSegmentIndex = 0;
	/**
	 * When non-null, getPlaySource takes the play link from this object instead of refUrl for
	 * non-local playback.
	 */
	private VideoWebSite info = null;
	private String coverUrl = null;
	private String requestSource = null;
    private String zsParams = null;
    private String from; //埋点
    private String cid;
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getZsParams() {
		return zsParams;
	}

	public void setZsParams(String zsParams) {
		this.zsParams = zsParams;
	}

	public String getRequestSource() {
		return requestSource;
	}
	public void setRequestSource(String requestSource) {
		this.requestSource = requestSource;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	private boolean isShow3GAlart = false;
	private DownloadType type = DownloadType.TYPE_NORMAL;

	private boolean isGoHomePage = false;
	
	/**
	 * Setter and getter hand over the caller's list itself, so a change made through either
	 * reference is seen by both.
	 */
	private ArrayList<String> localMeidaFile = null;


	private String[] qvodUrls = null;

	private String varietyIndex = null;

	private String playUrl = null;

	private int playUrlType = 0;
    private String jsonPlayData;
	
	/**
	 * Starts at 0, which equals FROM_DETAIL_PAGE, so an instance whose page was never set reports
	 * "qvod" from getFromPageStr.
	 */
	private int fromPage = 0;
	public static final int FROM_DETAIL_PAGE = 0;
	public static final int FROM_HTML_PAGE = 1;
	public static final int FROM_MOVIE_PAGE = 100;

	/**
	 * Returns null when no array was set or the index is past the end; with three URLs, index 2
	 * gives the last one and index 3 gives null.
	 */
	public String getQvodUrls(int varietyIndex) {
		if (qvodUrls != null && varietyIndex < qvodUrls.length) {
			return qvodUrls[varietyIndex];
		}
		return null;
	}

	public void setQvodUrls(String[] urls) {
		this.qvodUrls = urls;
	}

	public String getVarietyIndex() {
		return varietyIndex;
	}

	public void setVarietyIndex(String varietyIndex) {
		this.varietyIndex = varietyIndex;
	}

	public void setPlayTimeStamp(long timeStamp) {
		playtimeStamp = timeStamp;
	}

	public long getPlayTimeStamp() {
		return playtimeStamp;
	}
	
	public ArrayList<String> getLocalMeidaFile() {
		return localMeidaFile;
	}

	public void setLocalMediaFile(ArrayList<String> localMeidaFile) {
		this.localMeidaFile = localMeidaFile;
	}
	
	public String getXstmUrl() {
		return xstmUrl;
	}

	public void setXstmUrl(String xstmUrl) {
		this.xstmUrl = xstmUrl;
	}

	public int getFromPage() {
		return fromPage;
	}
	/**
	 * Maps FROM_HTML_PAGE to "html5" and FROM_DETAIL_PAGE to "qvod"; any other value,
	 * FROM_MOVIE_PAGE (100) included, gives an empty string rather than null.
	 */
	public String getFromPageStr(){
		if(fromPage == FROM_HTML_PAGE){
			return "html5";
		}else if (fromPage == FROM_DETAIL_PAGE){
			return "qvod";
		}else{
			return "";
		}
		
	}
	public void setFromPage(int fromPage) {
		this.fromPage = fromPage;
	}
	
	/**
	 * 当转码服务器失败的时候是否返回主页
	 */
	public boolean isGoHomePage() {
		return isGoHomePage;
	}

	public void setGoHomePage(boolean isGoHomePage) {
		this.isGoHomePage = isGoHomePage;
	}
	
	/**
	 * 设置视频播放的URL
	 */
	public void setRefUrl(String ref) {
		refUrl = ref;
	}

	public String getRefUrl() {
		return refUrl;
	}
	
	public String getLocalRefUrl() {
		return localRefUrl;
	}

	public void setLocalRefUrl(String ref) {
		localRefUrl = ref;
	}

	public boolean getIsLocalFile() {
		return isLocalfile;
	}

	public void setIsLocalFile(boolean isLocal) {
		isLocalfile = isLocal;
	}
	
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	
	public int getPlayCount() {
		return playCount;
	}

	public VideoWebSite getVideoWebSite() {
		return info;
	}

	/**
	 * 用于指定视频转码参数
	 */

	public void setVideoWebSite(VideoWebSite info) {
		this.info = info;
	}

	/**
	 * 视频的类别信息 catlog用于设置栏目类别
	 */
	public byte getCatlog() {
		return catlog;
	}

	public void setCatlog(byte catlog) {
		this.catlog = catlog;
	}

	/**
	 * 设置用于挑选电视节目的videoId
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public boolean getIsShow3GAlart() {
		return isShow3GAlart;
	}

	public void setIsShow3GAlart(boolean isShow) {
		isShow3GAlart = isShow;
	}
	/**
	 * 设置视频的标题
	 */
	public void setVideoTitle(String name) {
		videoTitle = name;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	/**
	 * 设置下载类型
	 */
	public void setDownloadType(DownloadType type) {
		this.type = type;
	}

	public DownloadType getDownloadType() {
		return this.type;
	}

	/**
	 * 获取播放URL
	 */
	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	
	public int getPlayUrlType() {
		return playUrlType;
	}
	
	/**
	 * 设置播放URL的类型
	 */
	public void setPlayUrlType(int playUrlType) {
		this.playUrlType = playUrlType;
	}

    /**
     *  设置JSON播放数据
     */
    public void setJsonDataSource(String jsonPlayData){
        this.jsonPlayData = jsonPlayData;
    }

    public String getJsonPlayData(){
        return jsonPlayData;
    }

	/**
	 * 获取播放的Uri地址
	 */
	public String getPlaySource() {
		// The local flag takes precedence: a local file always yields localRefUrl, even when
		// refUrl or a VideoWebSite is set.
		if (isLocalfile) {
			return localRefUrl;
		} else {
			// For non-local playback a set VideoWebSite wins, and the default play link of its
			// selected site is returned; refUrl is used only while info is null.
			return info == null ? refUrl : info
					.getSelectedWebsiteInfo().getDefaultPlaylink();
		}
	}



	/**
	 * Held as a field of a Serializable class, so it must itself be Serializable or null when the
	 * object is serialized, or writing fails with NotSerializableException.
	 */
	private Object mExtraData;

	public void setExtraData(Object object) {
		this.mExtraData = object;
	}

	public Object getExtraData() {
		return mExtraData;
	}

	/**
	 * Boxed Boolean: setEnableAd(null) is stored as is, and isEnableAd then returns null, which
	 * throws if a caller unboxes it.
	 */
	private Boolean mIsEnableAd = false;

	public void setEnableAd(Boolean isEnableAd) {
		this.mIsEnableAd = isEnableAd;
	}

	public Boolean isEnableAd() {
		return this.mIsEnableAd;
	}
}
