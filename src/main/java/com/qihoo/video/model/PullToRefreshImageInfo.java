/*
 * Serializable holder for a pull-to-refresh image URL and its stretch flag; isStrench reports true
 * only when the stored int is exactly 1.
 */
package com.qihoo.video.model;

import java.io.Serializable;

public class PullToRefreshImageInfo implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private String url;
	private int isStretch;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 是否需要伸展
	 */
	public boolean isStrench(){
		if (isStretch == 1){
			return true;
		}
		return false;
	}
}
