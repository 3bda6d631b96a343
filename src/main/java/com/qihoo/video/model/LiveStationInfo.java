/*
 * Serializable live-channel descriptor parsed from JSON, plus UI state: a collected flag, the
 * selected source and its index, and a checked flag. Equality and hashing use only tvName, so two
 * stations with the same name count as one in sets and maps, whatever their ids.
 */
package com.qihoo.video.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveStationInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String tvName;
    private String playName;
    private String cover;
    private int tvId;
    private String backStatus;
    private String xstm;
    private boolean collected;
    /**
     * Selection state set by callers. The JSON constructor leaves these at null and 0.
     */
    private String selectedSource;
    private int selectedSourceIndex;

    public boolean isChecked;

    public int getSelectedSourceIndex() {
        return selectedSourceIndex;
    }

    public void setSelectedSourceIndex(int selectedSourceIndex) {
        this.selectedSourceIndex = selectedSourceIndex;
    }

    public String getSelectedSource() {
        return selectedSource;
    }

    public void setSelectedSource(String selectedSource) {
        this.selectedSource = selectedSource;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * Empty instance for callers that fill the fields through the setters.
     */
    public LiveStationInfo() {
    }

    /**
     * A null object leaves every parsed field at its default.
     */
    public LiveStationInfo(JSONObject object) {
        if (object != null) {
            tvName = object.optString("tvname");
            playName = object.optString("playname");
            cover = object.optString("cover");
            // tvid is read as a string and parsed. A missing or non-numeric value throws
            // NumberFormatException, which is caught, so tvId falls back to 0 and the remaining
            // fields are still read.
            try {
                tvId = Integer.parseInt(object.optString("tvid"));
            } catch (NumberFormatException e) {
                tvId = 0;
                e.printStackTrace();
            }
            backStatus = object.optString("backstatus");
            xstm = object.optString("xstm");
        }
    }

    public String getTvName() {
        return tvName;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getTvId() {
        return tvId;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    public String getBackStatus() {
        return backStatus;
    }

    public void setBackStatus(String backStatus) {
        this.backStatus = backStatus;
    }

    public String getXstm() {
        return xstm;
    }

    public void setXstm(String xstm) {
        this.xstm = xstm;
    }

    /**
     * Hashes only tvName, with null counting as 0, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
                result = prime * result + ((tvName == null) ? 0 : tvName.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain LiveStationInfo.
     * Two null names compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LiveStationInfo other = (LiveStationInfo) obj;
        if (tvName == null) {
            if (other.tvName != null)
                return false;
        } else if (!tvName.equals(other.tvName))
            return false;
        return true;
    }

}
