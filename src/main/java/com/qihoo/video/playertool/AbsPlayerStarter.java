/*
 * Base for starting playback of an info object of type T. Subclasses implement startPlayer using
 * the info, context and request factory passed to the constructor. The static findLocalVideo looks
 * up a downloaded record through CommonProvider and returns it only when the download finished and
 * its file is still on disk.
 */
package com.qihoo.video.playertool;

import android.content.Context;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.player.VideoType;

import java.io.File;

/**
 * 播放器启动辅助类
 */
public abstract class AbsPlayerStarter<T> {
	
	protected Context mContext = null;
	protected T mInfo = null;
	protected IRequestFactory mRequestFactory = null;
	
	public AbsPlayerStarter(T info, Context context, IRequestFactory requestFactory) {
		mInfo = info;
		mContext = context;
		mRequestFactory = requestFactory;
	}

	/**
	 * 开始播放
	 */
	public abstract void startPlayer();
	
	/*
	 * 查找本地
	 */
	protected static DownloadInfo findLocalVideo(String id, byte catalog, int root_index, String root_refurl) {
		DownloadInfo info = null;
		// The lookup key depends on catalog: serials and cartoons use the episode index, movies
		// always use 0, and shows use the referrer URL with null turned into "". Any other catalog
		// leaves info null.
		switch(catalog){
		case VideoType.CATALOG_CATOON:
		case VideoType.CATALOG_SERIAL:
			info = CommonProvider.getInstance().getDownloadedInfo(id, catalog, root_index);
			break;
		case VideoType.CATALOG_MOVIE:
			info = CommonProvider.getInstance().getDownloadedInfo(id, catalog, 0);
			break;
		case VideoType.CATALOG_SHOW:
			info = CommonProvider.getInstance().getDownloadedInfo(id, catalog, root_refurl == null?"":root_refurl);
			break;
		}

		// A finished record whose file was deleted returns null, so callers can fall back to
		// online playback.
		if(info != null
				&& info.getStatus() == DownloadStatus.STATUS_FINISHED
				&& info.getLocalFile() != null
				&& new File(info.getLocalFile()).exists()){
			return info;
		}
			
		return null;
	}
}
