/*
 * Media player that makes sure the native player library is present before preparing. prepareAsync
 * asks SoDownloadManager whether the library must be downloaded. If so, it starts a download and
 * prepares in the success callback; if not, it loads the library and prepares at once. Failures go
 * to mOnErrorListener with what=4 when the download or the load after it fails, and what=5 when
 * the library is still not loaded. reset, release and the static helpers only reach the native
 * code once the library is loaded, and release also unregisters the download listener.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.so.SoDownloadManager;
import com.qihoo.qplayer.bean.VideoInfo;
import com.qihoo.video.utils.LoadLibraryUtils;

public class SoMediaPlayer extends QihooMediaPlayer {

    private static final String TAG = "SoMediaPlayer";

    protected Context mContext;

    public SoMediaPlayer(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.e(TAG, "prepareAsyn");

        if (SoDownloadManager.getInstance().needDownloadSo(mContext)) {
            Log.e(TAG, "needDownloadSo: true");

            downloadSo(mContext);
        } else {
            Log.e(TAG, "needDownloadSo: false");
            loadLib();
        }
    }
    
    private void loadLib() throws IllegalStateException {
        
        // Forces QUtils' static initializer to run, which tries the library load, so that the
        // isLibraryLoaded check after it sees the result.
        QUtils.init();
        if (LoadLibraryUtils.isLibraryLoaded()) {
            try {
                // An exception from the parent's prepareAsync is only printed, so no error
                // callback is sent from here.
                super.prepareAsync();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            mOnErrorListener.onError(SoMediaPlayer.this, 5, 0);
        }
    }

    /**
     * On success it loads the library and prepares. If that throws, it sets the Error state and
     * reports what=4, the same report as a failed download.
     */
    private SoDownloadManager.IDowloadSoListener mDowloadSoListener = new SoDownloadManager.IDowloadSoListener() {

        @Override
        public void onDownloadSucess(AbsDownloadTask task) {
            try {
                loadLib();
            } catch (Exception ex) {
                ex.printStackTrace();
                mStates = States.Error;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(SoMediaPlayer.this, 4, 0);
                }
            }
        }

        @Override
        public void onDownloadSizeChanged(AbsDownloadTask task) {
        }

        @Override
        public void onDownloadFailed(AbsDownloadTask task) {
            mStates = States.Error;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(SoMediaPlayer.this, 4, 0);
            }
        }

    };

    private void downloadSo(Context context) {
        // The listener is added before the download starts, so it is in place when the download
        // finishes.
        SoDownloadManager.getInstance().addListener(mDowloadSoListener);
        SoDownloadManager.getInstance().downloadSo(context);
    }

    @Override
    public void reset() throws IllegalStateException {
        // Without the library, reset does nothing but print a stack trace; no exception reaches
        // the caller.
        if (LoadLibraryUtils.isLibraryLoaded()) {
            super.reset();
        } else {
            new IllegalStateException("library for player not loaded")
                    .printStackTrace();
        }
    }

    @Override
    public void release() throws IllegalStateException {
        // Unregistering first means a download that finishes after release no longer calls loadLib
        // on this player.
        SoDownloadManager.getInstance().removeListener(mDowloadSoListener);

        if (LoadLibraryUtils.isLibraryLoaded()) {
            super.release();
        } else {
            new IllegalStateException("library for player not loaded")
                    .printStackTrace();
        }
    }

    /**
     * Returns null until the native library is loaded.
     */
    public static VideoInfo getVideoDetailInfo(String realUrl){
        if (LoadLibraryUtils.isLibraryLoaded()) {
            return getVideoInfo(realUrl);
        }
        return null;
    }

    /**
     * Returns an empty string, not null, until the native library is loaded.
     */
    public static String getHlsUrl(String baseUrl, String lib){
        if (LoadLibraryUtils.isLibraryLoaded()) {
            return getHLSUrl(baseUrl, lib);
        }
        return "";
    }
}
