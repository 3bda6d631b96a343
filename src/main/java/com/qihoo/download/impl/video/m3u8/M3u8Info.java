/*
 * Plain data holder filled by M3u8Tools. Parsing appends segments in playlist order and adds each
 * duration to the total, while the size total is summed only when a local copy is read.
 */
package com.qihoo.download.impl.video.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of an m3u8 playlist with their total duration (seconds) and, for a local copy,
 * the total size of the segment files.
 */
public class M3u8Info {
	public List<VideoDownloadSegment> mSegmentList = new ArrayList<VideoDownloadSegment>();
	public float mTotalDuration;
	public long mTotalSize;

	public static class VideoDownloadSegment {
		public String url;
		public String fileName;
		/**
		 * Seconds, taken from the #EXTINF tag before the segment; 0 when there was none.
		 */
		public Float duration;
		/** 1 when a discontinuity comes before this segment, else 0. */
		public Integer discontinuitys;
	}
}
