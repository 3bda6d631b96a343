/*
 * Decodes a download name through the server into a DownloadInfo holding id, category, group
 * title, cover, episode and subtitle. The local file is set to the download folder plus the title.
 * It returns null for a null reply or for a title that would place the file outside the download
 * folder; an empty name returns null without a request.
 */
package com.qihoo.video.httpservices;

import android.text.TextUtils;

import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

import org.json.JSONObject;

public class DownloadInfoRequest extends BaseQihooRequest{

	public DownloadInfoRequest(){
		super(null, null, null, "zhushou");
	}
	@Override
	protected DownloadInfo doInBackground(Object... params) {
		String key = (String)params[0];
		DownloadInfo downInfo = null;
		if(!TextUtils.isEmpty(key)){
			appendGetParameter("name", key);  
			appendGetParameter("method", "zhushou.decodename");
			JSONObject jsonData = requestGetDataJsonObject();
		    if(jsonData != null){
		    	downInfo = new DownloadInfo();
		    	downInfo.getDownloadKey().id = jsonData.optString("id");
		    	downInfo.getDownloadKey().catelog = jsonData.optInt("cat");
		    	downInfo.getDownloadKey().title= jsonData.optString("groupname");
		    	downInfo.getDownloadKey().coverImage = jsonData.optString("cover");
		    	int episode = jsonData.optInt("episode");
		    	// Shifts the episode down by one, so 3 becomes 2; 0, which optInt also gives when
		    	// the key is absent, stays 0.
		    	downInfo.getDownloadKey().episode = episode == 0 ? 0: episode - 1;
		    	downInfo.getDownloadKey().subTitle = jsonData.optString("title");
		    	downInfo.setDownloadFrom(2);
		    	String folder = String.valueOf(AppFolderManager.getInstance().getDownloadFolder());
		    	String localFile = folder + File.separator + downInfo.getDownloadKey().title;
		    	if (!isInsideFolder(folder, localFile)) {
		    		return null;
		    	}
		    	downInfo.setLocalFile(localFile);
		    }
	    }
		return downInfo;
	}

	/**
	 * Canonical paths resolve ".." and links, so a title such as "../x" fails the check. Adding a
	 * separator on both sides stops a sibling such as "downloads2" from matching "downloads". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + File.separator).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return (target + File.separator).startsWith(base);
		} catch (java.io.IOException e) {
			return false;
		}
	}

}
