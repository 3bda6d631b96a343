/*
 * Stores and reads back small UTF-8 texts, one file each, under a folder. Every method joins dir
 * and fileName with the platform separator, so write, read and delete all address the same file.
 * Failures are printed and swallowed, so callers see only a missing file or a null result.
 */
package com.qihoo.download.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps small texts (a download's segment state) as files named fileName in a cache folder.
 */
public class CacheManager {

	public static void write(String dir, String fileName, String content) {
		// Creates the folder and any missing parents; the result is ignored because mkdirs also
		// returns false when the folder already exists.
		new File(dir).mkdirs();
		try {
			// Opening the stream truncates an existing file, so each write replaces the whole
			// text.
			FileOutputStream out = new FileOutputStream(dir + File.separator + fileName);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no such file; deleteAfterRead removes it once read.
	 */
	public static String read(String dir, String fileName, boolean deleteAfterRead) {
		File file = new File(dir + File.separator + fileName);
		if (!file.exists()) {
			return null;
		}
		String content = null;
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length at this moment; the loop keeps reading
			// because one read may return fewer bytes than asked.
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			while (read < buffer.length) {
				int count = in.read(buffer, read, buffer.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			in.close();
			// Only the bytes actually read are decoded, so a file that shrank meanwhile gives a
			// shorter text.
			content = new String(buffer, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Deletion runs even when reading failed, in which case null is returned and the file is
		// gone.
		if (deleteAfterRead) {
			file.delete();
		}
		return content;
	}

	public static void delete(String dir, String fileName) {
		new File(dir + File.separator + fileName).delete();
	}
}
