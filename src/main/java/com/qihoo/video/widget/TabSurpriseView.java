/*
 * Shows one image from a list of URLs at a time. setImage runs a single background task that
 * downloads any uncached files into the image cache, decodes them at a target size, and then
 * notifies the listener whether or not the load succeeded. onMeasure sizes the only child to the
 * view width divided by the URL count. show(index) displays the chosen bitmap and lays the
 * ImageView out in the index-th column. A setImage call made while a load is running is dropped.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.BitmapUtils;
import com.qihoo.video.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabSurpriseView extends FrameLayout {
	private ImageView mImage;

	public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
		mOnLoadedListener = onLoadedListener;
	}

	/**
	 * Returns a fixed list of four sample image URLs.
	 */
	public static List<String> getMock() {
		List<String> list = new ArrayList<String>();
		list.add("http://pic.yupoo.com/sampleuser/E56uBg8S/medish.jpg");
		list.add("http://pic.yupoo.com/sampleuser/E56uy8rW/medish.jpg");
		list.add("http://pic.yupoo.com/sampleuser/E56tRwSA/medish.jpg");
		list.add("http://www.99danji.com/upload/201212/2012120758618517.jpg");

		return list;
	}

	/**
	 * Each array element is taken as a string; malformed JSON makes the constructor throw, so an
	 * empty list is returned.
	 */
	public static List<String> parseJson(String json) {
		List<String> result = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				result.add(jsonArray.optString(i));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public TabSurpriseView(Context context) {
		super(context);
		init(context);
	}

	public TabSurpriseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public TabSurpriseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mImage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// At least 1, so an empty loader cannot divide by zero; a 900-pixel view with 3 URLs gives
		// each child 300 pixels.
		int count = Math.max(1, mLoader.size());
		int width = getMeasuredWidth() / count;
		int height = getMeasuredHeight();

		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			View child = getChildAt(i);
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		changePlace();
	}

	/**
	 * Uses the image's own width as the column width: index 2 with width 300 places it from 600 to
	 * 900.
	 */
	private void changePlace() {
		int h = mImage.getHeight();
		int w = mImage.getWidth();
		mImage.layout(w * mIndex, 0, (mIndex + 1) * w, h);
	}

	private ImagesLoader mLoader = new ImagesLoader();
	private OnLoadedListener mOnLoadedListener;
	private ParallelAsyncTask<List<String>, Void, Boolean> mLoadTask;

	public void setImage(List<String> urls) {
		// Only one load runs at a time; onPostExecute clears the task so the next call can start.
		if (mLoadTask != null) {
			return;
		}

		int w = getWidth();
		int h = getHeight();
		// Before layout the size is zero, so a square of screen width divided by the URL count is
		// used; mLoader.size() still reflects the previous load here. Example: 1080 pixels and 4
		// URLs gives 270 by 270.
		if (w * h == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int count = Math.max(1, mLoader.size());
			w = h = metrics.widthPixels / count;
		}
		final int finalW = w;
		final int finalH = h;
		mLoadTask = new ParallelAsyncTask<List<String>, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(List<String>... params) {
				if (params == null || params.length != 1)
					return false;
				return mLoader.load(params[0], finalW, finalH);
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (mOnLoadedListener != null) {
					mOnLoadedListener.onLoad();
				}
				mLoadTask = null;
			}

		};
		mLoadTask.execute(urls);
	}

	public static class ImagesLoader {
		private List<String> mUrlList = new ArrayList<String>();
		private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

		/**
		 * Runs on the background thread. It returns false when the target size is zero or any file
		 * is still missing after download, clearing the bitmaps in the latter case. size() reports
		 * the new URL list even on failure, so callers rely on get() returning null.
		 */
		public boolean load(List<String> urlList, int w, int h) {
			mUrlList.clear();
			if (urlList != null) {
				mUrlList.addAll(urlList);
			}

			// 先下载
			for (String uri : mUrlList) {
				String path = getFilePath(uri);
				// Cached files are named by the MD5 of their URL, so a URL downloaded before is
				// reused.
				if (new File(path).exists()) {
					continue;
				}
				IOUtils.download(uri, path);
			}

			if (w * h == 0) {
				Log.i("jy", "ImagesLoader w * h == 0");
				return false;
			}

			// 再解码
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (String uri : mUrlList) {
				String path = getFilePath(uri);
				if (new File(path).exists() == false) {
					mBitmapList.clear();
					return false;
				}
				// Decoded into a new list that replaces mBitmapList, so get() indexes match this
				// load and the old bitmaps are no longer held.
				bitmaps.add(BitmapUtils.decode(path, w, h,
						Bitmap.Config.ARGB_8888));
			}
			mBitmapList = bitmaps;
			return true;

		}

		public int size() {
			return mUrlList.size();
		}

		public Bitmap get(int index) {
			if (index < 0 || index >= mBitmapList.size()) {
				return null;
			}
			return mBitmapList.get(index);
		}

		private String getFilePath(String uri) {
			return AppFolderManager.getInstance().getImageCacheFolder()
					+ File.separator + MD5Utils.encode(uri.getBytes());
		}
	}

	public interface OnLoadedListener {
		public void onLoad();
	}

	private int mIndex = 0;

	/**
	 * Returns false when there are no URLs or no decoded bitmap at that index; otherwise it shows
	 * the bitmap and moves the image into its column.
	 */
	public boolean show(int index) {
		Log.i("jy", "show " + index + ", " + mLoader.mBitmapList.size());
		if (mLoader.size() <= 0) {
			return false;
		}
		if (mLoader.get(index) == null) {
			return false;
		}
		mImage.setImageBitmap(mLoader.get(index));
		mIndex = index;
		changePlace();
		return true;
	}

}
