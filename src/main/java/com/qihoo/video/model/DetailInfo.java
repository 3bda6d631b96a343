/*
 * Holds one video's detail record, built either from a server JSON object or from a stored
 * FavoriteInfo. The JSON constructor copies scalar fields and strips HTML from the title, episode
 * name and description. Helper parsers turn the actor, type, area, director and play-link arrays
 * into String arrays, and comment and favourite arrays into objects; each helper yields null on
 * any failure. The constructor then builds share data, the site list through WebSiteParser and the
 * game list. It also asks SQLiteHelper for the watch history with the same id and catalog, so the
 * selected site follows what was last watched.
 */
package com.qihoo.video.model;

import android.text.Html;

import com.qihoo.video.database.SQLiteHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailInfo implements Serializable {

    /**
     * Fixed version id for Java serialization of this class; ShareData carries its own.
     */
    private static final long serialVersionUID = 4219724344765349338L;

    /**
     * Like playIndex, playTimeStamp and isFavorite, this is never set by either constructor;
     * callers fill it after construction.
     */
    public boolean checked = false;
    
    /* 类型  0：焦点图，1：电影，2：电视剧，3:综艺，4：动漫 */
    public static final int CATALOG_FOCUS = 0;
    public static final int CATALOG_DIANYING = 1;
    public static final int CATALOG_DIANSHI = 2;
    public static final int CATALOG_ZONGYI = 3;
    public static final int CATALOG_DONGMAN = 4;
    
    public int playIndex;
    public long playTimeStamp;

    /**
     * Compared with the CATALOG_* constants above; the JSON constructor also uses it for the
     * watch-history lookup and to decide whether the variety-show fields are read.
     */
    public byte catalog; /* 类型  0：焦点图，1：电影，2：电视剧，3:综艺，4：动漫 */
    public byte topicid;
    public byte show;

    public String coverUrl;
    public String name;
    public boolean finish; /**连载，完本*/
    public String score;
    public String title;
    /**
     * Read as an int here, while for catalog CATALOG_ZONGYI the same "upinfo" key is also kept as
     * text in varity_upinfo.
     */
    public int upinfo;
    public int total;
    public String url;
    public String word;  /**简介*/
    public String year;
    public String remind;
    public String id;
    public String[] type;
    public String duration;
    public String site;
    public boolean adapt;
    public String[] actor;
    public String[] area;
    public String[] qvodPlaylink;
    public String[] tvStation; // 电视台
    /**
     * Only the FavoriteInfo constructor sets this; JSON-built instances keep 0.
     */
    public long createDate; // 内部使用，
    public String updateStatus; // 更新状态
    public VideoWebSite websiteInfos;
    
    public MovieComment[] doubanComment;
    public String[] director;
    public boolean isFavorite;  // 是否已经收藏
    public FavouriteInfo[] favorites;
    /**
     * Stays -1 for instances built from FavoriteInfo, since only the JSON constructor copies an
     * error number in.
     */
    public int errCode = -1;  /**0正常 否则查询失败*/
    
    public ShareData mShareData;
    
    //综艺特有
    public String varity_upinfo;
    public String varity_lasttitle;
    
    public ArrayList<GameInfo> gameInfos;
    public String searchInfo;
    
    /**
     * mErrNo is stored even when dataObj is null, so a failed request still yields an object whose
     * errCode can be checked while every other field keeps its default. Parsing is tolerant:
     * missing keys leave defaults or nulls, and failures in site or game parsing are printed and
     * skipped rather than thrown.
     */
    public DetailInfo(JSONObject dataObj, int mErrNo) {
        super();
        errCode = mErrNo;
        if (dataObj != null) {
            id = dataObj.optString("id");
            title = dataObj.optString("title");
            // title 可能有HTML字符
            if(title != null){
            	title = Html.fromHtml(title).toString();
            }
            name = dataObj.optString("epiname");
            if(name != null){
            	name = Html.fromHtml(name).toString();
            }

            score = dataObj.optString("score");
            coverUrl = dataObj.optString("cover");
            updateStatus = dataObj.optString("updateStatus");
            upinfo = dataObj.optInt("upinfo");
            total = dataObj.optInt("total");
            
            // Any nonzero value counts as finished, e.g. "finish":2 gives true and a missing key
            // gives 0, so false.
            finish = dataObj.optInt("finish") == 0 ? false : true;
            site = dataObj.optString("site");
            remind = dataObj.optString("remind");
            
            JSONObject searchObj = dataObj.optJSONObject("searchInfo");
            if(searchObj != null){
            	searchInfo = searchObj.optString("url");
            }
            
            // The ints are narrowed to byte, so only values in -128..127 survive intact; for
            // example 300 would become 44.
            show = (byte)dataObj.optInt("show");
            catalog = (byte)dataObj.optInt("cat");
            topicid = (byte)dataObj.optInt("topicid");

            
            // True only when the value reads as the text "1", so "adapt":1 or "adapt":"1" sets it
            // while "true" or 2 leave it false.
            adapt = "1".equals(dataObj.optString("adapt"));
            year = dataObj.optString("year");
            // Filled from the "actor" array, so it holds the same names as actor.
            tvStation = returnArrayByJSONArray(dataObj, "actor");  //暂时更actor一样
            url = dataObj.optString("url");
            duration = dataObj.optString("duration");
            word = dataObj.optString("word");
            if(word != null){
            	word = Html.fromHtml(word).toString();
            }
            
            actor = returnArrayByJSONArray(dataObj, "actor");
            type = returnArrayByJSONArray(dataObj, "type");
            area = returnArrayByJSONArray(dataObj, "area");
            director = returnArrayByJSONArray(dataObj, "director");
            doubanComment = doubanCommentByJSONObject(dataObj, "doubanComment");

            // 播放链接
            qvodPlaylink = returnArrayByJSONArray(dataObj, "qvodPlaylink");
            favorites = favoriteInfoByJSONObject(dataObj, "favourite");
            
            
            // Only variety-show records read these two extra fields; for other catalogs they stay
            // null.
            if(catalog == CATALOG_ZONGYI){		
            	varity_upinfo = dataObj.optString("upinfo");
            	varity_lasttitle = dataObj.optString("lasttitle");
            }
            //mShareData
            JSONObject shareObj = dataObj.optJSONObject("shareData");
            if(shareObj != null){
            	mShareData = new ShareData();
            	mShareData.title = shareObj.optString("title");
            	mShareData.description = shareObj.optString("description");
            	mShareData.imageurl = shareObj.optString("imageurl");
            	mShareData.weburl = shareObj.optString("weburl");
            }
            
            // One catch covers site parsing, the history lookup and the extra-source fields, so a
            // failure at any step skips the remaining steps in this block. websiteInfos may then
            // stay null or lack history selection and more-source data, while parsing continues
            // with the games.
            try {
            	WebSiteParser siteParser = new WebSiteParser(dataObj.optJSONArray("sites"));
                websiteInfos = siteParser.getVideoWebSite();
                // Uses the id and catalog already parsed above, so those assignments must come
                // before this lookup.
                WatchHistory history = SQLiteHelper.getInstance().getWatchHistory(id, catalog);
                websiteInfos.setSelectedIndexByHistory(history);
                
                // 其他播放源：
                JSONObject moreObj = dataObj.optJSONObject("jumphtml");
                if(moreObj != null){
                	websiteInfos.setMoreSourceStr(moreObj.optString("word"));
                	websiteInfos.setMoreSourceUrl(moreObj.optString("url"));
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // parse games
            JSONArray gameArray = dataObj.optJSONArray("games");
            // gameInfos stays null when "games" is absent but becomes an empty list when it is
            // present and empty.
            if(gameArray != null){
            	gameInfos = new ArrayList<GameInfo>();
            	for(int i = 0; i < gameArray.length(); i++){
            		// Each element has its own try, so one bad entry is printed and skipped
            		// without losing the others.
            		try {
						JSONObject gameObject = gameArray.getJSONObject(i);
						GameInfo gameInfo = new GameInfo(gameObject);
						if(gameInfo != null){
							gameInfos.add(gameInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            }
        }
    }
    
    /**
     * Returns null when the key is missing, is not an array, or any element fails to read; a
     * partly read array is discarded rather than returned.
     */
    private String[] returnArrayByJSONArray(JSONObject obj, String str){
        String[] rtn = null;
        
        try {
            JSONArray array = obj.getJSONArray(str);
            
            rtn = new String[array.length()];
            
            for (int i = 0; i<array.length(); i++) {
                String val = array.getString(i);
                rtn[i] = val;
            }
        }
        catch (Exception e) {
            return null;
        }
        
        return rtn;
    }
    
    /**
     * Joins the elements with commas, e.g. {"a","b"} gives "a,b"; null input gives "". The comma
     * is added only once the text built so far is non-empty, so {"", "b"} gives "b", and a null
     * element is appended as "null".
     */
    public static String StringArray2String(String[] stringArrays) {
        String rtn = "";
        
        if (stringArrays != null) {
            for (String s : stringArrays) {
                if (rtn.length() != 0) {
                    rtn += ",";
                }
                rtn += s;
            }
        }

        return rtn;
    }
    
    /**
     * Builds one MovieComment per array element; a missing key or any element that is not an
     * object makes the whole result null.
     */
    public MovieComment[] doubanCommentByJSONObject(JSONObject obj, String str){
    	MovieComment[] rtn = null;
        try {
            JSONArray array = obj.getJSONArray(str);
            rtn = new MovieComment[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                rtn[i] = new MovieComment(object);
            }
        }
        catch (Exception e) {
            return null;
        }
        return rtn;
    }
    
    /**
     * Created only when the JSON has a "shareData" object; otherwise mShareData stays null.
     */
    public static class ShareData implements Serializable{
		private static final long serialVersionUID = 4095356428998176134L;
		public String title;
    	public String description;
    	public String imageurl;
    	public String weburl;
    }
    
    /**
     * Same rules as doubanCommentByJSONObject: a missing key or any bad element gives null instead
     * of a partial array.
     */
    public FavouriteInfo[] favoriteInfoByJSONObject(JSONObject obj, String str){
    	FavouriteInfo[] rtn = null;
        try {
            JSONArray array = obj.getJSONArray(str);
            rtn = new FavouriteInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                rtn[i] = new FavouriteInfo(object);
            }
        }
        catch (Exception e) {
            return null;
        }
        return rtn;
    }
    
    /**
     * Copies only the fields a FavoriteInfo carries; the rest keep their defaults, so
     * websiteInfos, qvodPlaylink and favorites are null and errCode is -1. The array fields are
     * assigned by reference, so both objects share the same arrays.
     */
    public DetailInfo(FavoriteInfo aInfo) {
        super();
        this.id = aInfo.id;
        this.title = aInfo.title;
        this.word = aInfo.word;
        this.actor = aInfo.actor;
        this.area = aInfo.area;
        this.year = aInfo.year;
        this.coverUrl = aInfo.coverUrl;
        this.director = aInfo.director;
        this.catalog = aInfo.catalog;
        this.upinfo = aInfo.upinfo;
        this.score = aInfo.score;
        this.createDate = aInfo.createDate;
        this.type = aInfo.type;
        
        this.varity_upinfo = aInfo.varity_upinfo;
        this.varity_lasttitle = aInfo.varity_lasttitle;
       
        // FavoriteInfo keeps finish as an int; any nonzero value maps to true.
        this.finish = (aInfo.finish == 0) ? false : true;
    }
    
    @Override
	public String toString() {
		// Arrays are printed through Arrays.toString so their contents appear, with "null" for
		// missing arrays. mShareData, gameInfos and searchInfo are not included.
		return "DetailInfo [catalog=" + catalog + ", topicid=" + topicid
				+ ", show=" + show + ", coverUrl=" + coverUrl + ", name="
				+ name + ", finish=" + finish + ", score=" + score
				+ ", title=" + title + ", upinfo=" + upinfo + ", total="
				+ total + ", url=" + url + ", word=" + word + ", year=" + year
				+ ", remind=" + remind + ", id=" + id + ", type="
				+ Arrays.toString(type) + ", duration=" + duration + ", site="
				+ site + ", adapt=" + adapt + ", actor="
				+ Arrays.toString(actor) + ", area=" + Arrays.toString(area)
				+ ", qvodPlaylink=" + Arrays.toString(qvodPlaylink)
				+ ", tvStation=" + Arrays.toString(tvStation) + ", createDate="
				+ createDate + ", doubanComment="
				+ Arrays.toString(doubanComment) + ", director="
				+ Arrays.toString(director) + ", websiteInfos=" + websiteInfos
				+ ", checked=" + checked + ", playIndex=" + playIndex
				+ ", playTimeStamp=" + playTimeStamp + ", isFavorite="
				+ isFavorite + ", favorites=" + Arrays.toString(favorites)
				+ ", errCode=" + errCode + ", varity_upinfo=" + varity_upinfo
				+ ", varity_lasttitle=" + varity_lasttitle + "]";
	}
}
