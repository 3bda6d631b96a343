/*
 * Immutable result of a probe that holds only the container format string given to the
 * constructor.
 */
package com.qihoo.qplayer.bean;

/**
 * What probing a media file found.
 */
public class VideoInfo {

    private final String mFileFormat;

    public VideoInfo(String fileFormat) {
        mFileFormat = fileFormat;
    }

    /**
     * The file extension of the container, e.g. "mp4"; null when unknown.
     */
    public String getFileFormat() {
        return mFileFormat;
    }
}
