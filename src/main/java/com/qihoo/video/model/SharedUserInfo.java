/*
 * Only getters exist and no code here assigns the fields, so each getter returns null until
 * something outside sets them.
 */
package com.qihoo.video.model;

/**
 * A user in the list of people who shared videos.
 */
public class SharedUserInfo {

    private String iconUrl;
    private String title;
    /**
     * Held as text, so a caller that needs the count must parse it.
     */
    private String vnum;
    private String desc;
    private String grade;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * How many videos the user shared.
     */
    public String getVnum() {
        return vnum;
    }

    public String getDesc() {
        return desc;
    }

    public String getGrade() {
        return grade;
    }
}
