/*
 * Lists storage mount points. It reads /system/etc/vold.fstab (path from
 * Environment.getRootDirectory) and keeps dev_mount lines that are not comments and do not mention
 * usb. From each kept line it takes the third whitespace field when that field starts with '/'. If
 * that gives nothing it asks MountChecker, then uses the external storage directory when mounted,
 * and the result can still be null. Every getStoragePaths call re-reads the file into the shared
 * cache list.
 */
package com.qihoo.video.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class VoldInfoUtil {
    private static VoldInfoUtil dev = null;
    /**
     * Index of the mount-point field in a split dev_mount line: "dev_mount sdcard /mnt/sdcard auto
     * ..." has "/mnt/sdcard" at index 2.
     */
    private final int NMOUNT_POINT = 2;
    public final String HEAD = "dev_mount";
    private final File VOLD_FSTAB = new File(Environment.getRootDirectory()
            .getAbsoluteFile()
            + File.separator
            + "etc"
            + File.separator + "vold.fstab");
    private ArrayList<String> cache = new ArrayList<String>();

    /**
     * Lazy singleton with no locking.
     */
    public static VoldInfoUtil getInstance() {
        if (dev == null)
            dev = new VoldInfoUtil();
        return dev;
    }

    @SuppressLint("DefaultLocale")
    private void initVoldFstabToCache() throws IOException {
        // Cleared before the file is opened, so a missing file leaves the cache empty and
        // getStoragePaths falls back.
        cache.clear();
        BufferedReader br = new BufferedReader(new FileReader(VOLD_FSTAB));
        String tmp = null;
        while ((tmp = br.readLine()) != null) {
            Log.e("TAG_SDCARD", "VoldInfo: " + tmp);
            if (tmp.startsWith("#")
                    || tmp.toLowerCase().contains("usb")
                    || !tmp.contains(HEAD)) {
                continue;
            }
            // Only one leading space is removed; getStoragePaths trims again before splitting.
            if (tmp.startsWith(" ")) {
                tmp = tmp.substring(1);
            }
            cache.add(tmp);
        }
        br.close();
        cache.trimToSize();
    }

    public String[] getStoragePaths() {
        try {
            initVoldFstabToCache();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] paths = null;
        if (!cache.isEmpty()) {
            ArrayList<String> pathsList = new ArrayList<String>();
            for (int i = 0; i < cache.size(); i++) {
                String[] tmp = cache.get(i).trim().split("\\s+");
                if (!tmp[NMOUNT_POINT].startsWith("/"))
                    continue;
                pathsList.add(tmp[NMOUNT_POINT]);
            }
            if (!pathsList.isEmpty()) {
                paths = pathsList.toArray(new String[pathsList.size()]);
            }
        }
        // 如果读vold.fstab失败，尝试读取mount信息
        if(paths==null)
            paths = MountChecker.INSTANCE.getStoragePath();
        // 如果读mount信息失败，尝试读取Environment信息
        if (paths == null)
            paths = getSDPathFromEnvironment();
        return paths;
    }

    /**
     * One-element array holding the external storage path when its state is MEDIA_MOUNTED,
     * otherwise null.
     */
    private String[] getSDPathFromEnvironment() {
        String[] path = null;
        Log.e("TAG_SDCARD", "VoldInfoUtil-getSDPathFromEnvironment(): 读取Vold.fstab失败，尝试读取Environment");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = new String[1];
            path[0] = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }
}
