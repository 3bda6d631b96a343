/*
 * Gets the list of local videos from the platform media store instead of walking the file system.
 * startScan registers a receiver for media-scanner start and finish broadcasts and then asks for a
 * rescan. When the finish broadcast arrives, the store is queried and the shared list is passed to
 * scanFinish. If the platform refuses the rescan broadcast, the store is queried at once, in the
 * same start and finish order.
 */
package com.qihoo.video.localvideo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qihoo.video.model.LocalVideoMode;

import java.util.List;

/**
 * 从媒体库查询本地视频
 * 
 */
public class LocalVideoMediaScanner extends LocalVideoScanner {

    /**
     * Set by initReceiver; OnFinished unregisters whichever receiver was registered last.
     */
    private BroadcastReceiver receiver = null;

    public LocalVideoMediaScanner(Context context) {
        super(context);
    }

    // 初始化广播
    private void initReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The scan callbacks run only while a listener is set, so without one the
                // broadcasts are ignored.
                if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                    if (listener != null) {
                        scanStart();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    if (listener != null) {

                        // queryMediaLib clears and refills mList and returns it, so this normally
                        // assigns the same list back to mList.
                        mList = queryMediaLib();
                        scanFinish();
                    }
                }
            }
        };

        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filters.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mContext.registerReceiver(receiver, filters);
    }

    // 需要删除接收器
    public void OnFinished() {
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void startScan() {
        // The receiver is registered before the broadcast is sent, so the scanner's start and
        // finish events are not missed.
        initReceiver();
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        try {
            mContext.sendBroadcast(intent);
        } catch (SecurityException e) {
            // This broadcast is protected on newer platforms; read the media library directly.
            if (listener != null) {
                scanStart();
                // In this path the listener gets start and finish directly, with no broadcast in
                // between.
                mList = queryMediaLib();
                scanFinish();
            }
        }
    }

    // 查询媒体库
    public List<LocalVideoMode> queryMediaLib() {
        ContentResolver resolver = mContext.getContentResolver();
        // Without a resolver the previous mList is left unchanged, but the caller receives null.
        if (resolver == null) {
            return null;
        }
        mList.clear();
        // Rows are sorted by title, so the list order is by title, not by path.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
        while ((cursor != null) && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            String _data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

            // SIZE is stored as videoLength, the same byte count the file scanner uses.
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            LocalVideoMode item = new LocalVideoMode();
            item.mediaId = id;
            item.title = title;
            item.url = _data;
            item.videoLength = size;

            mList.add(item);
        }
        if (cursor != null) {
            cursor.close();
        }

        return mList;
    }

}
