/*
 * Holds one segment of a video, its path and its duration, filled by VideoItem.create from each
 * entry of the "videos" array.
 */
package com.qihoo.qplayer;

public class VideoPathItem {
    private float itemDuration;
    private String itemPath;
    
    public float getItemDuration() {
        return itemDuration;
    }
    public void setItemDuration(float duration) {
        this.itemDuration = duration;
    }
    public String getItemPath() {
        return itemPath;
    }
    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }
    
    
}
