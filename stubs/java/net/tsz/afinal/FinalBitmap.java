/*
 * Stand-in for afinal's FinalBitmap: loads images through the configured downloader into a disk cache,
 * decodes them to the requested size, keeps them in a memory cache, sets the ImageView on the main
 * thread and reports to the listener.
 */
package net.tsz.afinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    private static final FinalBitmap INSTANCE = new FinalBitmap();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FinalBitmapConfig mConfig;
    private BitmapCache mCache;

    public static FinalBitmap getInstance() {
        return INSTANCE;
    }

    public void init(FinalBitmapConfig config) {
        mConfig = config;
        mCache = new BitmapCache(config.cacheConfig);
    }

    /**
     * Shows url in view, with defaultResId (if above 0) until it is loaded; the image is decoded to
     * about width x height when both are above 0. A view reused for another url before the load ends
     * is left alone and the listener gets onLoadingCancelled.
     */
    public void display(ImageView view, String url, ImageLoadingListener listener, int defaultResId, int width, int height) {
        view.setTag(mConfig.tagId, url);
        if (defaultResId > 0) {
            view.setImageResource(defaultResId);
        }
        load(view, url, listener, width, height);
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        load(null, url, listener, 0, 0);
    }

    public void removeDiskCache(String url) {
        mCache.getFile(url).delete();
    }

    private void load(final ImageView view, final String url, final ImageLoadingListener listener, final int width, final int height) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, view);
            }
            return;
        }
        if (listener != null) {
            listener.onLoadingStarted(url, view);
        }
        Bitmap cached = mCache.getBitmap(url);
        if (cached != null) {
            deliver(view, url, listener, cached, null);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = fetch(url);
                Bitmap bitmap = data == null ? null : decode(data, width, height);
                if (bitmap == null) {
                    mCache.getFile(url).delete();
                } else {
                    mCache.putBitmap(url, bitmap);
                }
                final byte[] bytes = data;
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, url, listener, result, bytes);
                    }
                });
            }
        });
    }

    /** The image bytes from the disk cache, downloaded into it first when missing; null on failure. */
    private byte[] fetch(String url) {
        File file = mCache.getFile(url);
        try {
            if (!file.exists()) {
                File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                if (!mConfig.downloader.download(url, tmp.getPath()) || !tmp.renameTo(file)) {
                    tmp.delete();
                    return null;
                }
                mCache.trimDisk();
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private void deliver(ImageView view, String url, ImageLoadingListener listener, Bitmap bitmap, byte[] data) {
        if (view != null && !url.equals(view.getTag(mConfig.tagId))) {
            if (listener != null) {
                listener.onLoadingCancelled(url, view);
            }
        } else if (bitmap == null) {
            if (listener != null) {
                listener.onLoadingFailed(url, view);
            }
        } else {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onLoadingComplete(url, view, bitmap, data);
            }
        }
    }
}
