/*
 * Eager singleton that stores strings as files in a jcache folder under the app's files directory,
 * each file named by the MD5 of its key. write replaces the whole file. read returns its whole
 * text, or null when no file exists. I/O errors are printed and swallowed, so a failed write gives
 * the caller no sign.
 */
package com.qihoo.video.manager;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonCacheManager {
    private static JsonCacheManager INSTANCE = new JsonCacheManager();

    public static JsonCacheManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Runs when the class loads, so the application context must already exist. mkdirs creates the
     * folder on first run.
     */
    private JsonCacheManager() {
        QihuVideoApplication.getInstance();
        FOLDER_PATH = QihuVideoApplication.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + FOLDER_NAME;
        File folder = new File(FOLDER_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
    
    private static final String FOLDER_NAME = "jcache";
    private final String FOLDER_PATH;
    
    public String read(String key) {
        return read(FOLDER_PATH, key);
    }
    
    public String read(String path, String key) {
        File f = new File(path + File.separator + Utils.MD5Encode(key));
        if (f.exists()) {
            StringBuilder sb = new StringBuilder();
            try {
                FileReader fis = new FileReader(f);
                char[] buffer = new char[1024];
                int b = -1;
                // Reads 1024 chars at a time, so 2500 chars arrive as 1024, 1024 and 452. An error
                // partway returns what was read so far.
                while ((b = fis.read(buffer)) != -1){
                    sb.append(new String(buffer, 0, b));
                }
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        } else {
            return null;
        }
    }
    
    public void write(String key, String jsonData) {
        write(FOLDER_PATH, key, jsonData);
    }
    
    public void write(String path, String key, String jsonData) {
        try {
            FileWriter writer = new FileWriter(path + File.separator + Utils.MD5Encode(key));
            writer.write(jsonData);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
