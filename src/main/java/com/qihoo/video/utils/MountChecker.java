/*
 * Enum singleton that reads the system mount table to test whether a path is mounted and to list
 * writable storage mount points. isMountFileExist must be called first, because it sets the file
 * that readMounts opens. Without it, opening fails, the exception is caught and the list stays
 * empty. Each query rereads the table into the shared list.
 */
package com.qihoo.video.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public enum MountChecker {
	INSTANCE;

	private static final String MOUNT_PATH = "/proc/mounts";

	private ArrayList<String> mountedDevices = new ArrayList<String>();
	private File file_mounts = null;

	public boolean isMountFileExist() {
		file_mounts = new File(MOUNT_PATH);
		if (file_mounts != null && file_mounts.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each line's second space-separated column is the mount point. Filtered mode skips lines
	 * containing "secure" or "asec" and keeps lines that contain "fat" or "fuse" anywhere.
	 */
	private void readMounts(boolean isFilter) {
		try {
			// Cleared first so the list holds only this read. An exception partway through leaves
			// a partial list.
			mountedDevices.clear();
			BufferedReader br = new BufferedReader(new FileReader(file_mounts));
			String line;
			while ((line = br.readLine()) != null) {
				Log.e("wcb", "mounts: " + line);
				if (!isFilter) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mountedDevices.add(columns[1]);
					}
				} else {
					if (!line.contains("secure") && !line.contains("asec")) {
						if (line.contains("fat")) {
							String columns[] = line.split(" ");
							if (columns != null && columns.length > 1) {
								mountedDevices.add(columns[1]);
							}
						} else {
							if (line.contains("fuse")) {
								String columns[] = line.split(" ");
								if (columns != null && columns.length > 1) {
									mountedDevices.add(columns[1]);
								}
							}
						}
					}
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPathMounted(String path) {
		readMounts(false);
		if (mountedDevices.isEmpty()) {
			return false;
		} else {
			// An exact match wins. On API 23 and later, a path also counts as mounted when its
			// parent directory is a mount point and the path is writable; for example "/a/b"
			// passes when "/a" is listed.
			if (mountedDevices.contains(path)) {
				return true;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					File file = new File(path);
					if (file != null) {
						if (mountedDevices.contains(file.getParent())
								&& file.canWrite()) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
	}
	
	public String[] getStoragePath() {
		readMounts(true);
		String[] paths = null;
		ArrayList<String> pathList = new ArrayList<String>();
		for (String path : mountedDevices) {
			File f = new File(path);
			if (f != null) {
				if (f.canWrite() && f.canRead()) {
					pathList.add(path);
				}
			}
		}
		// Returns null rather than an empty array when no mount point is both readable and
		// writable.
		if (!pathList.isEmpty()) {
			paths = pathList.toArray(new String[pathList.size()]);
		}
		return paths;
	}
}
