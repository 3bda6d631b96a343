/*
 * Row model for the grouped watch-history list. A header row carries only a title. A video row
 * also holds its WatchHistory, and the check flag records whether the row is selected while
 * editing.
 */
package com.qihoo.video;

import com.qihoo.video.model.WatchHistory;

/**
 * One row of the history list: a day header (title only) or a watched video, with its place in
 * the grouped list and its check state in edit mode.
 */
public class History {

    /**
     * Created with every row, so it is never null unless it is reassigned.
     */
    public GroupIndexData groupData = new GroupIndexData();

    private String title;
    private String detail;
    private boolean checked;
    private WatchHistory watchHistory;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public WatchHistory getWatchHistory() {
        return watchHistory;
    }

    /**
     * A video row shows the video's title.
     */
    public void setWatchHistory(WatchHistory watchHistory) {
        this.watchHistory = watchHistory;
        // Any title set earlier is overwritten. A null argument throws here on getTitle().
        this.title = watchHistory.getTitle();
    }
}
