/*
 * Keeps one in-memory list of local videos, filled from LocalVideoTable and written back to it.
 * All database work is posted to the shared default handler thread. The constructor starts an
 * asynchronous load, so getData can return null until that task runs. saveData replaces the list
 * at once and then rewrites the table in the background.
 */
package com.qihoo.video.database;

import com.qihoo.video.manager.HandlerThreadManager;
import com.qihoo.video.model.LocalVideoMode;

import java.util.List;

public class LocalVideoManager {
    
    private List<LocalVideoMode> data;
    
    private static LocalVideoManager instance;
    
    private LocalVideoManager() {
        queryData();
    }
    
    public static LocalVideoManager getInstance() {
        if(instance == null) {
            synchronized(LocalVideoManager.class) {
                if(instance == null) {
                    instance = new LocalVideoManager();
                }
            }
        }
        return instance;
    }
    
    public List<LocalVideoMode> getData(){
        return data;
    }
    
    public void saveData(List<LocalVideoMode> data) {
        if(data != null) {
            this.data = data;
            saveDB();
        }
    }
    
    public int getCount() {
        if(data == null || data.isEmpty())
            return 0;
        return data.size();
    }
    
    private void queryData() {
        HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
            
            @Override
            public void run() {
                List<LocalVideoMode> list = LocalVideoTable.getList();
                // A list passed to saveData before this task runs wins, and the loaded rows are
                // then dropped.
                if(data == null) {
                    data = list;
                }
            }
        });
    }
    
    private void saveDB() {
        HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
            
            @Override
            public void run() {
                // The field is read when the task runs, so a later saveData may already have
                // swapped in a newer list, and that newer list is what gets locked and written.
                synchronized(data) {
                    LocalVideoTable.saveToDB(data);
                }
            }
        });
    }
    
}
