/*
 * One channel's program schedule for a date, parsed from JSON. The channel name and date come from
 * the top-level object, and each object in its "menu" array becomes a LiveProgram.
 * getPlayingPosition scans that list for the program airing now.
 */
package com.qihoo.video.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePrograms {
    private ArrayList<LiveProgram> livePrograms = null;
    private String tvName;
    private String date;
    public String sysDate;

    public ArrayList<LiveProgram> getLivePrograms() {
        return livePrograms;
    }

    public void setLivePrograms(ArrayList<LiveProgram> livePrograms) {
        this.livePrograms = livePrograms;
    }

    /**
     * A null object leaves the list null. Each program gets the tvId and tvName passed in, not the
     * "tvname" read into this object. Entries that are not objects are skipped.
     */
    public LivePrograms(JSONObject o, int tvId, String tvName) {
        if (o != null){
            livePrograms = new ArrayList<LiveProgram>();
            setTvName(o.optString("tvname"));
            setDate(o.optString("date"));
            JSONArray listObj = o.optJSONArray("menu");
            if (listObj != null) {
                for (int j = 0; j < listObj.length(); j++) {
                    JSONObject liveProgramObj = listObj.optJSONObject(j);
                    if (liveProgramObj != null) {
                        LiveProgram liveProgram = new LiveProgram(
                                liveProgramObj,tvId,tvName);
                        livePrograms.add(liveProgram);
                    }
                }
            }
        }
        
    }

    public LivePrograms() {
    }

    /**
     * Returns false for both a null list and an empty one.
     */
    public boolean isNotEmpty() {
        if (livePrograms != null && livePrograms.size() > 0)
            return true;
        return false;
    }

    public String getTvName() {
        return tvName;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
    
    /**
     * Returns the index of the first program whose time range covers current server time. It
     * returns -1 when the list is null or empty or has no program airing. Each isPlaying call
     * reads the time afresh.
     */
    public int getPlayingPosition() {
        int position = -1;
        if (livePrograms == null || livePrograms.size() <= 0)
            return position;
        int size =livePrograms.size(); 
        for (int i = 0; i < size; i++) {
            if (livePrograms.get(i).isPlaying()) {
                position = i;
                break;
            }
        }
        return position;
    }
}
