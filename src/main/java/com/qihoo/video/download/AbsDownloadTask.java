/*
 * Generic base for a download task that holds one info object of type T plus an optional listener
 * for start, stop, merge, finish, size and error events. Subclasses supply start, stop and delete.
 */
package com.qihoo.video.download;

//定义一个下载基类
public abstract class AbsDownloadTask<T>
{
    
    /**
    *下载的回调函数
    *
    */
    public interface DownloadTaskListener<T>
    {
        
        //开始下载
        void onStarted(T info);
        
        //下载停止
        void onStopped(T info);
        
        //开始合并
        void onMergeStarted(T info);
        
        //下载成功
        void onFinished(T info);
        
        //下载大小变化
        void onSizeChanged(T info);
        
        //下载出错
        void onError(T info, DownloadError err);
        
    }
    
    protected T mInfo;
    
    protected DownloadTaskListener<T> mListener;
    
    AbsDownloadTask(T info, DownloadTaskListener<T> listener)
    {
        mInfo = info;
        mListener = listener;
    }
    
    public AbsDownloadTask(T info)
    {
        mInfo = info;
        mListener = null;
    }
    
    /**
     * Package-private, like the two-argument constructor, so only classes in this package can
     * attach a listener after construction.
     */
    void setListener(DownloadTaskListener<T> l)
    {
        mListener = l;
    }
    
    public abstract void start();
    
    public abstract void stop();
    
    public abstract void delete();
    
    public T getInfo()
    {
        return mInfo;
    }
}
