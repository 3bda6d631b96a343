/*
 * Downloads a file from a given URL into the upgrade folder, named after the URL's last path
 * segment. It reports percent progress to an optional listener and stops when the cancel flag is
 * set. The result is one of the ERROR_CODE constants, and on success the size and path are saved
 * through DownloadPlayerUtils. Any existing file of that name is deleted first, and a partial file
 * is removed on cancel or exception.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.content.Context;

import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.DownloadPlayerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPlayerRequest extends AsyncRequest{

	public final static int ERROR_CODE_SUCCESS = 0;
	public final static int ERROR_CODE_FAIL = 1;
	public final static int ERROR_CODE_CANCEL = 2;
	/**
	 * Returned when the server answers 200 with a content type containing "text"; in that case
	 * nothing is written.
	 */
	public final static int ERROR_CODE_GUEST = 3;

	private Context mContext;
    public DownloadPlayerRequest(Activity context, String progressTitle, String progressMsg) {
        super(context, progressTitle, progressMsg);
		mContext = context;
    }

	@Override
	protected Integer doInBackground(Object... arr) {
		  if(arr[0]==null){
			  return ERROR_CODE_FAIL;
		  }
		  String downUrl =(String)arr[0];		  
		  // Takes everything after the last separator, so ".../app/player.apk" gives "player.apk".
		  // With no separator, lastIndexOf returns -1 and the whole URL is used.
		  String locaFileName = downUrl.substring(downUrl.lastIndexOf(File.separator)+1);
		  String localFilePath = AppFolderManager.getInstance().getUpgradeAppFolder() + File.separator + locaFileName;
		  File localFile = new File(localFilePath);
		  if(localFile.exists()){
			  localFile.delete();
		  }
		  
          try {
			   URL url = new URL(downUrl);
			   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			   if(conn==null){
				   return ERROR_CODE_FAIL;
			   }
			   // Read timeout of 600000 ms, which is ten minutes.
			   conn.setReadTimeout(600000);
			   conn.setRequestMethod("GET");
			   //指定可以从网络获取数据
			   conn.setDoInput(true);
			   conn.connect();				   				
			   if(conn.getResponseCode() ==  200 ){
				   String typeInfo = conn.getContentType();
				   if(typeInfo!=null && typeInfo.contains("text")){
				   	  return ERROR_CODE_GUEST;
				   }
				   // 得到服务器返回的文件长度
                   int fileSize = conn.getContentLength();  
                   InputStream is = conn.getInputStream();
                   FileOutputStream fos = new FileOutputStream(localFile);
                   int len = 0;
				   int downFileSize = 0;
				   byte[] buffer = new byte[1024];
				   while ((len = is.read(buffer)) != -1) {
					    // The flag is polled once per read of up to 1024 bytes.
					    if(isCannel){
					    	if(localFile.exists()){
					    		localFile.delete();
					    	}
							return ERROR_CODE_CANCEL;
						}					    	
						downFileSize += len;
						// Percent of Content-Length, computed in double so downFileSize*100 cannot
						// overflow int; for example, 51200 of 102400 bytes gives 50.
						int progress = (int) (((downFileSize * 100.0) / fileSize));  
						if (downloadProgressListener != null) {
							downloadProgressListener.progress(progress);
						}
                       fos.write(buffer, 0, len);

				   }
                   fos.flush();  
                   fos.close();  
                   is.close();
				   DownloadPlayerUtils.saveDownloadPlayerInfo(mContext,fileSize,localFilePath);
				   return ERROR_CODE_SUCCESS;
			   }
		   }catch (Exception e) {
			   if(localFile.exists()){
		  		  localFile.delete();
		       }
			   e.printStackTrace();
			   return ERROR_CODE_FAIL;
		   }		   		   			   		   		   		  		  
		  // Reached for any status other than 200.
		  return ERROR_CODE_FAIL;
	}
	private DownloadProgressListener downloadProgressListener;
	public void setDownloadProgressListener(DownloadProgressListener downloadProgressListener){
		this.downloadProgressListener = downloadProgressListener;
	}
	private boolean isCannel;
	public void setCannelDownload(boolean can){
		isCannel = can;
	}	
	public interface DownloadProgressListener{
		void progress(int progress);
	}
}
