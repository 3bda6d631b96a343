/*
 * Downloads one URL over HTTP GET into a local file and resumes from data already saved when range
 * requests are enabled. startDownload drives each attempt: initConnection builds the request,
 * onReceiveResponse works out the sizes and reports them through onLengthReturned, and
 * downloadFile streams the body to disk. Every attempt ends by setting mErrorCode, and its finally
 * block reports success or failure or calls retryAgain, which sleeps and calls startDownload
 * again. stopDownload may run on another thread; it sets the volatile mIsStop flag, which the read
 * loop and the finally logic check, and it closes the stream and connection.
 */
package com.qihoo.download.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDownloadThread extends AbsDownloadThread {

	private static final String TAG = "HttpDownloadThread";

	private static final int READ_TIME_OUT = 60000;

	private static final int CONNECT_TIME_OUT = 30000;

	/**
	 * Replaced on every attempt by initConnection, and set to null by stopDownload once it has
	 * disconnected.
	 */
	protected HttpURLConnection mHttpConn = null;
	
	private HashMap<String, String> mHeader;

	/**
	 * Written by stopDownload, possibly from another thread, and read between reads and in each
	 * finally block; volatile so the downloading thread sees the change.
	 */
	protected volatile boolean mIsStop = false;

	private FileOutputStream mFos = null;

	protected static final int READ_SIZE = 10 * 1024;
	
	private static final int DEFAULT_RETRY_TIMES = 0;
	
	protected int mMaxRetryTimes = DEFAULT_RETRY_TIMES;
	
	/**
	 * Counts retries across all recursive startDownload calls and is never reset, so
	 * mMaxRetryTimes bounds the total for this object.
	 */
	private int mRetryedTime;
	
	/**
	 * Absolute byte position sent in the Range header; onReceiveResponse resets it to 0 when the
	 * server answers 200.
	 */
	protected long mFileOffset;
	
	/**
	 * Number of already-saved tail bytes that are requested again, so the response starts that
	 * many bytes before the true end of the saved data; these bytes are skipped or compared, never
	 * written twice.
	 */
	private int mSkipBytes = 0;
	
	private static final int DEFAULT_SKIP_BYTES = 2048;
	
	protected INetworkControll mNetworkControll;
	
	/**
	 * Selects append mode for the output file in downloadFile.
	 */
	protected boolean mIsRange;

	public HttpDownloadThread(String downloadUrl, String savePath, int maxRetryTimes) {
		super(downloadUrl, savePath);
		mMaxRetryTimes = maxRetryTimes;
		Log.i(TAG, "HttpDownloadThread create: " + this + ", downloadUrl: "
				+ downloadUrl + ", savePath: " + savePath + ", maxRetryTimes: " + maxRetryTimes);
		
	}

	/**
	 * Exceptions are only logged here, so a failed setup leaves mHttpConn null or only partly
	 * configured, and startDownload then reports error 6.
	 */
	private void initConnection() {
		try {
			Log.e(TAG, "initConnection this: " + this + ", download url: "
					+ mDownloadUrl);
			URL url = new URL(mDownloadUrl);
			mHttpConn = (HttpURLConnection) url.openConnection();
			if (null != mHttpConn) {
				// 输入输出设置
				mHttpConn.setRequestMethod("GET");
				mHttpConn.setDoInput(true);
				mHttpConn.setConnectTimeout(CONNECT_TIME_OUT);
				mHttpConn.setReadTimeout(READ_TIME_OUT);
				// This is a static setting, so it applies to every HttpURLConnection created
				// afterwards in the process, not just this one.
				HttpURLConnection.setFollowRedirects(true);
				if(mHeader != null){
					Iterator iter = mHeader.entrySet().iterator();
					while(iter.hasNext()){
					    Map.Entry entry = (Map.Entry)iter.next();
					    Log.e(TAG, entry.getKey()+": " + entry.getValue());
					    mHttpConn.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
					}
				}
				
				// 设置headers
				if (mRangeInfo.isSupportRange()) {
				    mIsRange = true;
				    // Computing the offset also sets mSkipBytes as a side effect, and downloadFile
				    // and onReceiveResponse later rely on that value.
				    mFileOffset = getDownloadedPosition();
				    
				    String rangeInfo = mRangeInfo.getRangeInfo(mFileOffset);
				    // An empty string, returned for a negative offset, means no Range header is
				    // sent and the server is expected to send the whole file.
				    if (!TextUtils.isEmpty(rangeInfo)) {
				        
	                    mHttpConn.setRequestProperty("Range", rangeInfo);
	                    
	                    Log.d(TAG, "Range: " + rangeInfo);
                    }
				}
				Log.e(TAG, "setStartDownloadPostion this: " + this + ", mIsRange: " + mIsRange + ", mFileOffset: " + mFileOffset + ", mFileStart: " + mRangeInfo.getRangeFrom());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "initConnection() Exception : " + e.getMessage());
		}
	}

	public void setNetworkControll(INetworkControll controll) {
		mNetworkControll = controll;
	}
	
	public void setDownloadRequestHeader(HashMap<String, String> header){
		mHeader = header;
	}
	
	protected HashMap<String, String> getDownloadRequestHeader(){
		return mHeader;
	}

	/**
	 * Runs one attempt. A 200 or 206 response with a non-text type is written to disk and ends
	 * with -1. A small text body holding a refresh meta tag switches mDownloadUrl and ends with
	 * 12. A 502, a missing header map, or any other code except 301/302 ends with 2. Exceptions
	 * are mapped by changeError.
	 */
	@Override
	protected void startDownload() {
		Log.i(TAG, "startDownload this: " + this + ", mIsStop: " + mIsStop);
		
		initConnection();

		if (null == mHttpConn || mSavePath == null) {
			mErrorCode = 6;
			onDownloadError();
			return;
		}

		InputStream is = null;
		try {
			mHttpConn.connect();
			
			int responseCode = mHttpConn.getResponseCode();
			
			Log.i(TAG, "startDownload() this: " + this + ", responseCode: " + responseCode);
			
			// print headers of return
			Map<String, List<String>> headerMap = mHttpConn.getHeaderFields();
			if (headerMap != null) {
				Log.e(TAG, "startDownload() Return header: "
						+ headerMap.toString());
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
					is = mHttpConn.getInputStream();

					// Stays false on the text branch when no redirect is found, so such a response
					// is reported as error 6 instead of being saved as the file.
					boolean downloadStatus = false;

					String typeInfo = mHttpConn.getContentType();
					Log.i(TAG, "startDownload() typeInfo: " + typeInfo);
					if (typeInfo != null && typeInfo.contains("text")) {

						if (mHttpConn.getContentLength() < 5 * 1024) {
							// 再试一次
							String url = getRedirectUrl(is);
							is.close();
							Log.i(TAG, "startDownload getRedirectUrl() this: " + this + ", url: " + url);
							if (!TextUtils.isEmpty(url)) {
								if (mHttpConn != null) {
									mHttpConn.disconnect();
								}
								// The return still runs the finally block, which sees code 12 and
								// retries with the new URL through retryAgain, so the retry
								// counter applies to redirects too.
								mDownloadUrl = url;
								mErrorCode = 12;
								return;
							}
						}
					} else {
						Log.i(TAG, "startDownload() next onReceiveResponse: ");
						onReceiveResponse(mHttpConn, is);
						if (!mIsStop) {
							downloadStatus = downloadFile(is);
						}
					}

					if (!downloadStatus) {
						mErrorCode = 6;
					} else {
						mErrorCode = -1;
					}

				} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
					// 网络故障
					mErrorCode = 2;
				} else if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
						&& responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
					// 301/302 keep the previous error code
					mErrorCode = 2;
				}
			} else {
				// 网络故障
				mErrorCode = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "startDownload Exception mIsStop: " + mIsStop
					+ ", e.getMessage(): " + e.getMessage());

			// After a stop, the exception usually comes from the closed connection, so mErrorCode
			// is left unchanged and no error is derived from it.
			if (!mIsStop) {
				String error = e.getClass().toString()
						+ ":" + e.getMessage() + "  ";
				mErrorCode = changeError(error);
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "this: " + this + ", startDownload over need retry??? mIsStop: " + mIsStop + ", mErrorCode: " + mErrorCode);
			if (!mIsStop) {
				if (mErrorCode == -1) {
					onDownloadSuccess();
				} else {
					// Because && binds tighter than ||, code 12 always goes to retryAgain, while
					// code 2 retries only when needRetry agrees; every other code becomes 6.
					if (mErrorCode == 12 || mErrorCode == 2 && needRetry()) {
						retryAgain();
					} else {
						mErrorCode = 6;
						onDownloadError();
					}
				}
			} else {
				Log.e(TAG, "user stop downlaodFile, mIsStop: " + mIsStop);
			}
		}
	}
	
	/**
	 * With no controller set, network errors are never retried.
	 */
	private boolean needRetry() {
	    if (null != mNetworkControll && mNetworkControll.canDownload()) {
	        return true;
        }
	    
        return false;
    }

    /**
     * Recurses into startDownload on the same thread after a one-second pause; that inner call's
     * finally block reports the final outcome, so the outer call just returns. For example, with
     * mMaxRetryTimes 2, the third failure reports error 6.
     */
    private void retryAgain() {
        Log.e(TAG, "retryAgain() this: " + this + ", mIsStop: " + mIsStop + ", mRetryedTime: " + mRetryedTime);
        if (mRetryedTime < mMaxRetryTimes) {
            ++mRetryedTime;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            if (!mIsStop) {
                startDownload();
            }
        } else {
            mErrorCode = 6;
            onDownloadError();
        }
    }
	
	/**
	 * Starts from the configured range start, with -1 clamped to 0, and adds the saved file length
	 * minus an overlap. For example, with rangeFrom -1 and a 5000-byte file, skip is 2048 and the
	 * offset is 2952. With a 100-byte file, skip is 99 and the offset is 1.
	 */
	long getDownloadedPosition() {
	    long fileOffset = Math.max(0, mRangeInfo.getRangeFrom());
	    File tempFile = new File(mSavePath);
	    if (tempFile != null && tempFile.exists()) {
	        long length = tempFile.length();
	        if (length > 0) {
	            // Small files keep one byte of real progress, so the overlap never covers the
	            // whole file.
	            if (length > DEFAULT_SKIP_BYTES) {
	                mSkipBytes = DEFAULT_SKIP_BYTES;
                } else {
                    mSkipBytes = (int) length - 1;
                }
                
	            length -= mSkipBytes;
            }
	        fileOffset += length;
	        Log.i(TAG, "getDownloadedPosition length: " + length);
        }
	    
	    Log.i(TAG, "getDownloadedPosition mFileStart: " + mRangeInfo.getRangeFrom() + ", fileOffset: " + fileOffset);
	    
	    return fileOffset;
	}
	
	@Override
	protected void onSizeChanged(long downFileSize) {
		if (!mIsStop) {
			super.onSizeChanged(downFileSize);
		}
	}

	/**
	 * Turns the response headers into a ResponseInfo. contentLength becomes the count of new
	 * bytes, and totalSize becomes the full file size. Example: offset 2952, skip 2048, body 3000
	 * gives totalSize 5952 and 952 new bytes.
	 */
	protected void onReceiveResponse(HttpURLConnection conntion, InputStream is) {
		try {
		    
		    Log.e(TAG, "onReceiveResponse thread: " + this + ", Return header: "
                    + conntion.getHeaderFields().toString());
		    
			int responseCode = conntion.getResponseCode();
			Log.e(TAG, "responseCode: " + responseCode + ", mDownloadUrl: "
					+ mDownloadUrl);
			
            long contentLength = conntion.getContentLength();

            String contentType = conntion.getContentType();
            Log.e(TAG, "content type: " + contentType + ", fileLength: "
                    + contentLength);
			
			// A 200 means the server ignored the Range header and sends the file from byte 0, so
			// there is nothing to skip.
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    mFileOffset = 0;
			    mSkipBytes = 0;
            }
			
			long totalSize = 0;
			
			// When the body is no longer than the overlap, for example an unknown length of -1,
			// both sizes stay 0.
			if (contentLength - mSkipBytes <= 0) {
                contentLength = 0;
            } else {
                totalSize = mFileOffset + contentLength;
                contentLength -= mSkipBytes;
            }
			
			Log.i(TAG, "onLengthReturned mFileOffset: " + mFileOffset + ", contentLength: " + contentLength + ", totalSize: " + totalSize + ", mRangeInfo.getRangeEnd(): " + mRangeInfo.getRangeEnd());
			
			// The computed total is kept only when it matches the end of the configured range.
			// Otherwise the value after "/" in Content-Range is used, for example 5952 from "bytes
			// 2952-5951/5952".
			if (!(mRangeInfo.isSupportRange() && mRangeInfo.getRangeEnd() > 0 && (mRangeInfo.getRangeEnd() + 1) == totalSize)) {
                String contentRange = conntion.getHeaderField("Content-Range");
                if (contentRange != null) {
                    String[] strs = contentRange.split("/");
                    if (strs != null && strs.length > 1) {
                        totalSize = Long.parseLong(strs[1]);
                    }
                }
            }
			
			Log.i(TAG, "mRangeInfo.getFileSize(): " + mRangeInfo.getFileSize() + ", totalSize: " + totalSize + ", mSkipBytes: " + mSkipBytes);
			
			// A mismatch between the expected size and the server's total triggers a content check
			// on the overlap bytes; if it matches, the expected size wins.
			if (mSkipBytes > 0 && mRangeInfo.getFileSize() > 0 && mRangeInfo.getFileSize() != totalSize) {
                boolean equals = checkFile(totalSize, is);
                if (equals) {
                    totalSize = mRangeInfo.getFileSize();
                }

            }
			
			ResponseInfo info = new ResponseInfo(contentLength, totalSize, responseCode == HttpURLConnection.HTTP_PARTIAL);
			onLengthReturned(info);
			
			// For a full response, the old partial file is deleted before downloadFile writes the
			// new copy.
			if (!info.isPartial()) {
                File file = new File(mSavePath);
                if (file.exists()) {
                    file.delete();
                    Log.e(TAG, "responseCode is 200, delete temp file : " + file.getAbsolutePath() + ", skip: " + mSkipBytes);
                }
            }
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,
					"onReceiveResponse() Exception : "
							+ e.getMessage());
		}

	}

	/**
	 * Reads the whole body into memory and searches it for meta tags; only an http-equiv of
	 * "refresh" whose content contains ";url=" produces a result. It returns null when nothing
	 * matches or reading fails.
	 */
	private String getRedirectUrl(InputStream is) {
		String url = null;
		try {
			if (is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int b = -1;
				while ((b = is.read()) != -1) {
					baos.write(b);
				}
				Pattern pattern = Pattern
						.compile("(<meta.+?http-equiv=\"(.+?)\".+?content=\"(.+?)\">)");
				Matcher matcher = pattern
						.matcher(new String(baos.toByteArray()));
				while (matcher.find()) {
					String equiv = matcher.group(2);
					if (equiv != null && equiv.equalsIgnoreCase("refresh")) {
						String content = matcher.group(3);
						if (content != null) {
							int index = content.indexOf(";url=");
							if (index >= 0) {
								url = content.substring(";url=".length() + 1);
								Log.e(TAG, "getRedirectUrl() url : " + url);
								return url;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}
		return url;
	}

	/**
	 * Returns true only if the stream reached its end without a stop. Both the file stream and the
	 * connection are closed on every path, including exceptions, which propagate to startDownload.
	 */
	protected boolean downloadFile(InputStream is) throws Exception {
	    int downFileSize = 0;
	    boolean ret = false;
	    
	    Log.i(TAG, "downloadFile() skip: " + mSkipBytes + ", mIsRange: " + mIsRange);
	    
        try {
		    // In append mode the new bytes follow the saved ones. Without a range, the file is
		    // truncated.
		    mFos = new FileOutputStream(mSavePath, mIsRange);

		    if (mSkipBytes > 0) {
		        //这里skip返回的skip的长度的多少实际是不确定的，因此使用改良方法
                skipFully(is, mSkipBytes);
                // Reset so that a later retry recomputes the overlap in getDownloadedPosition.
                mSkipBytes = 0;
            }

			byte[] buf = new byte[READ_SIZE];
			do {
				// Stop is checked before each read and again after it, so a stop that arrives
				// during a blocking read writes nothing more.
				if (mIsStop) {
					break;
				}

				downFileSize = is.read(buf);
				if (downFileSize != -1) {
					if (mIsStop) {
						break;
					}

					mFos.write(buf, 0, downFileSize);
					// Each chunk size, up to READ_SIZE bytes, is reported as it is written, and
					// the override above drops these reports once stopped.
					onSizeChanged(downFileSize);
				} else {
					break;
				}
			} while (true);

			Log.i(TAG,
					"thread: thread " + this + ", mIsStop: " + mIsStop + ", downFileSize: " + downFileSize);

			if (mFos != null) {
				mFos.flush();
			}

			if (!mIsStop) {
			    ret = true;
            }
            
		} finally {
			try {
			    if (mFos != null) {
			        mFos.close();
			    }
			    if (mHttpConn != null) {
			        mHttpConn.disconnect();
			    }
			} catch (IOException e) {
				Log.e(TAG, "download thread close output error!");
			}
		}
        
		return ret;
	}
	
	/**
	 * @param howMany 要跳过的byte数量
	 */
	private InputStream skipFully(InputStream in, long howMany) throws Exception {
	    // Loops until all the requested bytes are consumed or the stream ends early; a short
	    // stream just stops the loop, with no error.
	    long remainning = howMany;
	    long len = 0;
	    
	    while (remainning > 0) {
            len = in.skip(remainning);
            // A result of 0 is ambiguous, so a single read decides: -1 ends the skip, and
            // otherwise that byte counts as skipped.
            if (len <= 0) {
                // skip may return 0 before the end; read one byte to detect end of stream
                if (in.read() == -1) {
                    break;
                }
                len = 1;
            }
            remainning -= len;
            Log.d(TAG, "skipFully len: " + len + ", remainning: " + remainning + ", howMany: " + howMany);
        }
	    
	    return in;
	}

	/**
	 * Sets the stop flag first so the read loop and startDownload's finally stop writing and
	 * reporting. On API levels above 18, the file is closed on the calling thread and disconnect
	 * runs on a new thread, so the caller returns without waiting for it. On older levels,
	 * disconnect runs inline and its duration is logged.
	 */
	@Override
	public void stopDownload() {
		mIsStop = true;
		Log.e(TAG, "this: " + this + ", stopDownload mIsStop: " + mIsStop
				+ ", thead: " + this + ",mHttpConn: " + mHttpConn);
		if (Build.VERSION.SDK_INT > 18) {
            try {
                if (mFos != null) {
                    mFos.flush();
                    mFos.close();
                    mFos = null;
                }
            } catch (IOException e1) {
                Log.e(TAG, "file os close fail");
                e1.printStackTrace();
            }
        
		    Thread t = new Thread(new Runnable() {
    
                @Override
                public void run() {
                    try {
                        if (mHttpConn != null) {
                            
                            mHttpConn.disconnect();
                            mHttpConn = null;
                        }
                    } catch(Exception e) {
                        mHttpConn = null;
                    }
                }
		    });
		    t.start();
                
		} else {
    		try {
    			if (null != mHttpConn) {
    			    long start = System.currentTimeMillis();
    			    
    				mHttpConn.disconnect();
    				
    				long end = System.currentTimeMillis();
    				
    				mHttpConn = null;
    				Log.i(TAG, "thread: downloadStop, time use: " + (end - start) + ", thread: " + this);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			Log.e(TAG,
    					"stopDownload() Exception : " + e.getMessage());
    		}
		}
	}

	/**
	 * Substrings matched against the text "exception class:message" built in startDownload.
	 */
	class ErrorType {

		// 网络未连接异常
		private static final String ENET = "java.net";

		// No space left on device
		private static final String ENOSPC = "ENOSPC";

		// 磁盘空间不可用
		private static final String ENOENT = "ENOENT";
		
		// Network is unreachable
	    private static final String ENETUNREACH = "ENETUNREACH";
		
		private static final String EUNEXPECTED_END_OF_STREAM = "unexpected end of stream";

	}

	// 处理错误类型
	private int changeError(String errorCode) {
		// Maps exception text to an error code. For example, "class
		// java.net.SocketTimeoutException:timeout" gives 2, which can be retried. Text containing
		// ENETUNREACH falls to the next checks, ENOSPC gives 5, ENOENT gives 4, and anything else
		// gives 6.
		int code = 6;
		// 需要重新添加断点的类型 目前只有网络和未知异常需要后续添加
		if ((errorCode.contains(HttpDownloadThread.ErrorType.ENET) || errorCode
				.contains(HttpDownloadThread.ErrorType.EUNEXPECTED_END_OF_STREAM))
                && !errorCode.contains(HttpDownloadThread.ErrorType.ENETUNREACH)) {
			code = 2;
		} else if (errorCode.contains(HttpDownloadThread.ErrorType.ENOSPC)) {
			code = 5;
		} else if (errorCode.contains(HttpDownloadThread.ErrorType.ENOENT)) {
			code = 4;
		} else {
			code = 6;
		}
		return code;
	}
	
	/**
	 * Requested range settings, where -1 for from or end means unset, plus the expected file size,
	 * with 0 meaning unknown.
	 */
	public static class HttpRangeInfo {
	    private boolean mSupportRange = false;
	    private long mRangeFrom = -1;
	    private long mRangeEnd = -1;
	    private long mFileSize = 0;
	    
	    public boolean isSupportRange() {
	        return mSupportRange;
	    }
	    
	    public void setSupportRange(boolean supportRange) {
	        mSupportRange = supportRange;
	    }
	    
	    public void setRangeFrom(long from) {
	        mRangeFrom = from;
	    }
	    
	    public void setRangeEnd(long rangeEnd) {
	        mRangeEnd = rangeEnd;
	    }
	    
	    public long getRangeFrom() {
	        return mRangeFrom;
	    }
	    
	    public long getRangeEnd() {
	        return mRangeEnd;
	    }
	    
	    public void setFileSize(long fileSize) {
	        mFileSize = fileSize;
	    }
	    
	    public long getFileSize() {
	        return mFileSize;
	    }
	    
	    @Override
	    public String toString() {
	        String sProperty = "";
	        if (mRangeFrom > -1) {
	            sProperty = "bytes=" + mRangeFrom + "-";
	            if (mRangeEnd > -1) {
	                sProperty += mRangeEnd;
                }
            }
	        return "mSupportRange: " + mSupportRange + ", mRangeFrom: " + mRangeFrom + ", mRangeEnd: " + mRangeEnd;
	    }
	    
	    /**
	     * Builds the Range header value. For example, 2952 with end -1 gives "bytes=2952-", end
	     * 9999 gives "bytes=2952-9999", and a negative start gives "".
	     */
	    public String getRangeInfo(long rangeFrom) {
	        String sProperty = "";
            if (rangeFrom > -1) {
                sProperty = "bytes=" + rangeFrom + "-";
                if (mRangeEnd > -1) {
                    sProperty += mRangeEnd;
                }
            }
            
            return sProperty;
	    }
	}
	
	/**
	 * Runs only when the two sizes differ by less than 100 bytes. It reads the overlap bytes from
	 * the response and the same number of bytes from the saved file at mFileOffset, and compares
	 * their MD5 digests.
	 */
	private boolean checkFile(long totalSize, InputStream is) throws IOException {
        boolean equals = false;

        if (Math.abs(mRangeInfo.getFileSize() - totalSize) < 100) {
            byte[] buffer = new byte[mSkipBytes];
            int readTotal = 0;
            int readLen;
            while (readTotal < buffer.length
                    && (readLen = is.read(buffer, readTotal, buffer.length - readTotal)) != -1) {
                readTotal += readLen;
            }
            byte[] buffer2 = readFileFrom(mSavePath, mFileOffset, mSkipBytes);
            String md51 = MD5Utils.encode(buffer); 
            String md52 = MD5Utils.encode(buffer2);
            Log.e(TAG, "checkFile md51: " + md51 + ", md52: " + md52);
            
            //确定是同一个文件，直接使用FileSize的长度即可 
            if (md51.equals(md52)) {
                equals = true;
            }
            // The overlap bytes have already been taken from the stream here, so clearing the
            // count stops downloadFile from skipping a second time, whatever the check found.
            mSkipBytes = 0;
        }
        
        return equals;
    }

    /**
     * Returns the bytes read from the given position, or null if the file cannot be opened or
     * read.
     */
    private byte[] readFileFrom(String filePath, long start, int length) {
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(new File(filePath), "r");
            randomFile.seek(start);
            byte[] bytes = new byte[length];
            randomFile.read(bytes);
            
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(randomFile != null){
                    randomFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }

}
