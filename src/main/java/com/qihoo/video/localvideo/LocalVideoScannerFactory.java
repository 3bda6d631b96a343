/*
 * Picks and builds the scanner type for the requested mode, then attaches the listener before
 * returning it.
 */
package com.qihoo.video.localvideo;

import android.content.Context;

/**
 * 视频扫描器工厂
 * 
 */
public class LocalVideoScannerFactory {

    // 文件遍历搜索模式
    public static final int FILE_SEARCH = 10000;

    // 媒体库模式
    public static final int QUERY_MEDIA = 10001;

    /**
     * 创建视频扫描器LocalVideoScanner
     * 
     * @param context
     *            上下文
     * @param listener
     *            监听器
     * @param mode
     *            扫描模式
     * @return LocalVideoScanner
     */
    public static LocalVideoScanner createVideoScanner(Context context, LocalVideoScanner.ScannerListener listener,
            int mode) {
        LocalVideoScanner scanner = null;
        // Only FILE_SEARCH selects the file walk; QUERY_MEDIA and any other value give the
        // media-library scanner.
        if (mode == FILE_SEARCH) {
            scanner = new LocalVideoFileScanner(context);
        } else {
            scanner = new LocalVideoMediaScanner(context);
        }
        // The listener is set here, so the scanner's first callbacks already reach it.
        scanner.setListener(listener);
        return scanner;
    }

}
