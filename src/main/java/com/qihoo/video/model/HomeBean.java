/*
 * Turns the home page's JSON block array into a list of VideoTab blocks, one optional head block,
 * and a list of per-block refresh settings. A null or empty array leaves all three fields null.
 */
package com.qihoo.video.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean {
    /**
     * Block type 13 is parsed as the header instead of as a tab.
     */
    public static final int TYPE_HEAD = 13;
    public ArrayList<VideoTab> list;
    public ArrayList<FlushHomeDataInfo> mFlushList;
    public HomeHeadBean head;
    
    public HomeBean(JSONArray array){
        if(null == array || array.length() == 0 )return;
        // A JSONException stops parsing at the failing element; blocks already parsed stay in
        // list.
        try {
            list = new ArrayList<VideoTab>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (null == item) continue;
                int blockType = item.optInt("blockType");
                long uriFlushTime = item.optLong("uriFlushTime");
                // Refresh info is recorded for any block with a positive uriFlushTime, including
                // the header, before the type decides where the block goes.
                if (uriFlushTime > 0) {
                	if (mFlushList == null) {
                		mFlushList = new ArrayList<FlushHomeDataInfo>();
                	}
                	FlushHomeDataInfo flushInfo = new FlushHomeDataInfo();
                	flushInfo.flushTime = uriFlushTime;
                	flushInfo.flushParam = item.optString("uriFlushParam");
                	flushInfo.blockType = blockType;
                	mFlushList.add(flushInfo);
                }
                if(blockType == TYPE_HEAD){
                    head = new HomeHeadBean(item);
                }else{
                    JSONArray child = item.optJSONArray("list");
                    // Types 100 and 101 are kept even with no "list" children; other types need a
                    // non-empty list.
                    if (blockType == 100 || blockType == 101 || (null != child && child.length() > 0)) {
                        list.add(new VideoTab(item.optString("blockName"), blockType, item));
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

}
