/* Stand-in for afinal's BitmapCache: a memory cache of decoded bitmaps and a size-bounded disk cache of image files. */
package net.tsz.afinal.bitmap.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class BitmapCache {

    public static class BitmapCacheConfig {
        private String mDiskCacheDir;
        private long mMaxDiskCacheSize = 10 * 1024 * 1024;

        public BitmapCacheConfig(Application application) {
            mDiskCacheDir = application.getCacheDir().getPath();
        }

        public void setDiskCacheDir(String dir) {
            mDiskCacheDir = dir;
        }

        public void setMaxDiskCacheSize(int size) {
            mMaxDiskCacheSize = size;
        }
    }

    private final BitmapCacheConfig mConfig;
    private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public BitmapCache(BitmapCacheConfig config) {
        mConfig = config;
    }

    public Bitmap getBitmap(String url) {
        return mMemory.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        mMemory.put(url, bitmap);
    }

    /** The disk-cache file of url, named by the MD5 of the url. */
    public File getFile(String url) {
        File dir = new File(mConfig.mDiskCacheDir);
        dir.mkdirs();
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the oldest files until the disk cache fits its maximum size. */
    public synchronized void trimDisk() {
        File[] files = new File(mConfig.mDiskCacheDir).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > mConfig.mMaxDiskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
