/*
 * Unpacks a zip archive into a destination folder entry by entry, creating folders as needed and
 * copying each file through an 8 KB buffer. Each entry's path is first resolved canonically. An
 * entry that would land outside the destination stops the extraction with an IOException, and
 * files already written stay on disk.
 */
package com.qihoo.video.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipAntUtils {

    /**
     * Extracts every entry of the zip file into destDir, keeping the folders inside it.
     */
    public static void unZipFile(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry "../x" under "/d"
                // resolves to "/x" and fails the check.
                String destPath = dest.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // The separator suffix stops a sibling such as "/data2" from passing as inside
                // "/data".
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parent folders of files whose folder entry comes later in the
                // archive or is absent.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            // The ZipFile is released whether extraction finishes or throws.
            zip.close();
        }
    }
}
