/*
 * Tracks the progress of a download split into indexed byte ranges, stored in a SparseArray keyed
 * by index. updateSegmentInfo moves a segment's start forward as bytes arrive, so start marks the
 * next byte to fetch and the segment is finished once start passes end. serialization writes the
 * segments as a JSON array of index/startPos/endPos objects, and deserialize reads the same shape
 * back, so progress can be saved and resumed. After setStop(true), serialization returns null.
 */
package com.qihoo.download.base;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value is a public static final int; no instances are needed.
 */
public class DownloadSegmentInfo {
	private static final String TAG = "DownloadSegmentInfo";

	class SegmentInfo {
		public long mStartPosition;
		public long mEndPosition;
		public int mIndex;

		public SegmentInfo() {

		}
		
		/**
		 * End is treated as inclusive: the range 0..99 is finished after 100 bytes, when start
		 * becomes 100, which is greater than 99.
		 */
		public boolean isFinished() {
			boolean isFinished = mStartPosition > mEndPosition ? true : false;
			return isFinished;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("mIndex").append(": ").append(mIndex).append(", ");
			builder.append("mStartPosition").append(": ")
					.append(mStartPosition).append(", ");
			builder.append("mEndPosition").append(": ").append(mEndPosition);
			return builder.toString();
		}
	}

	private SparseArray<SegmentInfo> mSegmentArray;
	/**
	 * 是否需要被停止
	 */
	private volatile boolean isStop;

	/**
	 * count only sets the initial capacity; segments still have to be added.
	 */
	public DownloadSegmentInfo(int count) {
		mSegmentArray = new SparseArray<SegmentInfo>(count);
	}

	public void addSegmentInfo(int index, long startPosition, long endPosition) {
		SegmentInfo info = new SegmentInfo();
		info.mIndex = index;
		info.mEndPosition = endPosition;
		info.mStartPosition = startPosition;
		// put replaces any segment already stored under the same index.
		mSegmentArray.put(index, info);
		Log.d(TAG, "addSegmentInfo index: " + index + ", oldStartPos: " + info.mStartPosition
				+ ", newStartPos: " + startPosition + ", endPosition: " + endPosition);
	}

	/**
	 * 更新下载索引成功字段的大小
	 * 
	 * @param index 索引
	 * @param downloadSize 成功大小
	 */
	public void updateSegmentInfo(int index, long downloadSize) {
		SegmentInfo info = mSegmentArray.get(index);
		if (info != null) {
			// Adds a delta rather than setting a position, so callers pass only the bytes written
			// since their last update.
			info.mStartPosition += downloadSize;
		} else {
			Log.e(TAG, "updateSegmentInfo info is null, index: " + index);
		}
	}

	public SegmentInfo getSegmentInfo(int index) {
		return mSegmentArray.get(index);
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * 根据索引查看位置是否下载完
	 */
	public boolean checkFinishByIndex(int index) {
		boolean isFinish = false;
		// Returns false for an empty array, a negative index or an unknown index.
		if (mSegmentArray != null && mSegmentArray.size() > 0 && index >= 0) {
			SegmentInfo info = mSegmentArray.get(index);
			if (info != null) {
				isFinish = info.isFinished();
			}
		}
		return isFinish;
	}

	public String serialization() {
		Log.e(TAG, "serialization() start: " + "isStop: " + isStop);
		String serialization = null;
		if (!isStop) {
			try {
				if (mSegmentArray != null && mSegmentArray.size() > 0) {
					JSONArray array = new JSONArray();
					SegmentInfo info = null;
					// Looks up keys 0 to size-1 with get, not valueAt. With keys 0, 1 and 3, the
					// loop checks 0, 1 and 2: key 2 is logged as missing and segment 3 is not
					// written.
					for (int i = 0; i < mSegmentArray.size(); i++) {
						info = mSegmentArray.get(i);
						if (info != null) {
							JSONObject obj = createJson(info);
							array.put(obj);
						} else {
							Log.e(TAG, "serialization() i: " + i + ", info: "
									+ info);
						}
					}
					serialization = array.toString();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		Log.e(TAG, "serialization() end: " + serialization);
		return serialization;
	}

	public boolean deserialize(String content) {
		Log.d(TAG, "deserialize(): " + content);
		// Null or empty content, an empty array or malformed JSON all return false. Missing fields
		// read as 0 through opt*. Entries are merged into the existing array, and any parsed
		// before an exception stay in it.
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray array = new JSONArray(content);
				if (array != null && array.length() > 0) {
					JSONObject object = null;
					SegmentInfo info = null;
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						info = new DownloadSegmentInfo.SegmentInfo();
						info.mIndex = object.optInt("index");
						info.mStartPosition = object.optLong("startPos");
						info.mEndPosition = object.optLong("endPos");
						mSegmentArray.put(info.mIndex, info);
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The keys here must match the ones deserialize reads.
	 */
	private JSONObject createJson(SegmentInfo info) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("index", info.mIndex);
		obj.put("startPos", info.mStartPosition);
		obj.put("endPos", info.mEndPosition);
		return obj;
	}
}
