/*
 * Holds a map of resource entries from a server response and notifies its Observable observers
 * each time the map is replaced. request runs a background task in two stages. First it loads the
 * cached response from JsonCacheManager and notifies observers. Then it fetches fresh data, caches
 * the raw text and loads it again, so observers can be notified twice per request. load turns each
 * top-level key into the class set by registerClass, or keeps it as a raw string, so classes must
 * be registered before request runs.
 */
package com.qihoo.video.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.video.httpservices.BaseQihooRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

/**
 * 云资源管理器(只管理APP启动后获取的数据，有变化就通知外面)
 * 存储格式是通用的
 * 
 *
 */
public class CloudResourceManager extends Observable {
    
    private static CloudResourceManager INSTANCE = new CloudResourceManager();
    public static CloudResourceManager getInstance() {
        return INSTANCE;
    }
    
    private CloudResourceManager() {
        
    }

    private BaseQihooRequest mRequest = null;
    
    private static final String METHOD = "cloud";

    /**
     * Cache key. JsonCacheManager names the file by its MD5, so the key must stay the same across
     * runs for the cache to be found.
     */
    private static final String KEY_CACHE = "com.qihoo.video.manager.CloudResourceManager.KEY_CACHE";
    
    public static final String BANNER_AD_MARK = "adTag";

    public static final String HEADERIMAGE = "topLoading";

    private String getMock() {
        String mock = "{\n" +
                "          \"topLoading\":{\n" +
                "               \"url\":\"http:\\/\\/p9.cdn.example\\/t01efd7d20b0b92788b.png\",\n" +
                "                \"isStretch\":\"1\"\n" +
                "                },\n" +
                "           \"tabBar\":[\n" +
                "               \"http:\\/\\/p9.cdn.example\\/t01efd7d20b0b92788b.png\",\n" +
                "               \"http:\\/\\/p8.cdn.example\\/t01c2ad494e66aab595.jpg\",\n" +
                "               \"http:\\/\\/p2.cdn.example\\/t01efd7d20b0b92788b.png\",\n" +
                "               \"http:\\/\\/p1.cdn.example\\/t01c2ad494e66aab595.jpg\"\n" +
                "                ]\n" +
                "            }\n";
        
        return mock;
    }
    
    public void request() {
        // Only one fetch runs at a time, so one still in flight is cancelled first.
        if (mRequest != null) {
            mRequest.cancel(true);
        }
        mRequest = new BaseQihooRequest(null, null, null, METHOD) {
            @Override
            protected Object doInBackground(Object... params) {
                Thread currThread = Thread.currentThread();
                Log.i("xwc", "doInBackground");
                // Each interrupt check returns false, so onPostExecute skips notifying observers
                // but still clears mRequest.
                if (currThread.isInterrupted()) {
                    return false;
                }
                
                JsonCacheManager manager = JsonCacheManager.getInstance();
                String cacheData = manager.read(KEY_CACHE);
                // Cached data is published before the network answers. A missing or unparsable
                // cache makes load return false and skips this notification.
                if (CloudResourceManager.this.load(cacheData)) {
                    publishProgress();
                }
                
                if (currThread.isInterrupted()) {
                    return false;
                }
                
                appendGetParameter("method", "cloud.source");

                String result = "";
                try {
                    // A null response returns false and leaves the cached map in place. If the
                    // call throws, result stays empty, the cache is not rewritten and the last
                    // load returns false.
                    JSONObject ret = requestGetDataJsonObject();
                    if (ret == null)
                        return false;
                    result = ret.toString();
                    Log.i("jy", "cloud.resource: " + result);
                    
                    manager.write(KEY_CACHE, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (currThread.isInterrupted()) {
                    return false;
                }
                return CloudResourceManager.this.load(result);
            }
            
            @Override
            protected void onPostExecute(Object v) {
                Boolean result = (Boolean) v;
                if (result) {
                    CloudResourceManager.this.setChanged();
                    CloudResourceManager.this.notifyObservers();
                }
                CloudResourceManager.this.mRequest = null;
            }
            
            @Override
            protected void onProgressUpdate(Object... values) {
                // notifyObservers does nothing unless setChanged is called first, hence the pair
                // here and in onPostExecute.
                CloudResourceManager.this.setChanged();
                CloudResourceManager.this.notifyObservers();
            }
        };
        mRequest.executeOnPoolExecutor();
    }
    
    /**
     * load replaces this reference as a whole instead of editing it. Because it is volatile, a
     * thread calling get sees either the old map or the complete new one.
     */
    private volatile Map<String, Object> mMap = new HashMap<String, Object>();
    private Map<String, Class> mClassMap = new HashMap<String, Class>();
    
    private boolean load(String data) {
        // Null, empty, or text that is not a JSON object returns false and keeps the current map.
        if (!TextUtils.isEmpty(data)) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            //根据名字解析其中的类，放到数据集里
            Iterator<String> iter = jsonObject.keys();
            Map<String, Object> map = new HashMap<String, Object>();
            Gson gson = new Gson();
            while (iter.hasNext()) {
                String key = iter.next();
                // optString yields nested objects and arrays as JSON text. For example, with
                // "topLoading" registered, its object text becomes an instance of that class. An
                // unregistered "tabBar" array stays as its JSON string.
                String item = jsonObject.optString(key);
                if (mClassMap.containsKey(key)) {
                    // A value Gson cannot map is left out of the map, yet load still returns true.
                    try {
                        map.put(key, gson.fromJson(item, mClassMap.get(key))); //name和类必须对应的好
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    map.put(key, item); //没注册就原始rawdata
                }
                
            }
            
            mMap = map;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        return false;
    }
    
    /**
     * 获取数据, 类型自己强转
     * @param name
     * @return
     */
    public Object get(String name) {
        return mMap.get(name);
    }
    
    /**
     * 注册类
     * @param name
     * @param clazz
     */
    public void registerClass(String name, Class<? extends Serializable> clazz) {
        mClassMap.put(name, clazz);
    }
}
