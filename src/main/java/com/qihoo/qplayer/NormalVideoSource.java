/*
 * Single-URL playback source that needs no DRM key, has no vid and turns downloading-play off.
 * Headers start empty, and the length list is filled in place through updateVideoLength. A null or
 * empty URL leaves the URL list empty.
 */
package com.qihoo.qplayer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通m3u8格式，比如广告
 *
 */
public class NormalVideoSource implements IVideoSource {
    
    private List<String>mUrlList;
    private List<Float>mLengthList;
    private Map<String, String>mHeaders;
    
    public NormalVideoSource(String url) {
        mUrlList = new ArrayList<String>();
        mLengthList = new ArrayList<Float>();
        mHeaders = new HashMap<String, String>();
        // An empty URL is left out, so getUrls then returns an empty list, not one holding "".
        if(!TextUtils.isEmpty(url)) {
            mUrlList.add(url);
        }
    }

    @Override
    public List<String> getUrls() {
        return mUrlList;
    }

    @Override
    public List<Float> getVideoLength() {
        return mLengthList;
    }

    @Override
    public boolean needDrmKey() {
        return false;
    }

    @Override
    public String getVid() {
        return null;
    }

    @Override
    public String getDrmKey() {
        return null;
    }

    @Override
    public void updateVideoLength(List<Float> lengthList) {
        // A null list keeps the old lengths; otherwise the same list object is refilled.
        if(lengthList == null) return;
        mLengthList.clear();
        mLengthList.addAll(lengthList);     
    }
    
    @Override
    public Map<String, String> getHeader() {
        return mHeaders;
    }

    @Override
    public List<Integer> getDiscontinuitys() {
        // Returns null rather than an empty list, so code that reads it needs a null check.
        return null;
    }

    @Override
    public boolean openDownloadingPlay() {
        return false;
    }

    @Override
    public String toString() {
        return "NormalVideoSource [mHeaders=" + mHeaders + ", mUrlList="
                + mUrlList + ", mLengthList=" + mLengthList + "]";
    }    
}
