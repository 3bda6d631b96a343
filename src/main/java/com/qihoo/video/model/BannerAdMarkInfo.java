/*
 * Serializable holder of one url; serialVersionUID fixes its serialized form.
 */
package com.qihoo.video.model;

import java.io.Serializable;

/**
 * Banner上面点击时需要上报的数据蠢
 */
public class BannerAdMarkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
}
