/*
 * Process-wide holder that creates and caches the managers for channels, favorites, history,
 * search and TV. The instance is created once with a context and builds the user's channel manager
 * right away. The other managers are fetched from their own singletons on first use and kept here.
 * saveAll saves the channel items and any other manager that has already been loaded.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.BigChannel;

public class CacheDataManager {

	/**
	 * Public and filled lazily by getNetFetchChannel; callers may also set it directly.
	 */
	public BigChannel netFetchChannel = null;

	public interface ValueCallback<T> {

		public void onReceiveValue(T value);
	}


	private Context mContext = null;

	private BigChannel bigChannel = null;
	private ChannelItemManager myChannelItem = null;
	private FavoriteManager favoriteManager = null;
	private HistoryManager historyManager = null;

	

	private SearchHistoryManager searchManager = null;

	private static volatile CacheDataManager cacheDataManager = null;

	private TVManager tvMananger = null;

	private CacheDataManager() {

	}

	/**
	 * Only the first call has any effect, so later calls with another context are ignored.
	 */
	public static void initCacheDataManager(Context ct) {

		if (cacheDataManager == null) {
			synchronized (CacheDataManager.class) {
				if (cacheDataManager == null) {
					cacheDataManager = new CacheDataManager();
					cacheDataManager.mContext = ct;
					// Built at creation time, so saveAll can rely on it being present.
					cacheDataManager.myChannelItem = ChannelItemManager
							.createMyChannel(cacheDataManager.mContext);
				}
			}
		}
	}

	public static CacheDataManager getInstance() {
		if (cacheDataManager == null) {
			// Falls back to the application context when nothing called initCacheDataManager
			// earlier.
			initCacheDataManager(QihuVideoApplication.getContext());
			Log.d("CacheDataManager", "为初始化CacheDataManager");
		}
		return cacheDataManager;
	}


	public ChannelItemManager getMyChannelItems() {
		return cacheDataManager.myChannelItem;
	}

	/**
	 * 获取初始时候的大频道
	 * 
	 * @return
	 */
	public BigChannel getOriginalBigChannel() {
		if (bigChannel == null) {
			// Loaded once and cached; saveAll writes it back only after this has run.
			bigChannel = BigChannel.loadOriginalBigChannel(mContext);
		}
		return bigChannel;
	}

	/**
	 * 获取查询管理
	 * 
	 * @return
	 */
	public SearchHistoryManager getSearchManager() {
		if (searchManager == null) {
			searchManager = SearchHistoryManager.getInstance();
		}
		return searchManager;
	}
	
	/**
	 * 从联网获取资源的列表
	 * @return
	 */
	public BigChannel getNetFetchChannel() {
		if(netFetchChannel == null) {
			// 从联网获取资源的列表
			netFetchChannel = BigChannel
					.getNetFetchSubscribeChannel(mContext);
		}
		return netFetchChannel;
	}

	

	

	public void saveAll() {
		// Channel items are always saved, while favorites, history and the big channel are saved
		// only if they were loaded through their getters.
		myChannelItem.saveAll();
		if (bigChannel != null) {
			bigChannel.saveToDatabase();
		}

		if (favoriteManager != null) {
			favoriteManager.saveToDatabase();
		}
		if (historyManager != null) {
			historyManager.saveAll();
		}
	}
	
	/** 获取收藏 */
	public FavoriteManager getFavorites() {
		if (favoriteManager == null) {
			favoriteManager = FavoriteManager.getInstance();
		}
		return favoriteManager;
	}

	/** 获取播放历史 */
	public HistoryManager getHistoryManager() {
		if (historyManager == null) {
			historyManager = HistoryManager.getInstance();
		}
		return historyManager;
	}
	
	/** 获取TVManager */
	public TVManager getTVManager(Context context) {
		if (tvMananger == null) {
			// The context is used only on the first call; later calls return the cached manager.
			tvMananger = TVManager.getInstance(context);
		}
		return tvMananger;
	}


}
