/*
 * Checks the server for a welcome cover image. When its URI differs from the one remembered under
 * the caller's key, it downloads the image into the caller's file and records the new URI and the
 * skip URI in shared preferences. The preferences are written last, so a failed download or write
 * keeps the old URI stored and the next run tries again. The task result is always null; callers
 * see the outcome only through the file and the preferences.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.video.utils.ImageCacheNet;
import com.qihoo.video.utils.UniversalSharedPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverUriRequest extends BaseQihooRequest {
    public CoverUriRequest(Activity context, String progressTitle, String progressMsg){
        super(context, progressTitle, progressMsg, "welcome");
    }

    /**
     * Object数组
     * arr[0] -key -存储的键值
     * arr[1] -file -存储的地址
     */
    @Override
    protected Object doInBackground(Object... arr) {
        // Anything other than exactly a key string and a target File does nothing and sends no
        // request.
        if(arr != null && arr.length == 2){
            String key = (String)arr[0];
            File file = (File)arr[1];
        	appendGetParameter("method", "welcome.cover");
            JSONObject jo = parseQihooJSONObject(requestQihooZipGetResult());
            if(jo == null){
                return null;
            }
            JSONObject data = jo.optJSONObject("data");
            if(data != null){
                String uri = null;
                String skipUri = "";
                try {
                    // getString throws when data has no data entry, which leaves uri null, so the
                    // method ends without touching the file or preferences.
                    uri = data.getString("data");
                    skipUri = data.optString("uri");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(uri)){
                    SharedPreferences spref = UniversalSharedPreference.get();
                    String oldUri = spref.getString(key, "");
                    // If the URI is the same as the one stored last time, the file on disk is kept
                    // and nothing is downloaded.
                    if(uri.equals(oldUri)){
                        return null;
                    }else{
                        byte[] imageBuffer = ImageCacheNet.getInstance().downloadImageFile(uri);
                        if(imageBuffer == null){
                            return null;
                        }
                        // The old file is removed only after the download returned bytes, so a
                        // null buffer keeps the previous cover in place.
                        if(file.exists())
                            file.delete();
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(imageBuffer);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                        spref.edit().putString(key, uri).commit();
                        spref.edit().putString("skipuri", skipUri).commit();
                    }
                }
            }
        }

        return null;
    }
}
