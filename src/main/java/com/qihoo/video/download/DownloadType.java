/*
 * Two download kinds; keys and infos default to TYPE_NORMAL.
 */
package com.qihoo.video.download;

public enum DownloadType {
	TYPE_NORMAL,
	TYPE_MAGIC;
}
