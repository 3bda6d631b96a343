/*
 * Background thread that downloads an upgrade package into the upgrade folder, shows progress in a
 * custom notification and then opens the system installer. run sends MSG_DOWNING to the caller's
 * Handler at the start, and from its finally block sends one final code: MSG_FINISH, or
 * MSG_FAILURE on error or when there is no folder. A file already present under the target name is
 * installed without downloading. Otherwise the folder is emptied first, and downloadFile streams
 * into a .tmp file that is renamed when complete.
 */
package com.qihoo.video.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class FileDownloadThread extends Thread {
    private Context mContext;
    private Handler mHandler;
    private String mDownloadUrl;
    private String mFileName;

    /**
     * Only its what field is used, to carry the final code; the finally block sends a new message
     * from obtainMessage with that code.
     */
    private Message msg;
    
    /**
     * Values sent as Message.what to the Handler given to the constructor.
     */
    public static final int MSG_UNDOWN = 0;
    public static final int MSG_DOWNING = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_FAILURE = 3;

    // 下载通知
    private NotificationManager mNotifManager;
    private Notification mDownNotification;
    private RemoteViews mContentView;
    private PendingIntent mDownPendingIntent;

    /**
     * 构造函数
     * 
     * @param context
     * @param handler
     */
    public FileDownloadThread(Context context, Handler handler, String downloadUrl, String fileName) {
        mContext = context;
        mHandler = handler;
        mDownloadUrl = downloadUrl;
        mFileName = fileName;
        mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        msg = new Message();
        AppFolderManager.getInstance().getUpgradeAppFolder();
    }

    /**
     * 开始安装
     * 
     * @param pkgFilePath
     */
    public void startInstall(File pkgFilePath) {
        if (pkgFilePath == null || !pkgFilePath.exists()) {
        	 //显示对话框
            new AlertDialog
                    .Builder(QihuVideoApplication.getContext())
                    .setMessage(R.string.alert_update_error)
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
        } else {
            // Opens the package with ACTION_VIEW and the package-archive MIME type. NEW_TASK is
            // set because mContext is a plain Context and may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(pkgFilePath),"application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    @Override
    public void run() {
        try {
            String upgradeFolder = AppFolderManager.getInstance().getUpgradeAppFolder();
            if (upgradeFolder != null) {
                // 正在下载
                mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNING));
                // 判断是否已经下载过此文件
                File saveFilePath = new File(upgradeFolder, mFileName);
                // Reuse is decided by file name alone; the size and content of the existing file
                // are not checked.
                if (saveFilePath.exists()) {
                    msg.what = MSG_FINISH;
                    startInstall(saveFilePath);
                } else {
                    File downloadFile = new File(upgradeFolder);
                    // Every file in the upgrade folder is deleted before downloading, so only the
                    // new package remains. File.delete does not remove a non-empty subfolder.
                    if (downloadFile.exists()) {
                        for (File file : downloadFile.listFiles()) {
                            file.delete();
                        }
                    }
                    // 显示下载通知
                    mDownNotification = new Notification(
                            android.R.drawable.stat_sys_download,
                            mContext.getString(R.string.downfile_notify_downing),
                    		System.currentTimeMillis());
                    mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
                    mDownNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    // 自定义Notification视图样式
                    if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
                    	 // A non-empty AppInfo.getAppCloneInfo selects the clone layout and icon.
                    	 // The same test later picks the notification id to cancel or post, so
                    	 // these checks must stay in step.
                    	 mContentView = new RemoteViews(mContext.getPackageName(), R.layout.status_download_clone);
                         mContentView.setImageViewResource(R.id.layout_custom, R.drawable.status_download_clone_icon);
                    }else {
                    	 mContentView = new RemoteViews(mContext.getPackageName(), R.layout.status_download);
                         mContentView.setImageViewResource(R.id.layout_custom, R.drawable.status_download_icon);
                    }
                   
                    mDownPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);

                    // 下载文件
                    boolean downSuc = downloadFile(mDownloadUrl, saveFilePath);
                    if (downSuc) {
                        msg.what = MSG_FINISH;
                        startInstall(saveFilePath);

                        // 取消通知
                        if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
                        	mNotifManager.cancel(R.drawable.status_download_clone_icon);
                        }else {
                        	mNotifManager.cancel(R.drawable.status_download_icon);
                        }

                    } else {
                        msg.what = MSG_FAILURE;
                        
                        String errorString = "";
                        //进度条的intent
                        
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
                        // The failure text depends on free space: a value below 1048576 from
                        // SDCardManager reads as card full, and any other value as a general
                        // update failure.
                        if(SDCardManager.getInstance().getSDCardFreeSize() < 1048576){
                        	errorString = mContext.getString(R.string.qihoo_download_sdcard_full);
                        }else{
                        	errorString = mContext.getString(R.string.updateFail);
                        }
                        Notification notification = new Notification(android.R.drawable.stat_sys_download_done, errorString, System.currentTimeMillis());
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.setLatestEventInfo(mContext, errorString, null, contentIntent);
                        
                        // The progress notification, posted under id R.id.layout_custom, is
                        // removed, and the failure notice is posted under the icon resource id
                        // instead.
                        mNotifManager.cancel(R.id.layout_custom);
                        if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
                        	mNotifManager.notify(R.drawable.status_download_clone_icon, notification);
                        }else {
                        	mNotifManager.notify(R.drawable.status_download_icon, notification);
                        }
                    }
                }
            } else {
                // With no upgrade folder, the toast shows the raw external storage state string.
                Toast.makeText(mContext, Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
                msg.what = MSG_FAILURE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = MSG_FAILURE;
        } finally {
            // Sending from finally means the caller always gets a final code, even after an
            // exception.
            mHandler.sendMessage(mHandler.obtainMessage(msg.what));
        }
    }

    /**
     * 下载文件
     * 
     * @param httpUrl
     *            URL地址
     * @param downFile
     *            保存的文件
     * @return 是否下载成功
     */
    public boolean downloadFile(String httpUrl, File downFile) {
        int fileSize = -1; // 文件总大小
        int downFileSize = 0; // 已经下载文件的大小
        boolean result = false;
        int progress = 0; // 当前进度
        int tempProgress = -1; // 存储当前进度
        try {
            // 初始化URL
            URL url = new URL(httpUrl);
            // 初始化连接
            HttpURLConnection conn = null;
            int i = 0;
            // 建立连接
            conn = (HttpURLConnection)url.openConnection();
            if (conn == null) {
                return false;
            }
            // 10 * 60 * 1000 = 600000 ms, which allows ten minutes for any single blocked read.
            conn.setReadTimeout(10 * 60 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            Map<String, List<String>> headerMap = conn.getHeaderFields();
            // A Content-Type containing text/html, in any letter case, rejects the response. Only
            // a non-HTML body with status 200 is saved, so an HTML page returned in place of the
            // package is never installed.
            boolean flag = true;
            if (headerMap == null) {
                flag = false;
            } else {
                List<String> contentType = headerMap.get("Content-Type");
                if (contentType != null) {
                    for (String type : contentType) {
                        if (type != null && type.toLowerCase().contains("text/html")) {
                            flag = false;
                        }
                    }
                }
            }
            if(flag && conn.getResponseCode() == 200) {
                fileSize = conn.getContentLength(); // 文件总大小
                // 连接成功
                    InputStream is = conn.getInputStream();
                    File tmpFile = new File(downFile.getPath() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[1024];
                    while ((i = is.read(buffer)) != -1) {
                        // 计算文件下载进度
                        downFileSize += i;
                        // Integer percent, e.g. 512000 of 2048000 bytes gives 25. The notification
                        // is redrawn only when this value changes, not on every 1024-byte read.
                        progress = (int) (downFileSize * 100.0 / fileSize);
                        fos.write(buffer, 0, i);
                        // 发送下载进度信息
                        synchronized (this) {
                            // 如果下载成功，取消显示通知
                            if (downFileSize == fileSize) {
                                // Once the byte count equals the reported length, the progress
                                // notification is removed.
                                mNotifManager.cancel(R.id.layout_custom);
                                
                            } else if (tempProgress != progress) {
                                // 显示新进度
                                mContentView.setTextViewText(R.id.text, progress + "%");
                                mContentView.setProgressBar(R.id.progressbar, 100, progress, false);
                                mDownNotification.contentView = mContentView;
                                mDownNotification.contentIntent = mDownPendingIntent;
                                mNotifManager.notify(R.id.layout_custom, mDownNotification);
                                tempProgress = progress;
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // Writing to .tmp and then renaming means the target name, which run reuses as
                    // a finished download, only appears for a complete file. The result is the
                    // rename's outcome.
                    result = tmpFile.renameTo(downFile);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
