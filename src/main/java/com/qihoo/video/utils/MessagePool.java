/*
 * Process-wide singleton that passes Bundles between callers by key. get removes the entry, so
 * each stored Bundle is returned once, and both methods are synchronized on the pool.
 */
package com.qihoo.video.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MessagePool {

	private Map<String, Bundle> mPool;
	
	private MessagePool() {
		mPool = new HashMap<String, Bundle>();
	}
	
	private static MessagePool INSTANCE = new MessagePool();
	
	public static MessagePool getInstance() {
		return INSTANCE;
	}
	
	public synchronized void put(String key, Bundle message) {
		mPool.put(key, message);
	}
	
	public synchronized Bundle get(String key) {
		// A second get for the same key returns null.
		return mPool.remove(key);
	}
}
