/*
 * Loads the DS-DIGIB typeface from the app's assets for showing digits, and returns null when the
 * context is null.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 用于取得数字typeface
 */
public  class FontManager {
	public static Typeface getFDSDIGIBFont(Context context){
		if(context!=null){
			AssetManager mgr = context.getApplicationContext().getAssets();//得到AssetManager 
			// Each call creates a new Typeface; nothing is cached between calls.
			Typeface tf = Typeface.createFromAsset(mgr, "fonts/DS-DIGIB.TTF");
			return tf;
		}
		return null;
	}
}
