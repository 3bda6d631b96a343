/*
 * Keeps the list shown to the user in step with video downloads: subclasses own the task queue,
 * and this base class turns their task callbacks into saved DownloadInfo changes and Observable
 * notifications. Every provider registers itself in a static list when it is built, so the static
 * helpers can count, pause, resume and query across all providers at once. Task status, size and
 * speed callbacks, along with the request methods, post DownloadInfo objects to a private Handler.
 * Its handleMessage marks finished items, starts the next queued task after an error and notifies
 * observers. Database writes happen before the matching message is posted.
 */
package com.qihoo.video.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qihoo.download.impl.DownloadNetworkControll;
import com.qihoo.download.impl.video.IVideoDownloadTaskListener;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.NetWorkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class AbsDownloadDataProvider extends Observable implements IVideoDownloadTaskListener
{

    /**
     * Made with Handler's no-argument constructor, so it is bound to the Looper of the thread that
     * builds the provider, and all observer calls run on that thread.
     */
    private NotifySizeChangedHandler mHandler = new NotifySizeChangedHandler();
    
    /**
     * Static registry shared by every provider. Entries are added in the constructor and never
     * removed here, so providers live for the rest of the process.
     */
    private static List<AbsDownloadDataProvider> mInstanceList = new ArrayList<AbsDownloadDataProvider>();
    
    protected DownloadNetworkControll mNetworkControll;
    
    /**
     * The contains check keeps one entry per instance. maxThreadCount is not read here.
     */
    protected AbsDownloadDataProvider(int maxThreadCount)
    {
        if (!mInstanceList.contains(this))
        {
            mInstanceList.add(this);
        }
        
        mNetworkControll = new DownloadNetworkControll();
    }
    
    // 1. 用来删除当前下载任务的，2,同步下载完成之后的状态.
    protected abstract void setFinished(DownloadInfo Info);
    
    protected abstract boolean hasDownloadingTask();
    
    protected abstract boolean isRefUrl(String refUrl);
    
    protected abstract void setTerminateAll(DownloadError downloadErr);
    
    protected abstract void onResume();
    
    protected abstract int getDownloadingTotal();
    
    protected abstract int getDownloadTotal();
    
    /**
     * Adds each provider's getDownloadTotal, then the downloading count on top. For example,
     * totals 3 and 2 with downloading counts 1 and 0 give 5 + 1 = 6.
     */
    public static int getDownloadCount()
    {
        int result = 0;
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            result += p.getDownloadTotal();
        }
        result += getDownloadingCount();
        return result;
    }
    
    public static int getDownloadingCount()
    {
        int result = 0;
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            result += p.getDownloadingTotal();
        }
        return result;
    }
    
    /**
     * Hands the same error to each provider's setTerminateAll, in registration order.
     */
    public static void pauseAllDownloading(DownloadError downloadErr)
    {
        Log.i("jy", "AbsDownloadDataProvider pause");
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            p.setTerminateAll(downloadErr);
        }
        
    }
    
    public static void resumeAllDownloading()
    {
        Log.i("jy", "AbsDownloadDataProvider resume");
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            p.onResume();
        }
    }
    
    /**
     * Same save-then-notify steps as requestStart(info), but without startSequence, so the item is
     * only marked as waiting and shown that way.
     */
    public void refreshAllDownloadStatus(DownloadInfo info)
    {
        Log.d("jy", "refreshAllDownloadStatus title: " + info.getSubTitle() + ", status: " + info.getStatus() + ",info: " + info);
        info.setStatus(DownloadStatus.STATUS_WAITING);
        SQLiteHelper.getInstance().saveDownload(info);
        mHandler.sendMsg(info);
    }
    
    public static boolean isThereDownloadingTask()
    {
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            if (p.hasDownloadingTask())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Instance method, but it searches every registered provider, not just this one, and returns
     * true on the first match.
     */
    public boolean hasRefUrl(String refUrl)
    {
        for (AbsDownloadDataProvider p : mInstanceList)
        {
            if (p.isRefUrl(refUrl))
            {
                return true;
            }
        }
        return false;
    }
    
    // Public Method	  /////////////////////////////////////////////////////////////////////////	
    public final void requestStart(DownloadInfo info)
    {
        Log.d("jy", "requestStart title: " + info.getSubTitle() + ", status: " + info.getStatus() + ",info: " + info);
        // The status is set and saved before startSequence runs. Observers hear of it only later,
        // when the posted message is handled.
        info.setStatus(DownloadStatus.STATUS_WAITING);
        SQLiteHelper.getInstance().saveDownload(info);
        
        startSequence();
        
        mHandler.sendMsg(info);
    }
    
    // 程序启动的时候由这里启动下载
    public final void requestStart()
    {
        Log.d("jy", "requestStart");
        // 启动正在下载的任务
        startLastDownloadingTask();
        // 开始下载队列中的下载
        startSequence();
    }
    
    protected abstract void startLastDownloadingTask();
    
    public final void requestStop(DownloadInfo info)
    {
        // The item is saved as paused before stopTask, then observers are notified through the
        // handler queue.
        info.setStatus(DownloadStatus.STATUS_PAUSED);
        SQLiteHelper.getInstance().saveDownload(info);
        stopTask(info);
        mHandler.sendMsg(info);
    }
    
    // Proctected Method  /////////////////////////////////////////////////////////////////////////
    protected abstract void startSequence();
    
    protected abstract void stopTask(DownloadInfo info);
    
    protected abstract void deleteTask(DownloadInfo info);
    
    // 下载完成之后，逻辑的处理
    private final void onFinished(DownloadInfo info)
    {
        Log.i("jy", "provider onFinished ");
        mHandler.sendFinishMsg(info);
    }
    
    private void onError(DownloadInfo info, int errorCode)
    {
        // Errors are only reported for items that were downloading or merging. Any other status,
        // such as a pause the user already made, is dropped without saving.
        Log.e("jy", "provider onError errorCode: " + errorCode + ", title: " + info.getSubTitle() + ", status: " + info.status + ", ==: "
                + (info.status));
        // 如果不是下载中状态，则不显示错误
        if (info.status != DownloadStatus.STATUS_DOWNLOADING && info.status != DownloadStatus.STATUS_MERGING)
        {
            return;
        }
        
        // After the guard, the first matching check picks the error. No Wi-Fi gives
        // NETWORK_UNREACHABLE, no selected SD card gives SD_UNMOUNTED, and isCanDownload false
        // gives SD_NOSPACE. Only after these is the task's own code used.
        if (info.status == DownloadStatus.STATUS_TERMINAL)
        {
            info.setError(DownloadError.NETWORK_UNREACHABLE);
        }
        // 不是wifi网络，不是wifi环境
        else if (!NetWorkState.isWifi(QihuVideoApplication.getContext()))
        {
            info.setError(DownloadError.NETWORK_UNREACHABLE);
        }
        else if (SDCardManager.getInstance().getSelectedSdCardInfo() == null)
        {
            info.setError(DownloadError.SD_UNMOUNTED);
        }
        else if (!SDCardManager.getInstance().isCanDownload())
        {
            info.setError(DownloadError.SD_NOSPACE);
        }
        else
        {
            // Code 6 maps straight to OTHER. Every other code goes through info.changeErrorCode.
            if (errorCode == 6)
            {
                info.setError(DownloadError.OTHER);
            }
            else
            {
                info.setError(info.changeErrorCode(errorCode));
            }
        }
        // Saved first, then posted as a TYPE_CHANGED message. The handler sees the item's status
        // and can start the next task through startSequence.
        SQLiteHelper.getInstance().saveDownload(info);
        notifyDataChanged(info);
    }
    
    @Override
    public void onTaskStatusChanged(com.qihoo.download.base.AbsDownloadTask task)
    {
        // The cast assumes every task reporting to this listener is a VideoDownloadTask. Any other
        // type throws ClassCastException.
        executeStatusChanged((VideoDownloadTask) task);
    }
    
    @Override
    public void onTaskDownloadSizeChanged(com.qihoo.download.base.AbsDownloadTask task)
    {
        // 针对一些还未开始下载，或已经结束下载的AsyncDownloadTask，不检查下载的大小 
        if (task.isDownloading())
        {
            // Size ticks go through sendMsgDelay, which merges them, unlike the speed callback
            // below, which posts each time.
            DownloadInfo info = ((VideoDownloadTask) task).getDownloadInfo();
            // 使用handler刷新下载大小，
            mHandler.sendMsgDelay(info);
        }
    }
    
    @Override
    public void onTaskSpeedSizeChanged(com.qihoo.download.base.AbsDownloadTask task)
    {
        // 只有速率变化的通知回调
        notifyDataChanged(((VideoDownloadTask) task).getDownloadInfo());
    }
    
    @Override
    public void onSaveDownloadInfo(com.qihoo.download.base.AbsDownloadTask task)
    {
        SQLiteHelper.getInstance().saveDownload(((VideoDownloadTask) task).getDownloadInfo());
    }
    
    protected void executeStatusChanged(VideoDownloadTask task)
    {
        DownloadInfo info = task.getDownloadInfo();
        // Checked in order: downloaded first, then failed or terminal, and everything else is a
        // plain status refresh.
        if (task.isDownloaded())
        {
            // 下载完成的相关处理
            onFinished(info);
        }
        else if (task.isDownloadFailed() || task.isDownloadTerminal())
        {
            onError(info, task.getDownloadErrorCode());
        }
        else
        {
            notifyDataChanged(info);
        }
    }
    
    protected void notifyDataChanged(DownloadInfo downloadInfo)
    {
        mHandler.sendMsg(downloadInfo);
    }
    
    @SuppressLint("HandlerLeak")
    private class NotifySizeChangedHandler extends Handler
    {
        /**
         * Message codes: 0 is a plain change, 1 a merged size update, 3 finished. Any code not
         * matched in handleMessage falls to the default branch, which treats it as a change.
         */
        private final int TYPE_CHANGED = 0;
        private final int TYPE_SIZE_CHANGED = 1;
        private static final int DELAY = 500;
        private final int TYPE_FINISHED = 3;
        
        /**
         * True while a size update is waiting in the queue. Only touched on the handler's thread
         * if sendMsgDelay is called there.
         */
        private boolean isDirty = false;
        
        private void sendMsg(DownloadInfo downloadInfo)
        {
            this.sendMessage(Message.obtain(this, TYPE_CHANGED, downloadInfo));
        }
        
        private void sendFinishMsg(DownloadInfo downloadInfo)
        {
            this.sendMessage(Message.obtain(this, TYPE_FINISHED, downloadInfo));
        }
        
        private void sendMsgDelay(DownloadInfo downloadInfo)
        {
            // Only one size message is in flight at a time. For example, if size ticks come every
            // 100 ms, the first queues a message 500 ms out, the next four are dropped, and the
            // flag clears when it is handled. Observers get at most about two size updates a
            // second, carrying the first tick's info object.
            if (!isDirty)
            {
                isDirty = true;
                this.removeMessages(TYPE_SIZE_CHANGED);
                this.sendMessageDelayed(Message.obtain(this, TYPE_SIZE_CHANGED, downloadInfo), DELAY);
            }
        }
        
        /**
         * {@inheritDoc}
         *
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the handler's Looper thread, so setFinished, startSequence and the observers
            // all run there.
            switch (msg.what)
            {
                case TYPE_SIZE_CHANGED:
                    notifyObservers(msg.obj);
                    isDirty = false;
                    break;
                case TYPE_FINISHED:
                    DownloadInfo info = (DownloadInfo) msg.obj;
                    // Status is set to finished before setFinished, so the subclass sees the final
                    // status when it syncs the database.
                    info.setStatus(DownloadStatus.STATUS_FINISHED);
                    // 下载完成,在这里同步数据库  
                    setFinished((DownloadInfo) msg.obj);
                    // 下载完成，发送消息 ,刷新界面
                    notifyObservers(msg.obj);
                    break;
                default:
                    // 状态变化，发送消息 ,刷新界面
                    DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                    // An error or terminal item frees its slot, so the queue is asked for the next
                    // task before observers are told.
                    if ((downloadInfo.getStatus() == DownloadStatus.STATUS_ERROR) || (downloadInfo.getStatus() == DownloadStatus.STATUS_TERMINAL))
                    {
                        // 任务出错或中止，启动下一个任务
                        startSequence();
                    }
                    Log.d("jy", "handleMessage info title : " + downloadInfo.getSubTitle() + ", status: " + downloadInfo.getStatus()
                            + ", size: " + downloadInfo.getDownloadedSize());
                    notifyObservers(msg.obj);
                    break;
            }
        }
    }
    
    @Override
    public void notifyObservers(Object data)
    {
        // java.util.Observable only delivers after setChanged, and clears the flag after
        // notifying. Without this line, every notification here would reach no observer.
        setChanged();
        super.notifyObservers(data);
    }
    
}
