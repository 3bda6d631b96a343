/*
 * Maps six fixed channel categories between a 1-based id, a localized display name taken from
 * string resources, and an English key. getInstance builds the table once, using double-checked
 * locking. The two reverse lookups scan the table and return 0 when nothing matches, while
 * getCateName returns "" for ids outside 1..6.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.util.Log;

import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;

public class ChannelCatelogManager {
    private Context mContext = null;
    class ChannelCatelog{
    	public ChannelCatelog(int catelogIndex, String catelogName,
				String englishName) {
			super();
			this.catelogIndex = catelogIndex;
			this.catelogName = catelogName;
			this.englishName = englishName;
		}
		int catelogIndex;
    	String catelogName=null;
    	String englishName=null;
    };
    ChannelCatelog[] channelCatelog = null;
    /**
     * volatile so that a thread passing the unsynchronized first null check sees the fully built
     * instance, with its array already filled.
     */
    private static volatile ChannelCatelogManager channelItemModel = null;
    private ChannelCatelogManager(){}
    public static ChannelCatelogManager getInstance() {
	 	if (channelItemModel == null) {
		     synchronized (ChannelCatelogManager.class) {
			     if (channelItemModel == null) {
				    	ChannelCatelogManager instance = new ChannelCatelogManager();
				    	instance.mContext = QihuVideoApplication.getContext();
					    instance.initChannellCatelog();
					    channelItemModel = instance;
			    }
		     }
	 	}    	
    	return channelItemModel;
    }

    /**
     * Builds the array on this instance, so it runs before the singleton is assigned.
     * The six indexes 1..6 must match the array positions 0..5, because getCateName uses id-1.
     */
    void initChannellCatelog() {
    	channelCatelog = new ChannelCatelog[6];
    	channelCatelog[0] = new ChannelCatelog(1, mContext.getResources().getString(R.string.type_dianshiju), "channel");
    	channelCatelog[1] = new ChannelCatelog(2, mContext.getResources().getString(R.string.type_dianying), "movies");
    	channelCatelog[2] = new ChannelCatelog(3, mContext.getResources().getString(R.string.type_zongyi), "variety");
    	channelCatelog[3] = new ChannelCatelog(4, mContext.getResources().getString(R.string.type_donghua), "anime");
    	channelCatelog[4] = new ChannelCatelog(5, mContext.getResources().getString(R.string.type_tuijian), "hot");
    	channelCatelog[5] = new ChannelCatelog(6, mContext.getResources().getString(R.string.type_mingxing), "entertainment");
    }
    /**
     *  id是从1开始的，而channelCatelog数组下标从0开始
     */

    public String getCateName(int id) {
    	// Example: id 2 becomes index 1, which returns the type_dianying string. An id of 0
    	// becomes -1, which is logged, and the method returns "".
    	id--;
        if (id >= 0 && id < channelCatelog.length) {
            return channelCatelog[id].catelogName;
        }
        Log.d("ChannelCatelogManager", "\u6ca1\u6709\u6b64id\u8282\u70b9 " + id);
        return "";
    }

    /**
     * compareTo == 0 is an exact, case-sensitive match against the localized name. The fallback 0
     * is never a real id, because ids run from 1 to 6.
     */
    public int getCatelogId(String catelogName) {
        //仅仅搜索
    	int catelog = -1;
        for (ChannelCatelog catelogItem: channelCatelog) {
            if (catelogItem.catelogName.compareTo(catelogName) == 0) {
                catelog = catelogItem.catelogIndex;
                break;
            }
            
        }
        if (catelog == -1) {
            Log.d("ChannelCatelogManager", "catelogName\u4e0d\u5b58\u5728 " + catelogName);
            catelog = 0;
        }
        return catelog;
    }
    /**
     * Example: "anime" returns 4, while "Anime" matches nothing and returns 0.
     */
    public int getCatelogIdByEnglish(String englishName) {
        //仅仅搜索        
    	int catelog = -1;
        for (ChannelCatelog catelogItem: channelCatelog) {
            if (catelogItem.englishName.compareTo(englishName) == 0) {
                catelog = catelogItem.catelogIndex;
                break;
            }
            
        }
        if (catelog == -1) {
            Log.d("ChannelCatelogManager", "englishName\u4e0d\u5b58\u5728 " + englishName);
            catelog = 0;
        }
        return catelog;
    }


}
