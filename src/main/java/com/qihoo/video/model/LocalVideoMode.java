/*
 * Plain holder for a local video entry and its selection flag.
 */
package com.qihoo.video.model;

public class LocalVideoMode {
    public long mediaId;
    public String title;
    public String url;
    public long videoLength;
    public boolean isCheck;
}
