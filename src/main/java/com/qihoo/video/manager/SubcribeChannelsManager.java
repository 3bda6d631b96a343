/*
 * Caches subscribed channel items in one process-wide instance holding a static list that starts
 * empty. Items are appended, looked up by id, or read by position.
 */
package com.qihoo.video.manager;

import android.util.Log;

import com.qihoo.video.model.ChannelItem;

import java.util.ArrayList;

/**
 * 订阅频道的缓存
 */
public class SubcribeChannelsManager {
    private volatile static SubcribeChannelsManager channelsManager = null;
    /**
     * The list is created inside the same synchronized block as the instance; addChannel and
     * isExistChannelItem lock on it.
     */
    private static ArrayList<ChannelItem> channelItems = null;

    public static SubcribeChannelsManager getInstance() {
        if (channelsManager == null) {
            synchronized (SubcribeChannelsManager.class) {
                if (channelsManager == null) {
                    channelsManager = new SubcribeChannelsManager();
                    channelItems = new ArrayList<ChannelItem>();
                    Log.d("CacheDataManager", "为初始化CacheDataManager");
                }
            }
        }
        return channelsManager;
    }

    public void addChannel(ChannelItem item) {
        synchronized (channelItems) {
            // No duplicate check is made; isExistChannelItem can be used first.
            channelItems.add(item);
        }
    }

    /**
     * Despite its name, this returns the first item with the given id, or null when none matches.
     */
    public ChannelItem isExistChannelItem(int id) {
        synchronized (channelItems) {
            for (ChannelItem item : channelItems) {
                if (item.getId() == id) {
                    return item;
                }
            }
            return null;
        }
    }

    public int getCount() {
        if (channelItems == null) {
            return 0;
        }
        return channelItems.size();
    }

    public ChannelItem getChannelItemAt(int index) {
        // Out-of-range indexes, such as -1 or getCount(), give null.
        if (index > -1 && index < channelItems.size()) {
            return channelItems.get(index);
        }
        return null;
    }
}
