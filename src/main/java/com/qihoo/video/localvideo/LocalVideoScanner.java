/*
 * Base class for the video scanners, holding the context, the result list and the listener.
 * Subclasses fill mList during startScan and call scanStart and scanFinish around the work.
 * scanFinish both notifies the listener and saves the list, so each finished scan replaces the
 * stored data. query returns the stored list without scanning.
 */
package com.qihoo.video.localvideo;

import android.content.Context;

import com.qihoo.video.database.LocalVideoManager;
import com.qihoo.video.model.LocalVideoMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有视频扫描器基类
 * 
 */
public abstract class LocalVideoScanner {

    protected Context mContext = null;

    /**
     * Shared with the subclasses, which may clear it, add to it or replace it.
     */
    protected List<LocalVideoMode> mList = new ArrayList<LocalVideoMode>();

    protected ScannerListener listener = null;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public LocalVideoScanner(Context context) {
        mContext = context;
    }

    public void setListener(ScannerListener listener) {
        this.listener = listener;
    }

    // 需要子类实现
    public abstract void startScan();

    // 从本地数据库中获取数据
    protected void readDB() {
        // Replaces mList with the stored list, throwing away any results from a scan not yet
        // saved.
        mList = LocalVideoManager.getInstance().getData();
    }

    // 扫描结束后处理
    protected void scanFinish() {
        if (listener != null) {
            // The listener gets the mList object itself, not a copy.
            listener.onFinishScan(mList);
        }

        // 更新DB，保存本地的视频文件信息
        LocalVideoManager.getInstance().saveData(mList);
    }

    // 开始扫描后处理
    protected void scanStart() {
        if (listener != null) {
            listener.onStartScan();
        }
    }

    // 直接查询接口
    public List<LocalVideoMode> query() {
        readDB();
        return mList;
    }

    public interface ScannerListener {
        // 开始扫描
        public void onStartScan();

        // 查找到一个本地视频（或文件）
        public void onFindFile(LocalVideoMode video);

        // 查找文件完成
        public void onFinishScan(List<LocalVideoMode> list);
    }

}
