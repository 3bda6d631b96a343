/*
 * Plain public fields with no checks; callers fill and read them directly.
 */
package com.qihoo.video.model;

/**
 * Where playback of a local file stopped: the file, the position and when it was last played.
 */
public class LocalVideoHistoryBean {
    public String path;
    public long time;
    public long accessTime;
}
