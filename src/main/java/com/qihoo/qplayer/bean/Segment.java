/*
 * Plain value object for one piece of a segmented video, read through its final fields. The
 * shorter constructors fill in a duration of 0 and a discontinuity of 0.
 */
package com.qihoo.qplayer.bean;

/**
 * One piece of a video: its URL or path, its length in seconds (0 when unknown) and its
 * discontinuity mark.
 */
public class Segment {

    public final String url;
    public final float duration;
    public final int discontinuity;

    public Segment(String url) {
        this(url, 0f, 0);
    }

    /**
     * The boxed duration is unboxed when it is passed on, so a null here throws
     * NullPointerException.
     */
    public Segment(String url, Float duration) {
        this(url, duration, 0);
    }

    public Segment(String url, float duration, int discontinuity) {
        this.url = url;
        this.duration = duration;
        this.discontinuity = discontinuity;
    }
}
