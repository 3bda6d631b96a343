/*
 * A mutable bean whose setters store values as given; canDownload is its one derived value.
 */
package com.qihoo.video.model;

import android.text.TextUtils;

/**
 * One video of a web search result page: it plays from playUrl, directly or through the parser,
 * and can be downloaded when it has a download URL.
 */
public class WebSearchDetailItem {

    private String title;
    private String playUrl;
    private String downloadUrl;
    /**
     * Defaults to false, which sends playUrl through the parser.
     */
    private boolean directPlay;
    /**
     * Marks the item in a pick list; defaults to false.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * TextUtils.isEmpty covers null and the empty string, so an item whose downloadUrl was never
     * set reports false.
     */
    public boolean canDownload() {
        return !TextUtils.isEmpty(downloadUrl);
    }

    public boolean isDirectPlay() {
        return directPlay;
    }

    public void setDirectPlay(boolean directPlay) {
        this.directPlay = directPlay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
