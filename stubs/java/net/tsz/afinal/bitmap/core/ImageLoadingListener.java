/* Stand-in for afinal's ImageLoadingListener: the callbacks of one FinalBitmap load. */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    /** data holds the encoded image as read from the disk cache, or null for a memory-cache hit. */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data);

    void onLoadingCancelled(String imageUri, View view);
}
