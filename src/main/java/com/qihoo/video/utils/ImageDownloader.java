/*
 * download copies the response body into the destination file, records in needHttpsDownload
 * whether a plain-http attempt failed, and reports success as a boolean.
 */
package com.qihoo.video.utils;

import com.qihoo.video.httpservices.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file.
 */
public class ImageDownloader {

    /**
     * Set after a failed plain-http download, so a subclass can retry the image over https.
     */
    protected boolean needHttpsDownload = false;

    /**
     * Saves the body of url to dest; a failed download leaves no file behind.
     *
     * @return true when the whole body was saved
     */
    public boolean download(String url, String dest) {
        HttpURLConnection connection = null;
        File file = new File(dest);
        try {
            // The request goes to the URL that BaseRequest.serverUrl returns for the given one.
            connection = (HttpURLConnection) new URL(BaseRequest.serverUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Checked before the file is opened, so a bad status leaves nothing to delete; the
                // flag is set only for URLs starting with lowercase "http:", never "https:".
                needHttpsDownload = url.startsWith("http:");
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed before an exception reaches the catch below, so the
                // partial file can then be deleted.
                out.close();
                in.close();
            }
            // A success clears any flag left by an earlier failure.
            needHttpsDownload = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            needHttpsDownload = url.startsWith("http:");
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
