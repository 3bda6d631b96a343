/*
 * Groups one header row with its rows for the history list.
 */
package com.qihoo.video;

import java.util.ArrayList;

/**
 * A day of the history list: its header row and the rows under it.
 */
public class HistorySection {

    private History section;
    /**
     * Starts as an empty list. setHistories keeps the reference it is given, so changes made
     * through either reference are shared.
     */
    private ArrayList<History> histories = new ArrayList<History>();

    public History getSection() {
        return section;
    }

    public void setSection(History section) {
        this.section = section;
    }

    public ArrayList<History> getHistories() {
        return histories;
    }

    public void setHistories(ArrayList<History> histories) {
        this.histories = histories;
    }
}
