/*
 * Tracks plugin APK installs per package name in a single shared instance. intall records
 * INSTALLING, keeps the caller's listener and queues an InstallTask on a thread pool. notifyResult
 * stores a later state and posts the matching listener callback to the main thread. queryState and
 * deleteInstallListener read and trim the two maps that these paths share.
 */
package com.qihoo.video.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 插件安装工具类
 */
public class PluginManagerUtils {
    
	private static PluginManagerUtils mInstance;
	/**
	 * Last known install state per package name. The shown code only adds or overwrites entries,
	 * never removes them.
	 */
	private HashMap<String, InstallState> mState;
	/**
	 * At most one listener per package; a later non-null listener replaces the earlier one.
	 */
	private HashMap<String, OnInstallListener> mListener;
    private MyBroadcastReceiver mBroadcastReceiver;
	private Context mContext;
	private ExecutorService mInstallExecutor;
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		void registerReceiver(Context con) {
		}
		
		void unregisterReceiver(Context con) {
			con.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
	
	/**
	 * Double-checked locking: the unlocked first test skips the lock once the instance exists, and
	 * the second test stops two threads from both creating one.
	 */
	public static PluginManagerUtils getInstance() {
		if (mInstance == null) {
			synchronized (PluginManagerUtils.class) {
				if (mInstance == null) {
					mInstance = new PluginManagerUtils();
				}
			}
		}
		return mInstance;
	}
	
	private PluginManagerUtils() {
		mState = new HashMap<String, PluginManagerUtils.InstallState>();
		mListener = new HashMap<String, OnInstallListener>();
		mBroadcastReceiver = new MyBroadcastReceiver();
		mContext = QihuVideoApplication.getContext();
		// A cached pool starts threads as needed, so several installs can run at the same time.
		mInstallExecutor = Executors.newCachedThreadPool();
	}
	
	public void onCreate() {
		try {
			// Exceptions are caught and printed so a failing receiver call does not propagate to
			// the caller.
			mBroadcastReceiver.registerReceiver(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onDestory() {
		try {
			// unregisterReceiver throws for a receiver that was never registered; the catch keeps
			// that from reaching the caller.
			mBroadcastReceiver.unregisterReceiver(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 在线程池中执行插件安装任务
     */
   public synchronized void intall(String packageName, String apkPath, OnInstallListener listener) {
       if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkPath)) {
           return;
       }
       // The state is set before the task is queued, so queryState reports INSTALLING at once. A
       // null listener leaves any listener already stored for the package in place.
       mState.put(packageName, InstallState.INSTALLING);
       if (listener != null) {
    	   mListener.put(packageName, listener);
       }
       mInstallExecutor.execute(new InstallTask(packageName, apkPath, listener));
   }
   
   public void deleteInstallListener(String packageName) {
	   if (!TextUtils.isEmpty(packageName)) {
		   // Only the listener is dropped; the state stays, and later results are recorded with no
		   // callback.
		   mListener.remove(packageName);
	   }
   }
   
   /**
    * Returns null for an empty name or for a package never passed to intall.
    */
   public InstallState queryState(String packageName) {
	   if (!TextUtils.isEmpty(packageName)) {
		   return mState.get(packageName);
	   } else {
		   return null;
	   }
   }
   
   /**
    * Holds the package name, APK path and listener for one queued install.
    */
   public class InstallTask implements Runnable {
	   String mPackageName;
	   String mLocalPath;
	   OnInstallListener mInstallListener;

	   public InstallTask(String packageName, String file, OnInstallListener listener) {
		 this.mPackageName = packageName;
		 this.mLocalPath = file;
		 this.mInstallListener = listener;  
       }
       
       @Override
       public void run() {
       }
       
   }
   
   private void notifyResult(final String packageName, final InstallState state) {
       // The state is stored on the calling thread, while the listener call runs on the main
       // thread. A state of INSTALLING triggers neither callback.
       mState.put(packageName, state);
       final OnInstallListener listener = mListener.get(packageName);
       if (listener != null) {
    	   MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (state == InstallState.INTALLED) {
                    listener.onPluginInstallSucceed(packageName);
                } else if (state == InstallState.FAILED) {
                    listener.onPluginInstallFailed(packageName);
                }
            }
    	   });
       }
   }
   
   
    public enum InstallState {
        INSTALLING, INTALLED, FAILED 
    }
   
    public interface OnInstallListener {
        void onPluginInstallSucceed(String packageName);
        void onPluginInstallFailed(String packageName);
    }
   
}
