/*
 * An immutable bundle for the player's DRM data source, which parses segmentJson for its videos,
 * header and start index.
 */
package com.qihoo.qplayer;

/**
 * A DRM source: the video id, its key and the segment JSON made by AgreementUtil.
 */
public class DrmInfo {

    public final String vid;
    public final String drmKey;
    public final String segmentJson;

    public DrmInfo(String vid, String drmKey, String segmentJson) {
        this.vid = vid;
        this.drmKey = drmKey;
        this.segmentJson = segmentJson;
    }
}
