/*
 * Serializable record whose equality depends only on channelId and catId, so two entries with the
 * same pair match regardless of id, names, filterId or updateTime.
 */
package com.qihoo.video.model;

import java.io.Serializable;

/**
 * 频道的历史视频
 */
public class ChannelHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;

	public int channelId;
	public String channelName;
	public int catId;
	public String catName;
	public int filterId;

	public long updateTime;

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ChannelHistoryInfo) {
			ChannelHistoryInfo info = (ChannelHistoryInfo) o;
			if (info.channelId == this.channelId
					&& info.catId == this.catId) {
				return true;
			}

			return false;
		}

		return false;
	}

	@Override
	public String toString() {
		// Produces, for example, "filterId: 2, channelId: 5, channelName: x, catId: 1, catName:
		// y".
		StringBuffer sb = new StringBuffer();
		sb.append("filterId: ").append(filterId).append(", ")
				.append("channelId: ").append(channelId).append(", ")
				.append("channelName: ").append(channelName).append(", ")
				.append("catId: ").append(catId).append(", ").append("catName: ")
				.append(catName);

		return sb.toString();
	}
}
