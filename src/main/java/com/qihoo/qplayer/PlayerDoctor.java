/*
 * Records playback diagnostics: the video's duration, title, xstm value, fragment list and
 * fragment lengths, the wall-clock play time between start() and end(), and one interval for each
 * beginBuffer/endBuffer pair. toString dumps all of it. Times come from System.currentTimeMillis,
 * so start must come before end and beginBuffer before endBuffer for the spans to mean anything.
 */
package com.qihoo.qplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerDoctor {
    
    private String mTitle;
    private String mXstm;
    private List<String>mFragList;
    /**
     * Starting with an empty array lets toString print "[]" before setFragLength is called.
     */
    private int[]mFragLengthArray = new int[0];
    private long mDuration;
    private long mPlayTime;
    private long mStartTime;
    private long mEndTime;
    
    private BufferAction mBufferingAction;
    private List<BufferAction>mBufferActionList = new ArrayList<PlayerDoctor.BufferAction>();
    
    public void setParams(long videoDuration, String videoTitle, String xstm, List<String> fragList) {
        mDuration = videoDuration;
        mTitle = videoTitle;
        mXstm = xstm;
        mFragList = fragList;
    }
    public void setFragLength(int[]array) {
        mFragLengthArray = array;
    }
    public void start() {
        mStartTime = System.currentTimeMillis();
    }
    public void end() {
        mEndTime = System.currentTimeMillis();
        // If start was never called, mStartTime is 0 and mPlayTime equals the raw current time in
        // milliseconds.
        mPlayTime = mEndTime - mStartTime;
    }
    public void beginBuffer(long position) {
        // A new action replaces any open one, so a beginBuffer with no endBuffer in between is
        // never recorded.
        mBufferingAction = new BufferAction();
        mBufferingAction.position = position;
        mBufferingAction.startTime = System.currentTimeMillis();
    }
    public void endBuffer() {
        if(mBufferingAction != null) {
            mBufferingAction.endTime = System.currentTimeMillis();
            mBufferActionList.add(mBufferingAction);
        } else {
            // endBuffer with no earlier beginBuffer still records an action, with zero length and
            // position 0.
            mBufferingAction = new BufferAction();
            mBufferingAction.startTime = mBufferingAction.endTime = System.currentTimeMillis();
            mBufferActionList.add(mBufferingAction);
        }
    }
    /**
     * One stall: wall-clock start and end in milliseconds, and the playback position the caller
     * passed to beginBuffer.
     */
    class BufferAction {
        long startTime;
        long endTime;
        long position;
        @Override
        public String toString() {
            return "BufferAction [startTime=" + startTime + ", endTime="
                    + endTime + ", position=" + position + "]";
        }
    }
    @Override
    public String toString() {
        return "PlayerDoctor [mTitle=" + mTitle + ", mXstm=" + mXstm
                + ", mFragList=" + mFragList + ", mFragLengthArray="
                + Arrays.toString(mFragLengthArray) + ", mDuration="
                + mDuration + ", mPlayTime=" + mPlayTime + ", mStartTime="
                + mStartTime + ", mEndTime=" + mEndTime
                + ", mBufferActionList=" + mBufferActionList + "]";
    }
    
    
    
}
