/*
 * Wraps the caller's list without copying it, and getHistories returns that same list, so a change
 * made through either reference shows in both.
 */
package com.qihoo.video.model;

import java.util.ArrayList;

/**
 * The saved search keywords, newest first as the database returns them.
 */
public class HistoryList {

    private final ArrayList<String> histories;

    public HistoryList(ArrayList<String> histories) {
        this.histories = histories;
    }

    public ArrayList<String> getHistories() {
        return histories;
    }
}
