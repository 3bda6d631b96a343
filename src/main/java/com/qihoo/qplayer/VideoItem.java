/*
 * Parses a JSON description of a video into a title, a duration, request headers, a list of
 * VideoPathItem segments, an m3u8 flag, a vid and a DRM type. create walks the top-level keys in
 * the order JSONObject yields them, ignores unknown keys and builds one segment per element of the
 * "videos" array. isNeedDrm derives the DRM need from the drmtype value alone.
 */
package com.qihoo.qplayer;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoItem {
    private int duration;
    private String title;
    /**
     * The header map is created here, so getHeader never returns null; items stays null when the
     * JSON has no "videos" key.
     */
    private Map<String, String>header = new HashMap<String, String>();
    private List<VideoPathItem>items;
    private boolean isM3U8 = false;
    private String vid;
    private String drmType;
    public Map<String, String> getHeader() {
    	
        return header;
    }
    
    /**
     * Keys read with get... methods (title, duration, header, videos, segment url and duration)
     * throw on a missing or wrongly typed value and fail the whole parse. Keys read with opt...
     * methods fall back to defaults instead.
     */
    public static VideoItem create(String jsonString) throws Exception{
        VideoItem item = new VideoItem();

       
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject != null) {
                Iterator<String> i = jsonObject.keys();
                while(i.hasNext()){
                    String tag = i.next();
                    if("vid".equals(tag)){
                        item.setVid(jsonObject.optString(tag));
                        Log.e("CBL", "VideoItem ,vid = " + item.getVid());
                    }else if("drmtype".equals(tag)){
                        String drmType = jsonObject.optString(tag);
                        item.setDrmType(drmType);
                        Log.e("CBL", "VideoItem ,drmType = " + drmType);
                    }else if("title".equals(tag)){
                        item.setTitle(jsonObject.getString(tag));
                    }else if("duration".equals(tag)){
                        // The value is truncated toward zero: 125.9 becomes 125.
                        item.setDuration((int)jsonObject.getDouble(tag));
                    }else if("header".equals(tag)){
                        JSONObject obj = jsonObject.getJSONObject(tag);
                        Iterator<String> h = obj.keys();
                        while(h.hasNext()){
                            String key = h.next();
                            // optString turns non-string values into their text form, so a numeric
                            // header value 5 is stored as "5".
                            item.header.put(key, obj.optString(key));
                        }
                    }else if("videos".equals(tag)){
                        List<VideoPathItem> items = new ArrayList<VideoPathItem>();
                        JSONArray array = jsonObject.getJSONArray(tag);
                        int len = array.length();
                        for(int j=0; j < len; j++){
                            VideoPathItem pitem = new VideoPathItem();
                            JSONObject obj = array.getJSONObject(j);
                            Iterator<String> vi = obj.keys(); 
                            while(vi.hasNext()){
                                String vtag = vi.next();
                                if("duration".equals(vtag)){
                                    // The segment duration is cast to int before being stored as a
                                    // float, so 9.7 becomes 9.0.
                                    pitem.setItemDuration((int)obj.getDouble(vtag));
                                }else if("url".equals(vtag)){
                                    pitem.setItemPath(obj.getString(vtag));
                                }
                            }
                            // Every array element adds a segment, even one with no "url", which
                            // then has a null path.
                            items.add(pitem);
                        }
                        item.setItems(items);
                    } else if("isM3U8".equals(tag)) {
                        // A value that cannot be read as a boolean gives false.
                        item.isM3U8 = jsonObject.optBoolean(tag);
                    }
                }
            }
        } catch (JSONException e) {
            // Callers get a plain Exception with this fixed message instead of the JSONException
            // and its details.
            throw new Exception("Json解析时出现异常");
        }
        
        return item;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<VideoPathItem> getItems() {
        return items;
    }

    public void setItems(List<VideoPathItem> items) {
        this.items = items;
    }
    public boolean isM3U8() {
        return isM3U8;
    }

    public void setVid(String vid){
        this.vid = vid;
    }
    public void setDrmType(String drmType){
        this.drmType = drmType;
    }
    public String getVid(){
        return this.vid;
    }
    /**
     * Only the exact, case-sensitive value "xkm" counts; a null or any other drmtype gives false.
     */
    public boolean isNeedDrm() {
        return "xkm".equals(drmType);
    }
    public String getDrmType(){
        return this.drmType;
    }
}
