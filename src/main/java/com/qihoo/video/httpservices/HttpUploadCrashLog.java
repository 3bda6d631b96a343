/*
 * Uploads a crash dump file as a multipart POST on a newly started background thread, then deletes
 * the local file. The device token and app version name travel as URL-encoded query parameters.
 * The caller returns at once and gets no result.
 */
package com.qihoo.video.httpservices;

import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.URLEncodeing;
import com.qihoo.video.utils.Utils;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class HttpUploadCrashLog {
	private static String postUrl = "http://dump.video.example/upload_dump.php";

	public static void doHttpUploadCrashLog(final File file) {
		new Thread() {
			public void run() {
				HttpClient httpclient = Utils.getThreadSafeClient();
				// mid and ver are each URL-encoded before being joined, giving ?mid=...&ver=....
				String getargs = "?" + "mid=" + URLEncodeing.uRLEncode(AppInfo.getTokenM2()) +"&"+ "ver=" + URLEncodeing.uRLEncode(AppInfo.getAppVersionName(QihuVideoApplication.getContext()));
				String getpostUrl = postUrl + getargs;
				Log.i("jy","crash: " + getpostUrl);
				// The full URL passes through BaseRequest.serverUrl before use.
				HttpPost httpPost = new HttpPost(BaseRequest.serverUrl(getpostUrl));
				MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
				ContentBody cbFile = new FileBody(file);
				// The file is sent under the part name "dump".
				mpEntity.addPart("dump", cbFile);
				httpPost.setEntity(mpEntity);
				try {
					HttpResponse response = httpclient.execute(httpPost);
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						String s = EntityUtils.toString(resEntity, "UTF-8");
						resEntity.consumeContent();
						// The body is parsed as an integer and the value discarded; a non-numeric
						// reply throws and lands in the catch below, as do network errors.
						Integer.valueOf(s);
					}
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
				}

                // The dump is deleted whether or not the upload went through, so a failed upload
                // cannot be retried with the same file.
                if(file.exists()){
                    file.delete();
                }

				Log.i("jy","crashLog upload success: "+file.getAbsolutePath());
			}
		}.start();
	}
}
