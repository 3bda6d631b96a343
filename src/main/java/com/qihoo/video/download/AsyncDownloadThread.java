/*
 * Downloads one URL to one local file on its own thread over HttpURLConnection. Reports start,
 * response, byte progress, success, cancel and failure to a DownloadListener. The connection is
 * opened in the constructor, and headers and the Range are set before start(). run() connects,
 * checks the status code and content type, then streams the body into the file. downloadStop() can
 * be called from another thread: it sets isClose and closes the file stream or connection, so a
 * blocked read or write ends in an exception that run() reports as a cancel. The fos field is
 * shared between the download and stop paths.
 */
package com.qihoo.video.download;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.utils.NetWorkState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsyncDownloadThread extends Thread
{
    // 主要的功能就是实现纯的下载功能
    
    // 外部调用主要用来停止线程
    private boolean isClose = false;
    
    private String mDownloadUrl = null;
    
    private String mDownloadPath = null;
    
    private HttpURLConnection mHttpConn = null;
    
    private DownloadListener mDownloadListener = null;
    
    //设置100K的下载buffer
    private static final int READ_SIZE = 1024 * 100;
    
    /**
     * Set in run() on a 206 reply. Makes downloadFile open the file in append mode.
     */
    private boolean isPartial = false;
    
    /**
     * Holds the last exception's class and message for downloadDidFail. Stays null if no exception
     * happened.
     */
    private String mErrCode = null;
    
    private boolean allow3GDownload = false;
    
    // 下载的监听器，主要用来途抓状态的改变
    public void setDownloadListener(DownloadListener l)
    {
        mDownloadListener = l;
    }
    
    /**
     * Only builds the connection object: a GET with a 30 s connect timeout and a 300 s read
     * timeout. No network traffic happens until run(). If the URL or openConnection throws,
     * mHttpConn stays null and run() does nothing.
     */
    public AsyncDownloadThread(String downloadUrl, String downloadPath, long offset, boolean is3GDownload)
    {
        mDownloadUrl = downloadUrl;
        mDownloadPath = downloadPath;
        try
        {
            Log.e("wcbd", "download url: " + mDownloadUrl);
            URL url = new URL(mDownloadUrl);
            // 这里有可能会爆NullPointException
            mHttpConn = (HttpURLConnection) url.openConnection();
            if (mHttpConn != null)
            {
                // 设置一些参数
                mHttpConn.setRequestMethod("GET");
                mHttpConn.setDoInput(true);
                // 指定连接超时时间
                mHttpConn.setConnectTimeout(30000);
                // 指定读取超时时间
                mHttpConn.setReadTimeout(300000);
            }
            allow3GDownload = is3GDownload;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // offset is only logged. Resuming needs a separate call to setStartDownloadPostion.
        Log.e("wcbd", "downloadTread: offset  " + offset);
    }
    
    /**
     * Must be called before start(), because HttpURLConnection rejects request properties once it
     * has connected.
     */
    public void setDownloadRequestHeader(HashMap<String, String> header)
    {
        Log.e("DownloadThread", "header: " + header);
        if (mHttpConn != null && header != null)
        {
            Iterator<Map.Entry<String, String>> it = header.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                Log.e("DownloadThread", entry.getKey() + ": " + entry.getValue());
                mHttpConn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * For example, 1048576 sends "Range: bytes=1048576-". Zero or a negative value sends no Range
     * header, so the server returns the whole file.
     */
    public void setStartDownloadPostion(long downloadRange)
    {
        if (mHttpConn != null && downloadRange > 0)
        {
            String sProperty = "bytes=" + downloadRange + "-";
            mHttpConn.setRequestProperty("Range", sProperty);
            
            Log.e("wcbd", "set range: " + downloadRange);
        }
    }
    
    /**
     * Sets isClose first, so that run()'s catch block reports a cancel instead of a failure.
     */
    public void downloadStop()
    {
        Log.e("downloadthread", "stop : " + mDownloadPath);
        // 当前状态暂停
        isClose = true;
        
        // On API levels above 18, the file stream is closed on the caller's thread and the
        // disconnect is posted to the shared default HandlerThread, so the caller does not wait on
        // it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                if (fos != null)
                {
                    fos.flush();
                    Log.e("downloadthread", "file os flush sucess");
                    fos.close();
                    Log.e("downloadthread", "file os close sucess");
                    fos = null;
                }
            }
            catch (IOException e)
            {
                Log.e("downloadthread", "file os close fail");
                e.printStackTrace();
            }
            
            // If no handler is available, the connection is left open and only the closed file
            // stream stops the loop.
            Handler dbHandler = HandlerThreadManager.getInstance().getDefaultThreadHandler();
            if (dbHandler != null)
            {
                dbHandler.post(new Runnable()
                { // 如果已经连接上，关闭连接
                    @Override
                    public void run()
                    {
                        //这里放到线程里面做，有可能会阻塞,因为在下载的时候，如果ui线程每秒通过HttpUrlConnection获取状态的时候，通过的close一个链接来关闭下载
                        // 会抛NullPointException,崩溃，要放到子线程里面做
                        try
                        {
                            if (mHttpConn != null)
                            {
                                mHttpConn.disconnect();
                                //这里由于是添加到了database线程里面，曼作必须要加上
                                mHttpConn = null;
                            }
                        }
                        catch (Exception e)
                        {
                            mHttpConn = null;
                        }
                    }
                });
            }
        }
        else
        {
            // On older API levels, disconnect runs on the caller's thread and the time it took is
            // logged.
            try
            {
                if (mHttpConn != null)
                {
                    long l1 = System.currentTimeMillis();
                    mHttpConn.disconnect();
                    long l2 = System.currentTimeMillis();
                    // 有时，在mHttpConn不等于空的时候，跳了进去,mHttpConn本身为但有为空，那么也需要置空.
                    mHttpConn = null;
                    Log.i("wcbd", "thread: downloadStop, time use: " + (l2 - l1));
                }
            }
            catch (Exception e)
            {
            }
        }
        
    }
    
    /**
     * Package-visible and written from two threads: downloadFile creates it and downloadStop may
     * close and null it.
     */
    FileOutputStream fos = null;
    
    /**
     * Returns true when the stream hit end-of-data, or when isClose was already set before
     * reading. The read loop does not check isClose itself. Exceptions pass on to run().
     */
    private synchronized boolean downloadFile() throws Exception
    {
        boolean ret = false;
        long downFileSize = 0;
        InputStream is = null;
        boolean isApend = false;
        
        try
        {
            // 已经接收到数据
            is = mHttpConn.getInputStream();
            // A 206 reply continues an existing partial file, so bytes are appended. A 200 reply
            // truncates the file.
            if (isPartial)
            {
                isApend = true;
            }
            
            fos = new FileOutputStream(mDownloadPath, isApend);
            if (!isClose)
            {
                byte[] buffer = new byte[READ_SIZE];
                int i = 0;
                // downFileSize counts only bytes from this connection, not any earlier offset.
                // With a 100 KB buffer, a 250 KB body reports roughly 100, 200 and 250 KB, though
                // reads can return fewer bytes.
                while ((i = is.read(buffer)) != -1)
                {
                    downFileSize += i;
                    fos.write(buffer, 0, i);
                    if (mDownloadListener != null)
                    {
                        mDownloadListener.downloadupdateDownloadSize(this, downFileSize);
                    }
                }
                
                if (i == -1)
                {
                    if (mDownloadListener != null)
                    {
                        Log.i("wcbd", "thread: downloadSucess " + downFileSize);
                        mDownloadListener.downloadSucess(this, downFileSize);
                    }
                    ret = true;
                }
                
                Log.i("wcbd", "thread: downFileSize " + downFileSize);
                if (fos != null)
                {
                    fos.flush();
                }
            }
            else
            {
                // Stopped before any bytes were read, which counts as success, so run() sends no
                // failure.
                ret = true;
            }
        }
        finally
        {
            // Closes the file, the input stream and the connection on every path, including
            // exceptions. An IOException here is only logged.
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                
                if (is != null)
                    is.close();
                if (mHttpConn != null)
                {
                    mHttpConn.disconnect();
                }
            }
            catch (IOException e)
            {
                Log.i("wcbd", "download thread close output error!");
            }
        }
        
        return ret;
    }
    
    @Override
    public void run()
    {
        super.run();
        boolean downloadStatus = false;
        Log.e("downloadthread", "start : " + mDownloadPath);
        if (mHttpConn != null && mDownloadPath != null)
        {
            
            boolean needSendStatus = true;
            try
            {
                
                // With 3G not allowed and no Wi-Fi, fails at once without connecting. mErrCode is
                // still null at this point.
                if (!allow3GDownload && !NetWorkState.isWifi(QihuVideoApplication.getContext()))
                {
                    mDownloadListener.downloadDidFail(this, mErrCode);
                    return;
                }
                
                // 开始进行连接,是否有必要在这里加判断，放到try catch里面没过
                mHttpConn.connect();
                if (mDownloadListener != null)
                {
                    mDownloadListener.downloadDidStart(this);
                }
                // 获取返回数据
                int responeCode = mHttpConn.getResponseCode();
                Map<String, List<String>> headerMap = mHttpConn.getHeaderFields();
                if (headerMap != null)
                {
                    if (mDownloadListener != null)
                    {
                        // 请求的url存在
                        mDownloadListener.downloadDidReceiveResponse(this, mHttpConn);
                    }
                    
                    // Only 200 and 206 are downloaded. Any other code disconnects and sets
                    // needSendStatus false, so no failure callback is sent.
                    if (responeCode == HttpURLConnection.HTTP_OK || responeCode == HttpURLConnection.HTTP_PARTIAL)
                    {
                        String typeInfo = mHttpConn.getContentType();
                        // A content type containing "text" is not saved. downloadStatus stays
                        // false, so the failure callback below fires with a null mErrCode.
                        if (typeInfo == null || !typeInfo.contains("text"))
                        {
                            // 处理部分下载的逻辑
                            if (responeCode == HttpURLConnection.HTTP_PARTIAL)
                            {
                                isPartial = true;
                                Log.i("jy", "isPartial: " + isPartial);
                            }
                            
                            downloadStatus = downloadFile();
                            // dowload finished
                        }
                    }
                    else
                    {
                        needSendStatus = false;
                        mHttpConn.disconnect();
                    }
                }
                else
                {
                    mHttpConn.disconnect();
                }
            }
            catch (Exception e)
            {
                // An exception after downloadStop counts as a cancel, not an error. Otherwise its
                // class and message become the error string.
                if (isClose)
                {
                    //退出不需要进行记录总个状态
                    downloadStatus = true;
                    if (mDownloadListener != null)
                    {
                        Log.i("downloadthread", "thread: canceled + " + mDownloadPath);
                        mDownloadListener.downloadCanceled(this);
                    }
                }
                else
                {
                    downloadStatus = false;
                    mErrCode = e.getClass().toString() + ":" + e.getMessage() + "  ";
                }
                e.printStackTrace();
                Log.e(this.getClass().getName().toString(), "NetWork error!");
            }
            
            // Failures are reported after a 1 s sleep. The call sits in finally, so it still fires
            // if the sleep is interrupted.
            if (!downloadStatus && needSendStatus)
            {
                // 发送下载失败的消息
                if (mDownloadListener != null)
                {
                    Log.i("wcbd", "thread: fail");
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    finally
                    {
                        mDownloadListener.downloadDidFail(this, mErrCode);
                    }
                }
            }
        }
    }
    
    /**
     * Every callback runs on the download thread, not the caller's. dataRead and allRead count the
     * bytes of this connection only.
     */
    public interface DownloadListener
    {
        void downloadDidStart(AsyncDownloadThread downloadThread);
        
        void downloadDidFail(AsyncDownloadThread downloadThread, String errCode);
        
        void downloadCanceled(AsyncDownloadThread downloadThread);
        
        void downloadDidReceiveResponse(AsyncDownloadThread downloadThread, HttpURLConnection conn);
        
        void downloadSucess(AsyncDownloadThread downloadThread, long allRead);
        
        /**
         * @param downloadThread
         * @param dataRead 已经下载的数据
         */
        void downloadupdateDownloadSize(AsyncDownloadThread downloadThread, long dataRead);
    }
    
}
