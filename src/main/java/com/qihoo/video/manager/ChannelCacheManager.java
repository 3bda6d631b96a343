/*
 * Holds the app's channel lists (a "major" and a "minor" list parsed from JSON) and caches channel
 * icons on disk, each named by the MD5 of its URL. The singleton constructor creates the save
 * directory, then loads the bundled asset JSON and any saved copy. saveChannelCache parses new
 * JSON, downloads missing major-channel icons on the calling thread, persists the JSON through
 * JsonCacheManager and swaps the lists in. readImage prefers a downloaded icon file and otherwise
 * falls back to an asset image chosen by position in the asset major list.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.Channel;
import com.qihoo.video.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCacheManager {
    private static final String TAG = "ChannelCacheManager";
    private static final String JSON_CACHE_NAME = "channel";
    /**
     * Field initializers run in textual order, so mContext must stay declared above SAVE_PATH,
     * whose initializer calls getFilesDir on it.
     */
    private Context mContext = QihuVideoApplication.getContext();
    private final String SAVE_PATH = mContext.getFilesDir().getAbsolutePath() + "/channel/";
    private static ChannelCacheManager sInstance;
    /**
     * Built only from the bundled asset JSON and never replaced by saved or new data; readImage
     * indexes it by position to find fallback icons.
     */
    private ArrayList<Channel> mAssetMajorChannelList;
    private ArrayList<Channel> mMajorChannelList;
    private ArrayList<Channel> mMinorChannelList;

    /**
     * Synchronized so that only one instance runs the constructor, which does directory creation
     * and file reads.
     */
    public static synchronized ChannelCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelCacheManager();
        }
        return sInstance;
    }

    /**
     * Creates the directory that holds both the saved JSON and the downloaded icon files before
     * anything is read from or written to it.
     */
    private ChannelCacheManager() {
        File save_path = new File(SAVE_PATH);
        if (!save_path.exists()) {
            save_path.mkdirs();
        }
        loadCacheData();
    }

    public ArrayList<Channel> getMajorChannelList() {
        return mMajorChannelList;
    }

    public ArrayList<Channel> getMinorChannelList() {
        return mMinorChannelList;
    }

    /**
     * Returns false and leaves the current lists untouched if the JSON is empty or malformed. Icon
     * downloads are blocking network calls on the caller's thread, and only major-channel icons
     * are fetched.
     */
    public boolean saveChannelCache(String json) {
        Log.d(TAG, "saveChannelCache ");
        if (!isChanged(json))
            return false;
        List<ArrayList<Channel>> array = parseJsonObject(json);
        if (array == null || array.size() != 2)
            return false;
        ArrayList<Channel> majorChannelList = array.get(0);
        if (majorChannelList == null)
            return false;
        for (Channel channel : majorChannelList) {
            loadImageFromHttp(channel.icon);
        }
        // Runs only after every icon fetch has returned; getFromHttp logs and swallows
        // IOException, so a failed download does not stop the JSON from being saved.
        JsonCacheManager.getInstance().write(SAVE_PATH, JSON_CACHE_NAME, json);
        Log.e(TAG, "saveChannelCache jsonData: " + json);
        mMajorChannelList = majorChannelList;
        mMinorChannelList = array.get(1);
        return true;
    }

    /**
     * The saved JSON replaces the asset parse only when it is non-empty. On a fresh install there
     * is no saved file, so `array` still holds the asset result and both lists come from the
     * asset. If the saved JSON is present but malformed, `array` becomes null and both lists stay
     * null.
     */
    private void loadCacheData() {
        String assertJson = readFormAssert();
        List<ArrayList<Channel>> array = parseJsonObject(assertJson);
        if (array != null && array.size() == 2) {
            mAssetMajorChannelList = array.get(0);
        }
        String cacheData = JsonCacheManager.getInstance().read(SAVE_PATH, JSON_CACHE_NAME);
        if (!TextUtils.isEmpty(cacheData)) {
            array = parseJsonObject(cacheData);
        }
        if (array != null && array.size() == 2) {
            mMajorChannelList = array.get(0);
            mMinorChannelList = array.get(1);
        }
    }

    private String mLastMD5;

    // 始终视为数据已变化
    private boolean isChanged(String jsonStr) {
        return true;
    }

    /**
     * Returns null for empty input or a JSONException, and otherwise returns exactly two lists,
     * major then minor. A missing "major" or "minor" key yields an empty list rather than null.
     */
    private List<ArrayList<Channel>> parseJsonObject(String json) {
        List<ArrayList<Channel>> array = null;
        try {
            if (TextUtils.isEmpty(json))
                return array;
            mLastMD5 = Utils.MD5Encode(json);
            Log.d(TAG, "parseJsonObject() mLastMD5: " + mLastMD5);
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj != null) {
                JSONArray majorJsonArray = jsonObj.optJSONArray("major");
                JSONArray minorJsonArray = jsonObj.optJSONArray("minor");
                ArrayList<Channel> majorChannelList = parseJsonArray(majorJsonArray);
                ArrayList<Channel> minorChannelList = parseJsonArray(minorJsonArray);
                array = new ArrayList<ArrayList<Channel>>();
                array.add(majorChannelList);
                array.add(minorChannelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * A malformed element is skipped on its own, so later channels shift down one position. This
     * matters because readImage indexes the asset list by position.
     */
    private ArrayList<Channel> parseJsonArray(JSONArray jsonArray) {
        ArrayList<Channel> channelList = new ArrayList<Channel>();
        if (jsonArray == null)
            return channelList;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                channelList.add(new Channel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channelList;
    }

    /**
     * Returns "" on any failure, which parseJsonObject then turns into a null result.
     */
    private String readFormAssert() {
        String result = "";
        try {
            InputStream in = mContext.getResources().getAssets().open("channel/channel.json");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The url selects the downloaded file SAVE_PATH + md5(url). If that file is missing or fails
     * to decode, the asset "channel/" + md5(icon of asset major entry pos) is used instead. An
     * IOException while opening that asset yields null.
     */
    public Bitmap readImage(String url, int pos) {
        String urlMD5 = Utils.MD5Encode(url);
        Log.d(TAG, "readImage url: " + urlMD5);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = createOptions();
            String fileName = SAVE_PATH + urlMD5;
            if (hasCache(fileName)) {
                bitmap = BitmapFactory.decodeFile(fileName, options);
            }
            if (bitmap == null) {
                String md5 = Utils.MD5Encode(mAssetMajorChannelList.get(pos).icon);
                InputStream is = mContext.getResources().getAssets().open("channel/" + md5);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory,
        // but the alpha channel is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    private boolean hasCache(String fileName) {
        File saveFile = new File(fileName);
        if (saveFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches each URL at most once, because an existing file with the same MD5 name skips the
     * download; readImage uses the same naming.
     */
    public void loadImageFromHttp(String url) {
        String urlMD5 = Utils.MD5Encode(url);
        String fileName = SAVE_PATH + urlMD5;
        if (!hasCache(fileName)) {
            getFromHttp(url, fileName);
        }
    }

    /**
     * Streams the response into the file in 8 KB chunks, overwriting any existing content.
     * IOExceptions are only logged.
     */
    private void getFromHttp(String urlString, String savePath) {
        Log.d(TAG, "getFromHttp urlString: " + urlString + ", to localPath: " + savePath);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        FileOutputStream mFos =null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = urlConnection.getInputStream();
            File f = new File(savePath);
            if (!f.exists()) {
                // Recreates the save directory in case it was removed after the constructor ran.
                f.getParentFile().mkdirs();
                f  = new File(savePath);
            }
            mFos= new FileOutputStream(f, false);
            byte data[] = new byte[8192];
            int nRead = -1;
            while ((nRead = in.read(data)) != -1) {
                mFos.write(data, 0, nRead);
            }
            mFos.flush();
        } catch (final IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if(mFos != null){
                    mFos.close();
                }
            } catch (final IOException e) {
            }
        }
    }

}
