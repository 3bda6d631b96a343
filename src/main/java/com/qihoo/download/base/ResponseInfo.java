/*
 * Holds the size figures of one download response. Content length and total size are fixed when
 * the object is built. The partial flag and the downloaded byte count can be changed only by
 * classes in this package, because their setters are package-private. No member uses the type
 * parameter.
 */
package com.qihoo.download.base;

public class ResponseInfo<T> {
	private long mContentLength;
	private long mTotalSize;
	private boolean mIsPartial;
	private long mDownloadedSize;
	
	public ResponseInfo(long contentLength, long totalSize, boolean isPartial){
		mContentLength = contentLength;
		mTotalSize = totalSize;
		mIsPartial = isPartial;
	}
	
	public long getContetLength(){
		return mContentLength;
	}
	public long getTotalSize(){
		return mTotalSize;
	}
	public boolean isPartial(){
		return mIsPartial;
	}
	void setIsPartial(boolean isPartial){
		mIsPartial = isPartial;
	}
	
	public long getDownloadedSize(){
		return mDownloadedSize;
	}
	void setDownloadedSize(long downloadSize){
		mDownloadedSize = downloadSize;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" mContentLength: ").append(mContentLength)
	      .append(", mTotalSize: ").append(mTotalSize)
	      .append(", mIsPartial: ").append(mIsPartial);
		return sb.toString();
	}
}
