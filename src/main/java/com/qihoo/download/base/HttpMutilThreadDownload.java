/*
 * Downloads one URL either through the single-connection path of the base class or, when the
 * server supports byte ranges and the length is known, by splitting the file into segments. Each
 * segment is fetched by a RandomHttpDownloadThread worker, and all workers write into one
 * temporary file. Segment progress lives in a DownloadSegmentInfo that is saved through
 * CacheManager, so an interrupted download can resume while its temporary file remains. Workers
 * report back through the listener callbacks, and download() keeps up to mDownloadThreadCount of
 * them running. When every segment is finished, the temporary file is renamed to the save path.
 */
package com.qihoo.download.base;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.utils.CacheManager;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.video.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpMutilThreadDownload extends HttpDownloadThread implements
		AbsDownloadThread.IDownloadThreadListener {
	private static final String TAG = "HttpMutilThreadDownload";
	private static final int DEFAULT_THREADS_COUNT = 1;
	/**
	 * A value of one keeps the inherited single-connection path; any other value switches
	 * startDownload, stopDownload and onResponseReturned to the segmented path.
	 */
	protected int mDownloadThreadCount = DEFAULT_THREADS_COUNT;
	
	/**
	 * Bytes already on disk from a saved session, computed once when the segments are set up.
	 */
	private long mFinishedSize;
	private DownloadSegmentInfo mDownloadInfo;
	
	private String mCacheFileName;
	/**
	 * Workers that are currently running; the list is also the lock that serializes scheduling
	 * across download(), hasDownload and the success and failure callbacks.
	 */
	private List<HttpDownloadThread> mMutilDownloadThreads = null;	
	
	/**
	 * Files above this size use DEFAULT_SEGMENT_MAX_SIZE segments, which overrides any length
	 * given to setSegmentLength.
	 */
	private static final long VIDEO_SIZE_400 = 400 * 1024 * 1024;
	private static final int DEFAULT_SEGMENT_MAX_SIZE = 50 * 1024 * 1024;
	private static final int DEFAULT_SEGMENT_SIZE = 30 * 1024 * 1024;
	
	/**
	 * Segment i starts at i * mSegmentLength, and initFinishedSize relies on that layout.
	 */
	private long mSegmentLength;
	private int mSegmentCount;
	private long mContentLength;
    
	private String mSuffix;
	
	public HttpMutilThreadDownload(String downloadUrl,
			String savePath, int maxRetryTimes) {
		super(downloadUrl, savePath, maxRetryTimes);
		mMutilDownloadThreads = new ArrayList<HttpDownloadThread>();
		mSavePath = savePath;
		mDownloadUrl = downloadUrl;
		mSegmentLength = DEFAULT_SEGMENT_SIZE;
		
	}
	
	public void setMaxDownloadThread(int threadCount) {
	    mDownloadThreadCount = threadCount;
	}
	
	public int getMaxDownloadThread() {
        return mDownloadThreadCount;
    }
	
	@Override
	protected void startDownload() {
	    Log.i(TAG, "startDownload() mDownloadThreadCount: " + mDownloadThreadCount);
	    
	    // With no probed range info, range support is assumed, but the segmented path still runs
	    // only if getRangeEnd() is positive.
	    if (mRangeInfo == null) {
	        mRangeInfo = createDefaHttpRangeInfo();
	    }
	    
	    if (mDownloadThreadCount == 1) {
	        super.startDownload();
	    } else {
	        // The range end holds the total content length here; without range support or a known
	        // length, segments cannot be requested.
	        if (mRangeInfo.isSupportRange() && mRangeInfo.getRangeEnd() > 0) {
	            initMutiThreadDownload(mRangeInfo.getRangeEnd());    
	            // The length is reported once here, with the recovered bytes as the downloaded
	            // size, because onResponseReturned ignores worker responses in this mode.
	            ResponseInfo responseInfo = valuesOf(mRangeInfo);
	            responseInfo.setDownloadedSize(mFinishedSize);
	            onLengthReturned(responseInfo);
	            download();
	        } else {
	            // Falls back to one connection and deletes the saved segment state and the partial
	            // temporary file, since they cannot be resumed without ranges.
	            mDownloadThreadCount = 1;
	            CacheManager.delete(mCacheDir, mCacheFileName);
	    	    FileUtils.deleteFile(getRandomFilePath());
	            super.startDownload();
	        }
	    }
	}
	
	private ResponseInfo valuesOf(HttpRangeInfo rangeInfo) {
        return new ResponseInfo(rangeInfo.getRangeEnd(), rangeInfo.getRangeEnd(), rangeInfo.isSupportRange());
    }

    protected HttpRangeInfo createDefaHttpRangeInfo() {
        HttpRangeInfo rangeInfo = new HttpRangeInfo();
        rangeInfo.setSupportRange(true);
        return rangeInfo;
    }
	
	@Override
	public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo responseInfo) {
	    Log.i(TAG, "onResponseReturned() mDownloadThreadCount: " + mDownloadThreadCount + ", info: " + responseInfo.toString());
	    // In segmented mode each worker's response covers only its own range, so only
	    // single-connection responses are passed up as the file length.
	    if (mDownloadThreadCount == 1) {
	        onLengthReturned(responseInfo);
	    }
	}
	
	/**
	 * The order matters: the length and segment count must be set before initSegmentInfo builds or
	 * restores segments, and initFinishedSize then reads those segments.
	 */
	private void initMutiThreadDownload(long fileSize) {
	    mContentLength  = fileSize;
        mSegmentCount = calSegmentCount(mContentLength);
        initSegmentInfo(mSegmentCount);
        mFinishedSize = initFinishedSize();
        Log.i(TAG, "startMutiThreadDownload() mContentLength: " + mContentLength
                + ", mSegmentCount: " + mSegmentCount
                + ", mFinishedSize: " + mFinishedSize);
	}
	
	private void startRandomHttpDownloadThread(int index) {
	    if (mDownloadInfo !=  null) {
            DownloadSegmentInfo.SegmentInfo info = mDownloadInfo.getSegmentInfo(index);
            if (info != null) {
                if (info.isFinished()) {
                    Log.e(TAG, "startHttpDownloadThread has finished startPosition: " + info.mStartPosition + ", endPosition: " + info.mEndPosition);
                } else {
                    HttpDownloadThread downloadThread = new RandomHttpDownloadThread(mDownloadUrl, getRandomFilePath(), mMaxRetryTimes);
                    // The thread id is the segment index, which onDownloadSizeChanged and
                    // hasDownload use to map a worker back to its segment.
                    downloadThread.mId = index;
                    startDownloadThread(downloadThread, info.mStartPosition, info.mEndPosition);
                }
            } else {
                Log.e(TAG, "startRandomHttpDownloadThread error !!!!!");
            }
	    }
	}
	
	private void startDownloadThread(HttpDownloadThread downloadThread, long startPosition, long endPOsition) {
		downloadThread.setDownloadThreadListener(this);
		downloadThread.setNetworkControll(mNetworkControll);
		downloadThread.setDownloadRequestHeader(getDownloadRequestHeader());
		
		HttpRangeInfo rangeInfo = new HttpRangeInfo();
		rangeInfo.setSupportRange(true);
		rangeInfo.setRangeEnd(endPOsition);
		rangeInfo.setRangeFrom(startPosition);
		downloadThread.setHttpRangeInfo(rangeInfo);
		
		Log.i(TAG, "startDownloadThread downloadThread: " + downloadThread + ", mIsStop: " + mIsStop);
		// After a stop, new workers are neither registered nor started; a worker is registered
		// before it starts so that hasDownload already sees its segment as taken.
		if (!mIsStop) {
			synchronized (mMutilDownloadThreads) {
				mMutilDownloadThreads.add(downloadThread);
			}
			downloadThread.start();
		}
	}

	@Override
	public void stopDownload() {
		// Set first so that callbacks still in flight stop their workers and skip saving state.
		mIsStop = true;
		if (mDownloadThreadCount == 1) {
            super.stopDownload();
        } else {
    	    stopHttpThread();
        }
	}
	
	private void stopHttpThread() {
	    synchronized (mMutilDownloadThreads) {
	        Log.i(TAG, "stopHttpThread()() mMutilDownloadThreads：" + mMutilDownloadThreads + ", mIsStop: " + mIsStop);
	        for (HttpDownloadThread downloadThread : mMutilDownloadThreads) {
                downloadThread.stopDownload();
                Log.i(TAG, "stopThread() thread：" + downloadThread);
            }
            mMutilDownloadThreads.clear();    
        }
	    Log.i(TAG, "stopHttpThread() mFinishedSize：" + mFinishedSize);
	}
	
	@Override
	public void onDownloadSizeChanged(AbsDownloadThread downloadThread,
			long increaseSize) {
		if (mDownloadInfo != null) {
	        mDownloadInfo.updateSegmentInfo(downloadThread.mId, increaseSize);
		}
		super.onSizeChanged(increaseSize);
		if (!mIsStop) {
			// Saving state and recomputing progress at most once every 300 ms avoids a cache write
			// on every buffer.
			if (isRefresh()) {
				saveSegmentInfo(mCacheDir, mCacheFileName);
				calDownloadProcess();
			}
		} else {
		    downloadThread.stopDownload();
			Log.e(TAG, "onDownloadSizeChanged stop: " + mIsStop + ", nothing to do !!!");
		}
	}

	private void initSegmentInfo(int segmentCount) {
		if (mDownloadInfo == null) {
			mDownloadInfo = new DownloadSegmentInfo(segmentCount);
			// The cache name is the MD5 of the save path, so restarting a download of the same
			// target finds its saved segments.
			mCacheFileName = MD5Utils.encode(mSavePath.getBytes());
			Log.i(TAG, "initSegmentInfo mSavePath: " + mSavePath
					+ ", dir: " + mCacheDir + ", fileName: " + mCacheFileName);
			String segmentStr = CacheManager.read(mCacheDir, mCacheFileName, false);
			boolean stateInfoExist = false;
			boolean fileExist = false;
			if (!TextUtils.isEmpty(segmentStr)) {
			    File file = new File(getRandomFilePath());
			    fileExist = file.exists();

			    // Saved segments are reused only while the temporary file they describe still
			    // exists; otherwise the stale cache entry is deleted.
			    if (fileExist) {
			        stateInfoExist = mDownloadInfo.deserialize(segmentStr);    
			    } else {
			        Log.e(TAG, "initSegmentInfo has delete file: " + file.getAbsolutePath() + ", ready to delete cache file");
			        CacheManager.delete(mCacheDir, mCacheFileName);
			    }
			}
			// State that is missing, stale or fails to deserialize is replaced by fresh segments.
			if (!stateInfoExist) {
				createSegmentInfo(segmentCount);
			}
		}
	}
	
	/**
	 * Synchronized because many worker callbacks call it; it writes nothing after a stop, so the
	 * cache keeps the last state saved while running.
	 */
	public synchronized void saveSegmentInfo(String dir, String fileName) {
		if (mIsStop || mDownloadInfo == null) {
			return;
		}
		String segmentStr = mDownloadInfo.serialization();
		if (!TextUtils.isEmpty(segmentStr)) {
			CacheManager.write(dir, fileName, segmentStr);
		}
	}
	
	private long mLastRefreshTime;
	
	private boolean isRefresh() {
		long time = System.currentTimeMillis();
		// For example, if the last refresh was at T, calls at T+200 and T+350 ms return false and
		// then true.
		if (time - mLastRefreshTime > 300) {
			mLastRefreshTime = time;	
			return true;
		}
		return false;
	}

	@Override
	public void onThreadFail(AbsDownloadThread downloadThread, int errorCode) {
		synchronized (mMutilDownloadThreads) {
            Log.e(TAG, "onThreadFail downloadThread: " + downloadThread + ", errorCode: " + errorCode + ", mMutilDownloadThreads: " + mMutilDownloadThreads);
            // The download reports an error only when no other worker is still running, and it
            // uses this thread's error code.
            mMutilDownloadThreads.remove(downloadThread);
            boolean finish = mMutilDownloadThreads.size() > 0;
            if (finish) {
                return;
            }    
        }
		mErrorCode = errorCode;
		super.onDownloadError();
	}
	
	private int mDownloadProcess = 0;
	@Override
	public void onThreadSucess(AbsDownloadThread downloadThread) {
	    Log.e(TAG, "onThreadSucess downloadThread: " + downloadThread + ", id: " + downloadThread.mId + " ,mFinishedSize: " + mFinishedSize);
	    synchronized (mMutilDownloadThreads) {
	        if (mMutilDownloadThreads.contains(downloadThread)) {
                mMutilDownloadThreads.remove(downloadThread);
            }
            download();
        }
	}
	
	private void downloadFinish() {
	    // Completion is decided from the segment table, not from the worker results, so any
	    // segment left unfinished yields an error.
	    if (checkSegmentFinish()) {
	        CacheManager.delete(mCacheDir, mCacheFileName);
	        File file = new File(getRandomFilePath());
	        file.renameTo(new File(mSavePath));
	        super.onDownloadSuccess();    
	    } else {
	        super.onDownloadError();
	    }
	}
	
	private boolean checkSegmentFinish() {
        boolean finish = false;
        if (mDownloadInfo != null) {
            finish = true;
            for (int i = 0; i < mSegmentCount; i++) {
                finish = mDownloadInfo.checkFinishByIndex(i);
                if (!finish) {
                    break;
                }
            }    
        }
        return finish;
    }

    private String getRandomFilePath() {
        // If no suffix was set, string concatenation appends the text null to the path.
        return mSavePath + mSuffix;
    }

    public void setTempSuffix(String suffix) {
        mSuffix = suffix;
    }

    private int calSegmentCount(long fileSize) {
	    // For example, 100 MB with 30 MB segments gives 3 segments plus a 10 MB remainder over 5
	    // MB, so 4. A 95 MB file leaves exactly 5 MB, so it stays at 3. A 500 MB file switches to
	    // 50 MB segments and gives 10.
	    if (fileSize > VIDEO_SIZE_400) {
            mSegmentLength = DEFAULT_SEGMENT_MAX_SIZE;
        }
	    int segmentCount = (int) (fileSize / mSegmentLength);
	    long lastSement = fileSize % mSegmentLength;
	    // a remainder above 5M gets a segment of its own
	    if (lastSement > 5 * 1024 * 1024) {
	        segmentCount++;
	    }
	    // A file smaller than one segment, with at most 5 MB left over, still gets one segment
	    // covering the whole file.
	    if (segmentCount < 1) {
	        segmentCount = 1;
	    }
	    return segmentCount;
	}
	
	/**
	 * Tops up the running workers to mDownloadThreadCount; for example, with 3 allowed and 1
	 * running, up to two pending segments are started.
	 */
	protected void download() {
		synchronized (mMutilDownloadThreads) {
		    Log.i(TAG, "download() mThreadCount: " + mDownloadThreadCount
		            + ", mMutilDownloadThreads.size(): " + mMutilDownloadThreads.size());
		    int startThreadCount = mMutilDownloadThreads.size();
	        for (; startThreadCount < mDownloadThreadCount; startThreadCount++) {
	            int index = getNextDownloadIndex();
	            Log.i(TAG, "download() index: " + index + ", mMutilDownloadThreads.size(): " + mMutilDownloadThreads.size());
	            // -1 means every segment is finished or already taken; the download finishes only
	            // once the last worker is gone.
	            if (index != -1) {
	                startRandomHttpDownloadThread(index);
	            } else {
	                if (mMutilDownloadThreads.isEmpty()) {
	                    downloadFinish();
	                }  
	                break;
                }
	        }    
        }
		
	}

	private void createSegmentInfo(int segmentCount) {
	    if (mDownloadInfo !=  null) {
	        for (int i = 0; i < segmentCount; i++) {
	            long startPosition = i * mSegmentLength;
	            long endPosition = 0;
	            // The last segment ends at the final byte, so it absorbs any remainder too small
	            // for its own segment; for example, 95 MB gives inclusive ranges 0–30, 30–60 and
	            // 60–95 MB.
	            if (mSegmentCount == i + 1) {
	                endPosition = mContentLength - 1;
	            } else {
	                endPosition = ((i + 1) * mSegmentLength) - 1;
	            }
	            mDownloadInfo.addSegmentInfo(i, startPosition, endPosition);
	        }    
	    }
	}
	
	private int getNextDownloadIndex() {
	    if (mDownloadInfo != null) {
            for (int i = 0; i < mSegmentCount; i ++) {
                boolean finish = mDownloadInfo.checkFinishByIndex(i);
                if (!finish && !hasDownload(i)) {
                    return i;
                }      
            }
        }
        return -1;
	}
		
    private boolean hasDownload(int index) {
        synchronized (mMutilDownloadThreads) {
            for (AbsDownloadThread item : mMutilDownloadThreads) {
                if (item.mId == index) {
                    return true;
                }
            }    
        }
        return false;
    }
	
	private long initFinishedSize() {
	    long finishedSize = 0;
	    if (mDownloadInfo !=  null) {
            for (int i = 0; i < mSegmentCount; i++) {
                DownloadSegmentInfo.SegmentInfo info = mDownloadInfo.getSegmentInfo(i);
                if (info != null) {
                    // This treats a segment's stored start as its resume point, so its distance
                    // from index * mSegmentLength is bytes already written. For example, segment 2
                    // with 30 MB segments and a stored start of 65 MB adds 5 MB.
                    finishedSize += (info.mStartPosition - (info.mIndex * mSegmentLength)); 
                }
            }    
        }
        return finishedSize;
	}
	
	public void setSegmentLength(long length) {
        Log.i(TAG, "setSegmentLength new length: " + length + ", default length: " + mSegmentLength);
        // Non-positive lengths are ignored; the value is also replaced for files above 400 MB.
        if (length > 0) {
            mSegmentLength = length;    
        }
    }
	
	private void calDownloadProcess() {
	   if (mContentLength > 0) {
	       long finishSize = getContinuousFinishedSize();
	       // Multiplies before dividing, in long arithmetic; for example, 40 MB done of 100 MB
	       // gives 40.
	       mDownloadProcess = (int) (finishSize * 100 / mContentLength);
	       Log.d(TAG, "downloadProcess finishSize: " + finishSize + ", mContentLength: " + mContentLength + ", process: " + mDownloadProcess);
	   }
    }
	
	public int getDownloadProcess() {
	    return mDownloadProcess;
	}

    /**
     * Counts only the unbroken run from the start of the file: each finished segment extends the
     * run to its end, and the first unfinished one stops it at its resume point.
     */
    private long getContinuousFinishedSize() {
        long size = 0;
        if (mDownloadInfo != null) {
            DownloadSegmentInfo.SegmentInfo info = null;
            for (int i = 0; i < mSegmentCount; i++) {
                info = mDownloadInfo.getSegmentInfo(i);
                if (info == null) {
                    return size;
                } else {
                    if (!info.isFinished()) {
                        size = info.mStartPosition;
                        return size;
                    } else {
                        size = info.mEndPosition;
                    }
                }
            }
            
        }
        return size;
    }
}
