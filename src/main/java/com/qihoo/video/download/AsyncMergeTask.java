/*
 * Joins several media files into one through the MediaConcat singleton. It builds a single key
 * string from the target and source paths and uses it to register this object as listener, then to
 * init, start and later stop the job. MediaConcat's completion and error callbacks are passed on
 * to an OnMergeMediaFileListener.
 */
package com.qihoo.video.download;

import android.util.Log;

import com.qihoo.video.utils.MediaConcat;
import com.qihoo.video.utils.MediaConcat.MergeError;
import com.qihoo.video.utils.MediaConcat.OnMergeListener;

public class AsyncMergeTask implements OnMergeListener{
    private String mDestFilePath = null;
    
    private String[] mSrcFilePaths = null;
    
    private OnMergeMediaFileListener listener = null;
    
    
    public void setOnMergeMediaFileListener(OnMergeMediaFileListener l)
    {
        this.listener = l;
    }

    private String mergerPath;
    
    public AsyncMergeTask(String[] srcFiles, String dstFile)
    {
        mSrcFilePaths = srcFiles;
        mDestFilePath = dstFile;
    }

    // 完成媒体文件之间的合成
    public void startMerge()
    {
        // 这里就写成第三方合成的接口
        if (mSrcFilePaths != null && mDestFilePath != null)
        {
            // The listener must be set before startMerge, since start and error events are sent
            // from inside this call.
            MediaConcat mc = MediaConcat.getInstance();
            
            // 目标路径和源文件路径以"|"连接
            StringBuilder sb = new StringBuilder(mDestFilePath);

            // For example, dest "/a.mp4" with sources "/1" and "/2" gives "/a.mp4|/1|/2|". With an
            // empty source array, the key is just the dest path.
            if (mSrcFilePaths.length > 0)
            {
            	sb.append("|");
                for (String dstPath : mSrcFilePaths)
                {
                    sb.append(dstPath);
                    sb.append("|");
                }
            }

            mergerPath = sb.toString();

            mc.setOnMergeListener(mergerPath, this);
            mc.catInit(mergerPath);
            // If catStart returns false, the error is reported as OTHER. Otherwise
            // onMergeMediaFileStart fires, and completion arrives later through onMergeComplete.
            if(!mc.catStart(mergerPath)){
                Log.i("jy", "MergeTask catStart error");
                if(listener != null){
                    listener.onMergeMediaFileError(this, MergeError.OTHER);
                }
            }else{
                if (listener!=null){
                    this.listener.onMergeMediaFileStart(this);
                }
            }
        }else{
            if (listener!=null){
                Log.i("jy", "MergeTask path empty");
                this.listener.onMergeMediaFileError(this, MergeError.OTHER);
            }
        }
    }

    @Override
    public void onMergeComplete(String catString) {
        if (listener != null){
            this.listener.onMergeMediaFileFinished(this);  
        }
    }

    @Override
    public void onMergeErrorWithErrorCode(String catString, MergeError mergeError) {
        if (listener != null){
            Log.i("jy", "MergeTask onErrorWithCode " + mergeError.name());
            this.listener.onMergeMediaFileError(this, mergeError);
        }
    }

    /**
     * Uses the key built in startMerge, so it needs startMerge to have run first.
     */
    public void stop(){
        MediaConcat.getInstance().catStop(mergerPath);
    }

    public interface OnMergeMediaFileListener
    {
        // 开始合并
        public void onMergeMediaFileStart(AsyncMergeTask task);
        
        // 合并结束
        public void onMergeMediaFileFinished(AsyncMergeTask task);
        
        // 合并出错
        public void onMergeMediaFileError(AsyncMergeTask task, MergeError error);
    }
    
}
