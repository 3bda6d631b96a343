/*
 * Plain holder for one block's refresh settings: its block type, refresh time and refresh
 * parameter, filled by HomeBean.
 */
package com.qihoo.video.model;

public class FlushHomeDataInfo {
    public int blockType;
    public long flushTime;
    public String flushParam;

}
