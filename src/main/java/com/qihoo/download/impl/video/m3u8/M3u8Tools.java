/*
 * Both readers share readLines and parseSegments, which turn playlist text into an M3u8Info of
 * segments with durations and discontinuity flags. The remote reader resolves segment URLs against
 * the playlist URL, names the segment files 0.ts, 1.ts and so on, and writes index.m3u8 pointing
 * at those names. The local reader later resolves the names against that file's folder, and parse
 * feeds its result into a LocalVideoSource. A folder counts as an m3u8 video exactly when
 * index.m3u8 exists in it.
 */
package com.qihoo.download.impl.video.m3u8;

import com.qihoo.download.impl.video.m3u8.M3u8Info.VideoDownloadSegment;
import com.qihoo.qplayer.LocalVideoSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads m3u8 playlists: a remote one (its segments to download, with a local copy of the playlist
 * naming the local segment files) and such a local copy (the segment files to play).
 */
public class M3u8Tools {
	private static final String M3U8_FILE_NAME = "index.m3u8";

	public static boolean isM3u8Video(String path) {
		return new File(getM3u8FilePath(path)).exists();
	}

	public static String getM3u8FilePath(String dir) {
		return dir + File.separator + M3U8_FILE_NAME;
	}

	/**
	 * Reads the playlist at url (following a master playlist to its first stream) and writes its
	 * local copy into localDir; null when it cannot be read.
	 */
	public M3u8Info getM3u8Info(String url, String localDir) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 20 seconds, given in milliseconds.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			List<String> lines = readLines(conn.getInputStream());
			conn.disconnect();
			boolean streamInf = false;
			// The variant URL is the first untagged line after an #EXT-X-STREAM-INF tag. It is
			// resolved against this playlist and read recursively, so nested master playlists are
			// followed down to a media playlist.
			for (String line : lines) {
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					streamInf = true;
				} else if (streamInf && line.length() > 0 && !line.startsWith("#")) {
					return getM3u8Info(new URL(new URL(url), line).toString(), localDir);
				}
			}
			M3u8Info info = parseSegments(lines);
			StringBuilder local = new StringBuilder();
			int targetDuration = 0;
			for (int i = 0; i < info.mSegmentList.size(); i++) {
				VideoDownloadSegment segment = info.mSegmentList.get(i);
				// Relative segment URIs become absolute, e.g. seg.ts in a playlist at
				// /v/index.m3u8 resolves to /v/seg.ts on the same host.
				segment.url = new URL(new URL(url), segment.url).toString();
				// Local names follow list position, so the written playlist names segment i as
				// i.ts.
				segment.fileName = i + ".ts";
				// The target duration is the longest segment rounded up, e.g. durations 9.8 and
				// 10.2 give 11.
				targetDuration = Math.max(targetDuration, (int) Math.ceil(segment.duration));
				// parseSegments sets discontinuitys to 0 or 1 for every segment, so this unboxing
				// never sees null.
				if (segment.discontinuitys == 1) {
					local.append("#EXT-X-DISCONTINUITY\n");
				}
				local.append("#EXTINF:").append(segment.duration).append(",\n").append(segment.fileName).append('\n');
			}
			new File(localDir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(localDir, M3U8_FILE_NAME));
			// The copy ends with #EXT-X-ENDLIST, which marks it as a complete video rather than a
			// growing live list.
			out.write(("#EXTM3U\n#EXT-X-TARGETDURATION:" + targetDuration + "\n" + local + "#EXT-X-ENDLIST\n").getBytes("UTF-8"));
			out.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a local playlist; each segment's url becomes the absolute path of its file.
	 */
	public static M3u8Info getLocalM3u8Duration(String m3u8FilePath) {
		try {
			File file = new File(m3u8FilePath);
			M3u8Info info = parseSegments(readLines(new FileInputStream(file)));
			for (VideoDownloadSegment segment : info.mSegmentList) {
				// Absolute entries are kept; relative ones, such as the i.ts names written by
				// getM3u8Info, resolve against the playlist's folder.
				File segmentFile = new File(segment.url);
				if (!segmentFile.isAbsolute()) {
					segmentFile = new File(file.getParentFile(), segment.url);
				}
				segment.fileName = segmentFile.getName();
				segment.url = segmentFile.getAbsolutePath();
				// File.length gives 0 for a missing segment file, so the size counts only what is
				// on disk.
				info.mTotalSize += segmentFile.length();
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The local m3u8 video in the folder path as a source with its durations and discontinuities.
	 */
	public static LocalVideoSource parse(String path) {
		// Null when index.m3u8 is missing or cannot be read.
		M3u8Info info = getLocalM3u8Duration(getM3u8FilePath(path));
		if (info == null) {
			return null;
		}
		List<String> paths = new ArrayList<String>();
		List<Float> durations = new ArrayList<Float>();
		List<Integer> discontinuitys = new ArrayList<Integer>();
		// The three lists are filled together, so index i in each describes the same segment.
		for (VideoDownloadSegment segment : info.mSegmentList) {
			paths.add(segment.url);
			durations.add(segment.duration);
			discontinuitys.add(segment.discontinuitys);
		}
		LocalVideoSource source = new LocalVideoSource(paths);
		source.updateVideoLength(durations);
		source.setDiscontinuitys(discontinuitys);
		return source;
	}

	private static List<String> readLines(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are trimmed, so tags and URIs with surrounding spaces or a trailing carriage
			// return still match.
			lines.add(line.trim());
		}
		reader.close();
		return lines;
	}

	private static M3u8Info parseSegments(List<String> lines) {
		M3u8Info info = new M3u8Info();
		float duration = 0;
		int discontinuity = 0;
		for (String line : lines) {
			if (line.startsWith("#EXTINF:")) {
				String value = line.substring("#EXTINF:".length());
				int comma = value.indexOf(',');
				// The duration is the text before the first comma, e.g. #EXTINF:9.76,title gives
				// 9.76; a value that does not parse throws, and both callers then return null.
				duration = Float.parseFloat((comma < 0 ? value : value.substring(0, comma)).trim());
			} else if (line.startsWith("#EXT-X-DISCONTINUITY") && !line.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE")) {
				discontinuity = 1;
			} else if (line.length() > 0 && !line.startsWith("#")) {
				VideoDownloadSegment segment = new VideoDownloadSegment();
				segment.url = line;
				segment.duration = duration;
				segment.discontinuitys = discontinuity;
				info.mSegmentList.add(segment);
				info.mTotalDuration += duration;
				duration = 0;
				discontinuity = 0;
			}
		}
		return info;
	}
}
