/*
 * Downloads an image URL to a destination file, or, for thumbnail URLs, renders a local video's
 * frame to a JPEG there. Network downloads go through the inherited ImageDownloader.download.
 * ImageBedUtils can rewrite the URL to HTTPS before the first try and after a failure.
 */
package com.qihoo.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A class to download {@link Bitmap}s.
 */
public class BitmapFetcher extends ImageDownloader {
    @Override
    public boolean download(String url, String dest) {
        if (url.trim().toLowerCase().startsWith("thumbnail")) {
            return getVideoThumbnail(url, dest);
        }
        if(ImageBedUtils.getInstance().forced){
        	url = ImageBedUtils.getInstance().httpUrl2HttpsUrl(url);
			Log.e("ImageBed", url);
        }
        boolean suc = super.download(url, dest);
        // Retries once when the inherited needHttpsDownload flag is set and the rewritten URL is
        // non-empty and starts with https.
        if (!suc && needHttpsDownload) {
        	url = ImageBedUtils.getInstance().httpUrl2HttpsUrl(url);
        	if(!TextUtils.isEmpty(url) && url.startsWith("https")){
        		suc = super.download(url, dest);
        	}
        	
        }
        return suc;
    }

    /**
     * 抓取本地视频的缩略图并保存到目标路径
     */
    private boolean getVideoThumbnail(String url, String dest) {
        // Writes a JPEG at quality 90. Any exception, including a null bitmap when no frame can be
        // extracted, makes this return false.
        try {
            String videoPath = url.substring("thumbnail://".length());
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            FileOutputStream out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 判断是否是图片文件
     */
    private boolean isImageFile(String filePath) {
        boolean isImageFlag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            isImageFlag = false;
        } else {
            try {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // 只解码尺寸时不返回Bitmap，按解析出的宽高判断
                BitmapFactory.decodeFile(filePath, opts);
                if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                    isImageFlag = false;
                } else {
                    isImageFlag = true;
                }
            } catch (Exception e) {
                isImageFlag = false;
            }
        }
        return isImageFlag;
    }

}
