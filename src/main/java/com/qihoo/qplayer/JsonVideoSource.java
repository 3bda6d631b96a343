/*
 * Parses the JSON once in the constructor through VideoItem. It copies the headers, vid, DRM flag
 * and each item's path and duration into its own fields. Getters return those lists themselves, so
 * callers share them and can change them. A DRM key and discontinuity flags are never provided,
 * and playing while downloading is off.
 */
package com.qihoo.qplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Source built from the stream JSON the server returns (title, duration, header, videos, vid,
 * drmtype). A JSON that cannot be read leaves the URL list empty, which the view reports as an
 * error.
 */
public class JsonVideoSource implements IVideoSource {

    /**
     * URLs and lengths are added together, so index i in both lists describes the same item.
     */
    private List<String> mUrlList = new ArrayList<String>();
    private List<Float> mLengthList = new ArrayList<Float>();
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private String mVid;
    private boolean mNeedDrm;

    public JsonVideoSource(String json) {
        try {
            VideoItem item = VideoItem.create(json);
            // If parsing throws midway, the fields set so far stay and the rest keep their
            // defaults: empty lists and headers, a null vid and no DRM.
            mHeaders = item.getHeader();
            mVid = item.getVid();
            mNeedDrm = item.isNeedDrm();
            if (item.getItems() != null) {
                for (VideoPathItem pathItem : item.getItems()) {
                    mUrlList.add(pathItem.getItemPath());
                    mLengthList.add(pathItem.getItemDuration());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        return mNeedDrm;
    }

    @Override
    public String getVid() {
        return mVid;
    }

    /**
     * The stream JSON carries no key.
     */
    @Override
    public String getDrmKey() {
        return null;
    }

    @Override
    public void updateVideoLength(List<Float> lengthList) {
        // A null list is ignored and the current lengths stay. Otherwise the contents are replaced
        // in place, so lists already handed out see the new values.
        if (lengthList == null)
            return;
        mLengthList.clear();
        mLengthList.addAll(lengthList);
    }

    @Override
    public Map<String, String> getHeader() {
        return mHeaders;
    }

    @Override
    public List<Integer> getDiscontinuitys() {
        // Null, not an empty list, when there is no discontinuity data.
        return null;
    }

    @Override
    public boolean openDownloadingPlay() {
        return false;
    }
}
