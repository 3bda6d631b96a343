/*
 * Caches three server JSON payloads for the main screen (tab list, game entry badge, hotword) as
 * files in a mainActivity folder under the app's private files directory, using JsonCacheManager
 * for reads and writes. The badge and hotword payloads are parsed into memory once, when the
 * singleton is built. The tab list is read from disk on each getTabCache call. Each save method
 * first compares the new payload with state kept in memory: an MD5 of the last tab JSON read, the
 * badge version, or the first hotword's title. It writes only when that differs.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.model.GameEntryBadgeInfo;
import com.qihoo.video.model.MainHotword;
import com.qihoo.video.model.MainTab;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabCacheManager {

    private static final String TAG = "MainTabCacheManager";
    /**
     * Must stay declared above SAVE_PATH, because instance field initializers run in textual order
     * and SAVE_PATH dereferences mContext.
     */
    private Context mContext = QihuVideoApplication.getContext();

    private static final String JSON_CACHE_NAME_TAB = "mainTab";
    private static final String JSON_CACHE_NAME_BADGE = "gameBadge";
    private static final String JSON_CACHE_NAME_HOTWORD = "hotword";
    private final String SAVE_PATH = mContext.getFilesDir().getAbsolutePath() + "/mainActivity/";

    private static MainTabCacheManager sInstance;
    /**
     * MD5 of the tab JSON last read by getTabCache. It is null until then, so a saveTabCache
     * before any read always counts as a change.
     */
    private String mLastMD5;

    private GameEntryBadgeInfo mCacheGameInfo;
    private MainHotword mMainHotword;


    public synchronized static MainTabCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new MainTabCacheManager();
        }
        return sInstance;
    }


    /**
     * The folder is created before the two loads so that later writes have a target. The badge and
     * hotword fields are filled here from whatever an earlier run wrote.
     */
    private MainTabCacheManager() {
        File file = new File(SAVE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        loadGameBadgeInfo();
        loadHotwordCache();
    }

    public void saveTabCache(String jsonStr) {
        Log.d(TAG, "saveTabCache");

        if (isChanged(jsonStr)) {
            JsonCacheManager.getInstance().write(SAVE_PATH, JSON_CACHE_NAME_TAB, jsonStr);
            Log.e(TAG, "saveTabCache to : " + JSON_CACHE_NAME_TAB + ", jsonStr: " + jsonStr);
        }
    }

    /**
     * Returns null when nothing is cached or the stored text is not a JSON array. Recording the
     * MD5 here lets a later saveTabCache with identical text skip the write.
     */
    public ArrayList<MainTab> getTabCache() {
        try {
            String jsonStr = JsonCacheManager.getInstance().read(SAVE_PATH, JSON_CACHE_NAME_TAB);
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }

            mLastMD5 = Utils.MD5Encode(jsonStr);
            Log.d(TAG, "getTabCache() mLastMD5: " + mLastMD5);
            return parseJsonArray(new JSONArray(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Elements that fail to build a MainTab are skipped. For example, a three-element array with
     * one bad entry gives a two-item list.
     */
    private ArrayList<MainTab> parseJsonArray(JSONArray jsonArray) {
        ArrayList<MainTab> list = new ArrayList<MainTab>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(new MainTab(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Empty or unparseable input is ignored. A changed version, or no cached badge, resets the
     * clicked flag so that a badge dismissed for the old version shows again. The same version
     * leaves both the file and the flag untouched.
     */
    public void saveGameCache(String jsonStr) {
        GameEntryBadgeInfo newGameInfo = createGameBadgeInfo(jsonStr);
        if (newGameInfo != null) {
            Log.d(TAG, "saveGameCache mCacheGameInfo: " + mCacheGameInfo + ", newGameInfo: " + newGameInfo);
            if (mCacheGameInfo == null || !mCacheGameInfo.version.equals(newGameInfo.version)) {
                AppSettings.getInstance().setGameEntryClicked(false);
                JsonCacheManager.getInstance().write(SAVE_PATH, JSON_CACHE_NAME_BADGE, jsonStr);
                mCacheGameInfo = newGameInfo;
                Log.e(TAG, "saveGameCache to : " + JSON_CACHE_NAME_BADGE + ", and clear gameChilecked , jsonStr: " + jsonStr);
            }
        }
    }

    /**
     * True only when a badge is cached, its isShow() is true, and the game entry has not been
     * marked clicked since the last version change.
     */
    public boolean isShowGameBadge() {
        boolean show = false;
        if (mCacheGameInfo != null) {
            show = mCacheGameInfo.isShow();

            // 检查游戏tab红点是否已点击
            if (show) {
                if (AppSettings.getInstance().isGameEntryClicked()) {
                    show = false;
                }
            }
        }

        Log.d(TAG, "isShowGameBadge() show: " + show + ", mCacheGameInfo: " + mCacheGameInfo);
        return show;
    }

    private void loadGameBadgeInfo() {
        String data = JsonCacheManager.getInstance().read(SAVE_PATH, JSON_CACHE_NAME_BADGE);
        mCacheGameInfo = createGameBadgeInfo(data);
    }

    private GameEntryBadgeInfo createGameBadgeInfo(String jsonStr) {
        GameEntryBadgeInfo info = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                info = new GameEntryBadgeInfo(new JSONObject(jsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * The write is skipped only when both the cached and the new first hotword exist and share a
     * title. Otherwise the raw JSON is written and the in-memory copy is replaced, even with null
     * when the new payload has no usable hotword.
     */
    public void saveHotwordCache(String json) {
        MainHotword newMainHotword = getFirstHotword(json);
        Log.d(TAG, "saveHotwordCache() mMainHotword: " + mMainHotword + ", newMainHotword: " + newMainHotword);
        if (mMainHotword != null && newMainHotword != null && mMainHotword.title.equals(newMainHotword.title)) {
            return;
        }

        mMainHotword = newMainHotword;
        JsonCacheManager.getInstance().write(SAVE_PATH, JSON_CACHE_NAME_HOTWORD, json);
        Log.e(TAG, "saveHotwordCache() to: " + JSON_CACHE_NAME_HOTWORD + ", mMainHotword: " + newMainHotword + ", jsonStr: " + json);
    }

    public String getHotword() {
        return mMainHotword == null ? null : mMainHotword.title;
    }

    private void loadHotwordCache() {
        String data = JsonCacheManager.getInstance().read(SAVE_PATH, JSON_CACHE_NAME_HOTWORD);
        mMainHotword = getFirstHotword(data);
    }

    /**
     * Only element 0 is used. An empty array, an empty string or malformed JSON gives null.
     */
    private MainHotword getFirstHotword(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null && jsonArray.length() > 0) {
                return new MainHotword(jsonArray.getJSONObject(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Compares against the MD5 recorded by the last getTabCache, since saving does not update
     * mLastMD5.
     */
    private boolean isChanged(String jsonStr) {
        String newMD5 = Utils.MD5Encode(jsonStr);

        boolean changed = !newMD5.equals(mLastMD5);
        Log.d(TAG, "isChanged newMD5: " + newMD5 + ", mLastMD5: " + mLastMD5 + ", changed: " + changed);

        return changed;
    }
}
