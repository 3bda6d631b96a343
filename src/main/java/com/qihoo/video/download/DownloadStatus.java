package com.qihoo.video.download;

/**
 * Names are stored as text in the database and read back with valueOf, so renaming a constant
 * breaks rows already saved.
 */
public enum DownloadStatus {
    STATUS_CRAETED, // 新建
    STATUS_DOWNLOADING, // 下载中
    STATUS_PAUSED, // 暂停
    STATUS_WAITING, // 等待下载
    STATUS_MERGING,        //合并中
    STATUS_TERMINAL,         // 下载中止
    STATUS_FINISHED, // 下载完成
    STATUS_ERROR};
