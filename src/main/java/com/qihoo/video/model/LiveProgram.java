/*
 * One program in a live channel's schedule. It holds start and end timestamps with their formatted
 * strings, decides from server time whether the program has aired, is airing or is upcoming, and
 * carries UI flags. Each constructor fills whichever of timestamps or strings it lacks, then
 * builds the KYE key from channel name, program name and start string. equals and hashCode use
 * only that key.
 */
package com.qihoo.video.model;

import com.qihoo.video.utils.DateUtil;

import org.json.JSONObject;

public class LiveProgram {

    public String name;
    private long startTimestamp;
    private long endTimestamp;
    public String startTime;
    public String endTime;
    public String showTime;

    public String epi;
    public String xstm;
    public int tvId;
    public String tvName;

    public boolean reserved;

    private boolean checked;
    /**
     * Identity key used by equals. It is fixed at construction, so later changes to name or
     * startTime do not affect equality.
     */
    public final String KYE;
    public final int KYE_HASHCODE;

    private static int STATE_FOR_PLAYED = 1;
    private static int STATE_FOR_PLAYING = 2;
    private static int STATE_FOR_WILL_PLAY = 3;
    private boolean isPlaybacking;
    private boolean pushed;

    /**
     * A null object leaves both timestamps 0, so the formatted times come from converting 0.
     */
    public LiveProgram(JSONObject liveProgramObj, int tvId, String tvName) {
        if (liveProgramObj != null) {
            name = liveProgramObj.optString("tvname");
            startTimestamp = liveProgramObj.optLong("start");
            endTimestamp = liveProgramObj.optLong("end");
            epi = liveProgramObj.optString("epi");
            xstm = liveProgramObj.optString("xstm");
        }
        // Scales the JSON values by 1000 before formatting, so 1500 becomes 1500000. This must run
        // before reInitTime, which formats these fields.
        startTimestamp = startTimestamp * 1000;
        endTimestamp = endTimestamp * 1000;

        this.tvId = tvId;
        this.tvName = tvName;
        reInitTime();

        KYE = tvName + "_" + name + "_" + startTime;

        KYE_HASHCODE = KYE.hashCode();
    }

    public LiveProgram(String name, String tvName, long startTime,
            long endTime) {
        this.name = name;
        this.tvName = tvName;
        this.startTimestamp = startTime * 1000;
        this.endTimestamp = endTime * 1000;
        reInitTime();
        // This key embeds the formatted time string built by reInitTime.
        KYE = tvName + "_" + name + "_" + this.startTime;
        KYE_HASHCODE = KYE.hashCode();
    }

    /**
     * String-based form. The timestamps start at 0, so the two getter calls parse the strings into
     * them through DateUtil.
     */
    public LiveProgram(String name, String tvName, String startTime,
            String endTime) {
        this.name = name;
        this.tvName = tvName;
        this.startTime = startTime;
        this.endTime = endTime;
        getStartTimeStamp();
        getEndTimeStamp();
        KYE = tvName + "_" + name + "_" + startTime;
        KYE_HASHCODE = KYE.hashCode();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlaying() {
        if (checkPlayState() == STATE_FOR_PLAYING)
            return true;
        return false;
    }

    public boolean isPlayed() {
        if (checkPlayState() == STATE_FOR_PLAYED)
            return true;
        return false;
    }

    public boolean isWillPlay() {
        if (checkPlayState() == STATE_FOR_WILL_PLAY)
            return true;
        return false;
    }
    

    public boolean getPlaybacking() {
        return isPlaybacking;
    }

    public void setPlaybacking(boolean isPlaybacking) {
        this.isPlaybacking = isPlaybacking;
    }

    /**
     * Lazily fills startTimestamp from the startTime string when it is 0. If parsing also yields
     * 0, the parse repeats on the next call.
     */
    public long getStartTimeStamp() {
        if (startTimestamp == 0) {
            startTimestamp = DateUtil.dateToUnixTimestamp(startTime);
        }
        return startTimestamp;
    }

    public long getEndTimeStamp() {
        if (endTimestamp == 0) {
            endTimestamp = DateUtil.dateToUnixTimestamp(endTime);
        }
        return endTimestamp;
    }

    /**
     * Fills any missing timestamp, then compares the bounds with server time. The program is
     * upcoming if it starts after now, aired if it ended before now, and otherwise airing. Both
     * bounds count as airing: with start 1000 and end 2000, any now from 1000 to 2000 gives
     * airing.
     */
    private int checkPlayState() {
        int playState = 0;
        if (startTimestamp == 0) {
            startTimestamp = DateUtil.dateToUnixTimestamp(startTime);
        }
        if (endTimestamp == 0) {
            endTimestamp = DateUtil.dateToUnixTimestamp(endTime);
        }
        long currTime = DateUtil.getCurrentTimestampInServer();
        if (startTimestamp > currTime) {
            playState = STATE_FOR_WILL_PLAY;
        } else if (endTimestamp < currTime) {
            playState = STATE_FOR_PLAYED;
        } else {
            playState = STATE_FOR_PLAYING;
        }
        return playState;
    }

    /**
     * showTime keeps the start string from index 11 on, and is set only when that string is longer
     * than 10 characters. For example, a 16-character start string gives its last 5 characters.
     */
    private void reInitTime() {
        this.startTime = DateUtil.unixTimestampToDate(this.startTimestamp);
        this.endTime = DateUtil.unixTimestampToDate(this.endTimestamp);
        if (startTime != null && !"".equals(startTime)
                && startTime.length() > 10)
            showTime = startTime.substring(11);
    }

    /**
     * The hash depends only on the key's hash, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + KYE_HASHCODE;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof LiveProgram) {
            LiveProgram liveProgram = (LiveProgram) obj;
            if (KYE.equals(liveProgram.KYE))
                return true;
        }
        return false;
    }

    public boolean isPushed() {
        return pushed;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }

}
