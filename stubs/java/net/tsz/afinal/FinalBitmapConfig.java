/* Stand-in for afinal's FinalBitmapConfig: the downloader, cache settings and view-tag id FinalBitmap works with. */
package net.tsz.afinal;

import android.app.Application;

import com.qihoo.video.utils.ImageDownloader;

import net.tsz.afinal.bitmap.core.BitmapCache;

public class FinalBitmapConfig {
    final ImageDownloader downloader;
    final BitmapCache.BitmapCacheConfig cacheConfig;
    final int tagId;

    private FinalBitmapConfig(Builder builder) {
        downloader = builder.mDownloader;
        cacheConfig = builder.mCacheConfig;
        tagId = builder.mTagId;
    }

    public static class Builder {
        private ImageDownloader mDownloader;
        private BitmapCache.BitmapCacheConfig mCacheConfig;
        private int mTagId;

        public Builder(Application application) {
            mCacheConfig = new BitmapCache.BitmapCacheConfig(application);
        }

        public Builder downloader(ImageDownloader downloader) {
            mDownloader = downloader;
            return this;
        }

        public Builder cacheConfig(BitmapCache.BitmapCacheConfig cacheConfig) {
            mCacheConfig = cacheConfig;
            return this;
        }

        /** The view-tag key under which FinalBitmap marks the url a view is waiting for. */
        public Builder tagId(int tagId) {
            mTagId = tagId;
            return this;
        }

        public FinalBitmapConfig build() {
            return new FinalBitmapConfig(this);
        }
    }
}
