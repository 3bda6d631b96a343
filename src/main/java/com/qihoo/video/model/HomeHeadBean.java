/*
 * Parses the home page header block: a cover image, its link, the block type and a list of
 * scrolling text entries, each with a title and jump uri.
 */
package com.qihoo.video.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeHeadBean {

    public String cover;

    public String coverUri;

    public int blockType;
    
    public List<ScrollText> textList;

    /**
     * If "list" exists it is read as the inner object; a missing "items" array leaves
     * textList empty.
     */
    public HomeHeadBean(JSONObject json){
        if(null == json) return ;
        if(json.has("list")){
            json = json.optJSONObject("list");
        }
        this.cover = json.optString("cover");
        this.coverUri = json.optString("coverUri");
        this.blockType = json.optInt("blockType");
        JSONArray array = json.optJSONArray("items");
        textList = new ArrayList<ScrollText>();
        // Each array element must be an object; its "title" and "uri" fill one ScrollText.
        for(int i=0 ; array != null && i< array.length() ; i++){
            JSONObject top = array.optJSONObject(i);
            ScrollText se = new ScrollText();
            se.text = top.optString("title");
            se.jmpUri = top.optString("uri");
            textList.add(se);
        }
    }

    /**
     * Inner non-static class, so each ScrollText keeps a reference to the HomeHeadBean that
     * created it.
     */
    public class ScrollText{
        public String text;
        public String jmpUri;
    }

}
