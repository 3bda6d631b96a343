/*
 * Only selected can change from outside, for marking items in a pick list; catid and title have
 * getters alone and stay null until assigned.
 */
package com.qihoo.video.model;

/**
 * A shared video in a pickable list.
 */
public class SharedVideoInfo {

    private String catid;
    private String title;
    private boolean selected;

    public String getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
