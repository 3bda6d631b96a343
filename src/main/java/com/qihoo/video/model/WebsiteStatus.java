/*
 * UI states of a source entry; only the last three map to drawables.
 */
package com.qihoo.video.model;

public enum WebsiteStatus {
	
	STATUS_NOMAL,
	
    STATUS_SELECTED,
	
	STATUS_LOADING,
	
	STATUS_FAILED,
}
