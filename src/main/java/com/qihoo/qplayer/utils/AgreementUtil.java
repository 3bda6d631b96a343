package com.qihoo.qplayer.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Writes a segment list as the "json://" URL the player takes: the segments under "videos" (url,
 * duration in seconds, discontinuity), the request headers under "header" and the segment to
 * begin with under "start".
 */
public class AgreementUtil {

    private static final String SCHEME = "json://";

    public static String generateSegmentJSON(String[] urls, float[] durations, int[] discontinuitys,
            int startIndex, Map<String, String> header) {
        try {
            JSONArray videos = new JSONArray();
            // Only urls sets the count, so durations and discontinuitys must each hold at least
            // urls.length entries. A shorter array throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < urls.length; i++) {
                JSONObject video = new JSONObject();
                video.put("url", urls[i]);
                video.put("duration", durations[i]);
                video.put("discontinuity", discontinuitys[i]);
                videos.put(video);
            }
            JSONObject root = new JSONObject();
            root.put("videos", videos);
            // A null header map still writes an empty object, so "header" is always present.
            root.put("header", header == null ? new JSONObject() : new JSONObject(header));
            root.put("start", startIndex);
            return SCHEME + root.toString();
        } catch (JSONException e) {
            // A JSONException becomes an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
