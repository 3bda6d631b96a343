/*
 * Answers network questions for download tasks, using the application context captured in the
 * constructor. isNetworkAvailable reports plain connectivity. canDownload also refuses when the
 * connection is 3G, unless setAllow3GDownload has enabled it.
 */
package com.qihoo.download.impl;

import android.content.Context;

import com.qihoo.download.base.INetworkControll;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.NetWorkState;

public class DownloadNetworkControll implements INetworkControll{
	
	private Context mContext;
	
	public DownloadNetworkControll(){
		mContext = QihuVideoApplication.getContext();
	}
	
	/**
	 * A Java boolean field starts as false, so a new instance rejects 3G until this flag is set.
	 */
	private boolean mAllow3GDownload;//是否允许3g 下载标志

	public void setAllow3GDownload(boolean is3GDownloadEnable){
    	mAllow3GDownload = is3GDownloadEnable;
    }

	@Override
	public boolean isNetworkAvailable() {
		if(mContext != null){
			return NetWorkState.isNetworkAvailable(mContext);
		}
		return false;
	}

	@Override
	public boolean canDownload() {
		// Example: with the network up, 3G active and the flag false, this returns false; with the
		// flag true, it returns true.
		if(NetWorkState.isNetworkAvailable(mContext)){
            if(!mAllow3GDownload && NetWorkState.is3G(mContext)){
                return false;
            }
        }else{
            return false;
        }
		
		return true;
	}
}
