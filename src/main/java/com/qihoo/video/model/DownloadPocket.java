/*
 * Parses a download-pocket response into a check key and one list of PocketInfo entries, with push
 * entries first and plain list entries after them. Push entries also carry an OfflinePushInfo. Its
 * local image path is built from the push image cache directory plus the MD5 of the cover URL, so
 * entries with the same cover share one cache file name.
 */
package com.qihoo.video.model;

import android.text.Html;

import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.video.manager.OfflinePushInfoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPocket {
    
    public static class PocketInfo {
    	/**
    	 * Stays null for entries from the plain list; only push entries get one.
    	 */
    	public OfflinePushInfoManager.OfflinePushInfo pushInfo = null;
    	public String duration;
    	public String url;
    	public String title;
    	public String xstm;
    	public String coverUrl;
    	
    	public PocketInfo(JSONObject packetObj, boolean fromPushList){
    		if(packetObj != null){
    			coverUrl = packetObj.optString("cover");
    			title = packetObj.optString("title");
    			// title 可能有HTML字符
    			if(title != null){
    				title = Html.fromHtml(title).toString();
    			}
    			url = packetObj.optString("url");
    			xstm = packetObj.optString("xstm");
    			duration = packetObj.optString("duration");
    			
    			if(fromPushList){
    				// 推送列表中的条目带有推送信息
    				pushInfo = new OfflinePushInfoManager.OfflinePushInfo();
    				pushInfo.title = packetObj.optString("pushtitle"); // 推送标题 
            		pushInfo.subTitle = packetObj.optString("subtitle"); // 片名
            		pushInfo.coverTxt = packetObj.optString("covertext"); // 英文副标题
            		pushInfo.imageUrl = packetObj.optString("coverbig"); // 海报或者背景图地址
            		pushInfo.noSound = packetObj.optInt("noSound");
            		// The file name hashes coverUrl, the "cover" value, not the "coverbig" address
            		// stored in imageUrl.
            		pushInfo.imagePath = OfflinePushInfoManager.getInstance().getPushImageCacheDir() + "/" + MD5Utils.encode(coverUrl.getBytes()); // 海报或者背景图地址的本地存储地址
            		// Starts false so the poster still has to be fetched; per the field comment it
            		// is set to true once the download completes.
            		pushInfo.downloaded = false; // 海报或者背景图地址是否已经下载过了。下载过后置true
    			}
    		}
    	}
    }
    
    /**
     * Defaults to 0 but is always overwritten by the constructor with mErrNo.
     */
    public int errCode = 0;
    public String checkKey;
    public ArrayList<PocketInfo> downloadPockets;

    public DownloadPocket(JSONObject dataObj, int mErrNo) {
        super();
        errCode = mErrNo;
        if (dataObj != null) {
        	checkKey = dataObj.optString("checkkey");
        	
        	// Created only when dataObj is non-null; otherwise downloadPockets stays null.
        	downloadPockets = new ArrayList<PocketInfo>();
        	
        	// 处理推送信息
        	JSONArray pushArray = dataObj.optJSONArray("push");
        	// If "push" is missing, optJSONArray returns null and no push entries are read.
        	for(int i = 0; pushArray != null && i < pushArray.length(); i++){
        		JSONObject packetObj = pushArray.optJSONObject(i);
        		
        		if(packetObj == null){
        			// Stops at the first push entry that is not an object, so any later push
        			// entries are dropped rather than skipped.
        			break;
        		}
        		PocketInfo pocketInfo = new PocketInfo(packetObj, true);
        		
        		downloadPockets.add(pocketInfo);
        	}
        	
        	// 处理非推送连接
        	JSONArray listArray = dataObj.optJSONArray("list");
        	// If "list" is missing, no list entries are read. An entry that is not an object still adds a
        	// PocketInfo whose fields are all null.
        	for(int i = 0; listArray != null && i < listArray.length(); i++){
        		JSONObject packetObj = listArray.optJSONObject(i);
        		PocketInfo pocketInfo = new PocketInfo(packetObj, false);
        		downloadPockets.add(pocketInfo);
        	}
        }
    }
}
