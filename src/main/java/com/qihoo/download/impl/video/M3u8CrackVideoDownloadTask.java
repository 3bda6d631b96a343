/*
 * Child task that downloads an HLS playlist segment by segment. download stores the XstmBean and
 * clears the URL list. If the native library is loaded, it runs one ParseM3u8AsyncTask on the
 * pool; the task passes the first video's first URI through SoMediaPlayer.getHlsUrl and parses the
 * playlist into an M3u8Info. Unless the task was stopped, onPostExecute then stores the info, and
 * initDownload queues every segment URL, copies the header, duration and total size and calls
 * downloadFile. Segments are written under the save path plus "_temp", and that directory is moved
 * to the save path when there is more than one URL. onThreadSucess re-estimates the total size and
 * updates playability after each finished segment.
 */
package com.qihoo.download.impl.video;

import android.util.Log;

import com.qihoo.download.base.AbsDownloadThread;
import com.qihoo.download.base.HttpDownloadThread;
import com.qihoo.download.impl.video.m3u8.M3u8Info;
import com.qihoo.download.impl.video.m3u8.M3u8Tools;
import com.qihoo.qplayer.SoMediaPlayer;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.XstmBean;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.utils.LoadLibraryUtils;

import java.io.File;
import java.util.List;

public class M3u8CrackVideoDownloadTask extends CrackVideoDownloadTask {
	/**
	 * The last index passed to getFilePath, used by onThreadSucess to estimate how many segments
	 * are done.
	 */
	private int mCurrIndex;
	private M3u8Info mM3u8Info;
	ParseM3u8AsyncTask mParseRequest;
	private XstmBean mXstmBean;

	private class ParseM3u8AsyncTask extends ParallelAsyncTask<Void, Void, M3u8Info> {

		@Override
		protected M3u8Info doInBackground(Void... params) {
			if (mXstmBean == null || mXstmBean.videos[0] == null) {
				return null;
			}
			String playUrl = mXstmBean.videos[0].getUriList().get(0);
			Log.d("zj", "ParseM3u8AsyncTask before url : " + playUrl);
			playUrl = SoMediaPlayer.getHlsUrl(playUrl, "");
			Log.e("zj", "ParseM3u8AsyncTask after url : " + playUrl);
			return new M3u8Tools().getM3u8Info(playUrl, getTempFilePath() + File.separator);
		}

		@Override
		protected void onPostExecute(M3u8Info result) {
			mParseRequest = null;
			// A stopped task discards the parse result, but mParseRequest is still cleared so a
			// later download can parse again.
			if (!mIsStop) {
				mM3u8Info = result;
				initDownload();
			}
		}
	}

	public M3u8CrackVideoDownloadTask(DownloadInfo downloadInfo) {
		super(downloadInfo);
		downloadInfo.taskType = DownloadTaskType.M3U8_TASK;
	}

	@Override
	protected void download(final XstmBean xstmBean) {
		mXstmBean = xstmBean;
		setDownloadStatus(20);
		clearDownloadUrl();
		if (!LoadLibraryUtils.isLibraryLoaded()) {
			onRequestError();
		} else {
			// Only one parse runs at a time; a repeated call while one is in flight starts nothing
			// new.
			if (mParseRequest == null) {
				mParseRequest = new ParseM3u8AsyncTask();
				mParseRequest.executeOnPoolExecutor();
			}
		}
	}

	private void initDownload() {
		// A failed parse leaves the info or its segment list null and ends in onRequestError.
		if (mM3u8Info == null || mM3u8Info.mSegmentList == null) {
			onRequestError();
		} else {
			int totalCount = mM3u8Info.mSegmentList.size();
			for (int i = 0; i < totalCount; i++) {
				addDownloadUrl(mM3u8Info.mSegmentList.get(i).url);
			}
			mHeader = mXstmBean.header;
			mDownloadInfo.getDownloadKey().duration = String.valueOf(mM3u8Info.mTotalDuration);
			mTotalSize = mM3u8Info.mTotalSize;
			downloadFile();
		}
	}

	@Override
	protected String getFilePath(int index) {
		// Recorded as a side effect; indexes inside the segment list map to a file in the temp
		// directory, and others fall back to the parent's path.
		mCurrIndex = index;
		List<M3u8Info.VideoDownloadSegment> mSegmentList = mM3u8Info.mSegmentList;
		if (mSegmentList != null && mSegmentList.size() > 0 && index < mSegmentList.size()) {
			return getTempFilePath() + File.separator + mSegmentList.get(index).fileName;
		}
		return super.getFilePath(index);
	}

	private String getTempFilePath() {
		return getSavePath() + "_temp";
	}

	@Override
	protected void renameFile() {
		super.renameFile();
		// With a single URL only the parent's rename applies.
		if (mDownloadUrlCount > 1) {
			renameFileTo(getTempFilePath(), getSavePath());
		}
	}

	@Override
	public void onThreadSucess(AbsDownloadThread abs) {
		// Estimates only when there is no playlist size or the bytes already downloaded have
		// reached it.
		if (mM3u8Info == null || mM3u8Info.mTotalSize <= mHasDownloadSize) {
			File file = new File(abs.getSavePath());
			if (file.exists()) {
				// 按已完成分片的平均大小估算总大小
				int threadCount = getDownloadingCount();
				// Segments still in flight are subtracted: with 101 URLs, mCurrIndex 12 and 3
				// threads, 10 count as done, and 90 remain, so the total becomes
				// mHasDownloadSize*100/10.
				int hasDownloadCount = mCurrIndex - (threadCount - 1);
				if (hasDownloadCount > 0 && (mDownloadUrlCount - 1 - hasDownloadCount) > 0) {
					mTotalSize = mHasDownloadSize * (mDownloadUrlCount - 1) / hasDownloadCount;
				} else {
					mTotalSize = file.length() * mDownloadUrlCount;
				}
				Log.d("zj", "mDownloadUrlCount: " + mDownloadUrlCount + ", mCurrIndex: " + mCurrIndex 
						+ ", threadCount: " + threadCount + ", hasDownloadCount: " + hasDownloadCount 
						+ ", file.length(): " + file.length()
						+ ", mHasDownloadSize: " + mHasDownloadSize + ", mTotalSize: " + mTotalSize);
			}
		}
		super.onThreadSucess(abs);
		setCanplay();
	}

	@Override
	protected AbsDownloadThread initDownloadThread(int id, String url, String savePath) {
		AbsDownloadThread abs = super.initDownloadThread(id, url, savePath);
		HttpDownloadThread.HttpRangeInfo range = new HttpDownloadThread.HttpRangeInfo();
		// Each segment thread gets a fresh HttpRangeInfo flagged without range support, in place
		// of whatever the parent set.
		range.setSupportRange(false);
		abs.setHttpRangeInfo(range);
		return abs;
	}
}
