/*
 * Base for video download tasks working on a DownloadInfo. It tracks whether the task is started
 * and, in start(), fixes the download folder. File paths are built from the item's subtitle or
 * title. Subclasses call these start, stop and delete methods and then add the real work through
 * mWorker.
 */
package com.qihoo.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.FileNameCheckerUtil;

import java.io.File;

public abstract class BaseVideoDownloadTask extends AbsDownloadTask<DownloadInfo>
{
    private String CACHE_PATH;
    
    //设置下载文件的文件扩展名
    protected String mVideoType = null;
    
    // 是否已经处于启动状态
    protected  boolean isStarting = false;
    
    protected DownloadWorker mWorker;
    
    protected boolean allow3GDownload = false;
    
    BaseVideoDownloadTask(DownloadInfo info, DownloadTaskListener<DownloadInfo> listener)
    {
        super(info, listener);
    }
    
    BaseVideoDownloadTask(DownloadInfo info)
    {
        super(info);
    }
    
    public boolean isStart(){
        return isStarting;
    }
    
    protected void setFinish(){
        isStarting = false;
    }
    
    public void setAllow3GDownload(boolean isDownload){
    	allow3GDownload = isDownload;
    }
    
    
    @Override
    public void start(){
        Log.e("wcb", "task start");
        
        isStarting = true;
        
        // CACHE_PATH is set only here, so getFilePath needs start() to have run first.
        CACHE_PATH = AppFolderManager.getInstance().getDownloadFolder() + File.separator;
        Log.e("wcb", "task start CACHE_PATH: " + CACHE_PATH);
        
        
        
    }
    
    @Override
    public void stop(){
        
        Log.e("wcb", "task stop");
        isStarting = false;
    }
    
    @Override
    public void delete(){
        
        Log.e("wcb", "task delete");
        isStarting = false;
        
    }
    
    public static String getDownloadName(DownloadInfo mInfo){
        String title = null; 
        title = mInfo.getSubTitle();
        if(TextUtils.isEmpty(title)){
            title = mInfo.getTitle();
        }
        
          //得到文件名称之后，将文件中不合法的字符过滤
        return FileNameCheckerUtil.INSTANCE.checkName(title);
    }

   /**
    * If index is 0 or more, it gives a segment name without extension. A negative index gives the
    * whole file with mVideoType. For example, folder "/sd/dl" and subtitle "Ep1" (if checkName
    * leaves it unchanged) give "/sd/dl/Ep1_2" for index 2, and "/sd/dl/Ep1.mp4" for index -1 with
    * type "mp4".
    */
   protected  String getFilePath(int index){
        String fileName = getDownloadName(mInfo);
        
        StringBuilder sb = new StringBuilder(CACHE_PATH).append(fileName);
        
        if (index >= 0)
        {
            sb.append("_").append(index);
        }else if(mVideoType != null){
            sb.append(".").append(mVideoType);
        }
        return sb.toString();
    }
}
