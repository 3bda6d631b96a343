/*
 * Returns the whole body as one string, or null when the response has no entity.
 */
package com.qihoo.video.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a response body as UTF-8 text, inflating it when the server sent it gzip-encoded.
 */
public class GzipUtils {

    public static String getJsonStringFromGZIP(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        // Any Content-Encoding containing "gzip", in any case, takes the inflating path; otherwise
        // EntityUtils decodes with the response's charset, falling back to UTF-8.
        if (encoding == null || encoding.getValue() == null || !encoding.getValue().toLowerCase().contains("gzip")) {
            return EntityUtils.toString(entity, "UTF-8");
        }
        InputStream in = new GZIPInputStream(entity.getContent());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing the GZIPInputStream also closes the entity stream it wraps, on success or on
            // a read error.
            in.close();
        }
    }
}
