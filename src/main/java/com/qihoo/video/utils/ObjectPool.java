/*
 * Static key-to-object store shared by the whole process. get removes the entry, so each object is
 * handed over once, and clear empties the store.
 */
package com.qihoo.video.utils;

import java.util.HashMap;
import java.util.Map;

public class ObjectPool {

	private static Map<String, Object> mPool;
	
	private ObjectPool() {
		
	}
	
	static {
		mPool = new HashMap<String, Object>();
	}
		
	public static void put(String key, Object data) {
		mPool.put(key, data);
	}
	
	public static Object get(String key) {
		return mPool.remove(key);
	}
	
	public static void clear() {
		mPool.clear();
	}
}
