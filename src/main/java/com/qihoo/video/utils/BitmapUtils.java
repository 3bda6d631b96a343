/*
 * Decoding helpers for BitmapFactory; decode reads the file twice, first for its size only and
 * then for its pixels.
 */
package com.qihoo.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Options that decode to RGB_565, half the memory of ARGB_8888.
     */
    public static BitmapFactory.Options getRgb565Option() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Decodes a file, subsampled by the largest power of two that keeps it at least width x height.
     */
    public static Bitmap decode(String path, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A zero or negative target keeps the sample size at 1. For a 4000x3000 file and a
        // 1000x700 target, 2 and 4 pass but 8 gives 500 < 1000, so the result is 1000x750. An
        // undecodable file reports no size, which stops the loop, and the second decode returns
        // null.
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
