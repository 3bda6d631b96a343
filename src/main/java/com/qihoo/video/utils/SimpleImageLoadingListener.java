/*
 * Empty implementation of every ImageLoadingListener callback, so callers can override only the
 * callbacks they need.
 */
package com.qihoo.video.utils;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view) {
		
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap,
			byte[] data) {
		
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
