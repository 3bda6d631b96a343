/*
 * The singleton holds no state; each call opens its own connection, reads the whole body into a
 * byte array and always disconnects.
 */
package com.qihoo.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image into memory.
 */
public class ImageCacheNet {

    private static ImageCacheNet sInstance;

    public static synchronized ImageCacheNet getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheNet();
        }
        return sInstance;
    }

    /**
     * The image's bytes, or null when it could not be fetched.
     */
    public byte[] downloadImageFile(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for waiting on data; a timeout throws and ends in
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
