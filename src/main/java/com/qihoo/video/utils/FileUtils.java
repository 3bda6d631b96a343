/*
 * The static helpers delete by path; only deleteFolderFiles needs the lazily created singleton.
 * All of them delete through deleteTree, which empties a folder depth-first before deleting it.
 */
package com.qihoo.video.utils;

import java.io.File;
import java.io.IOException;

/**
 * Deletes files and folder trees.
 */
public class FileUtils {

    private static FileUtils sInstance;

    public static synchronized FileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    public static File getFileByPath(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * Only a regular file is deleted; a folder or a missing path is left alone, and nothing
     * reports the outcome.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void deleteDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            deleteTree(dir);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFolder(String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    /**
     * Deletes what the folder holds, and the folder (or file) itself when deleteThisPath is set.
     *
     * @return true when everything asked for is gone
     * @throws IOException when something could not be deleted
     */
    public Boolean deleteFolderFiles(String path, boolean deleteThisPath) throws IOException {
        File file = new File(path);
        File[] children = file.listFiles();
        // listFiles is null when the path is not a readable folder, so in that case only the path
        // itself can be deleted.
        if (children != null) {
            for (File child : children) {
                if (!deleteTree(child)) {
                    throw new IOException("cannot delete " + child);
                }
            }
        }
        // Never returns false: it returns true or throws, and a missing path with deleteThisPath
        // set still counts as done.
        if (deleteThisPath && file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        return true;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that is not empty; their
                // results are ignored, and the final check reports whether this file is gone.
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
