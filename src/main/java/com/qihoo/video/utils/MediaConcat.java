/*
 * Drives a native video concatenation engine where each task is named by its cat string. The
 * static initializer runs the global native init once, when the class is loaded. After that,
 * callers pass the same string to catInit, catStart and catStop. Completion and error reports
 * enter through onCatComplete and onCatError, which wrap the task string and message in a
 * CatMessage and post it to a handler bound to the main looper. That handler tears down the native
 * task, removes the task's listener from the shared listener map and calls it on the main thread,
 * so each registered listener is called at most once.
 */
package com.qihoo.video.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo.video.exception.ExceptionHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 视频拼接
 */
public class MediaConcat {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private volatile static MediaConcat instance = null;

    /**
     * If an error message contains this text, MergeError.NO_SPACE is chosen; any other message
     * gives OTHER.
     */
    private static final String ERROR_NOSPACE_MESSAGE = "No space left on device";

    private MainHandler mHandler ;

    /**
     * Maps a task string to its listener. Entries are added by setOnMergeListener and removed by
     * catStop or when a result is delivered.
     */
    private Map<String, OnMergeListener> mListenerMap = new HashMap<String, OnMergeListener>();
    
    private static native void mediaCatInit();
    private static native void mediaCatUnInit();
    /**
     * The task-level native calls take the cat string as the key for the task.
     */
    private native boolean mediaCatInitTask(String catString);
    private native boolean mediaCatStartTask(String catString);
    private native void mediaCatStopTask(String catString);
    private native void mediaCatUnInitTask(String catString);

    /**
     * content lives on the shared enum constant, so each delivered error overwrites it for every
     * holder of that constant.
     */
    public static enum MergeError {
    	NO_SPACE,
    	OTHER;
    	public String content;
    }

    /**
     * Both callbacks run on the main thread through MainHandler and receive the task string they
     * refer to.
     */
    public interface OnMergeListener {
        void onMergeComplete(String cat);
        void onMergeErrorWithErrorCode(String cat, MergeError e);
    }
    
    private MediaConcat() {
    	// Binding to the main looper makes listener calls run on the UI thread, whatever thread
    	// posts the result.
    	mHandler = new MainHandler(Looper.getMainLooper());
    }

    public void setOnMergeListener(String catString, OnMergeListener l) {
        Log.i("jy", "MediaConcat setListener");
        // The first listener for a key is kept. Later registrations for the same key are ignored
        // until that entry is removed.
        if(!mListenerMap.containsKey(catString)) {
            mListenerMap.put(catString, l);
        }
    }
    
    static {
        // Runs once per class load, before any instance exists, so global native init comes before
        // any task call.
        mediaCatInit();
    }
    
    public static MediaConcat getInstance() {
        if (instance == null) {
            synchronized (MediaConcat.class) {
                if (instance == null) {
                    instance = new MediaConcat();
                }
            }
            // Reached only when the first check saw null; later calls skip the block and keep the
            // existing handler.
            instance.mHandler = new MainHandler(Looper.getMainLooper());
        }
        return instance;
    }

    public boolean catInit(final String catString) {
        Log.i("jy", "MediaConcat init");
        // A null task string returns false without calling into native code; otherwise the native
        // init result is returned.
        if( catString == null)
            return false;
        return mediaCatInitTask(catString);
    }

    public boolean catStart(final String catString) {
        Log.i("jy", "MediaConcat start " + catString);
        return mediaCatStartTask(catString);
    }

    /**
     * Stops, then uninitializes, then drops the listener. A result posted after this finds no
     * listener and is not delivered.
     */
    public void catStop(final String catString) {
        Log.i("jy", "MediaConcat stop " + catString);
        mediaCatStopTask(catString);
        mediaCatUnInitTask(catString);
        mListenerMap.remove(catString);
    }

    public void catUnInit() {
        // Counterpart of the static mediaCatInit call.
        mediaCatUnInit();
    }

    private void onCatComplete(final String catString) {
        Log.i("jy", "MediaConcat complete " + catString);
    	Handler handler = instance.mHandler;
    	// COMPLETE carries a null message; handleMessage only reads the message for ERROR.
    	Message msg = handler.obtainMessage(MainHandler.COMPLETE);
    	msg.obj = new MainHandler.CatMessage(catString, null);
    	handler.sendMessage(msg);
    }

    private void onCatError(final String catString, String msg) {
    	Handler handler = instance.mHandler;
    	Message message = handler.obtainMessage(MainHandler.ERROR);
    	message.obj = new MainHandler.CatMessage(catString, msg);
    	Log.i("jy", message.hashCode() + message.obj.toString());
    	// The raw message is posted before parsing, so the listener sees the unparsed text.
    	handler.sendMessage(message);
    	
    	if (msg == null) {
    		return;
    	}
    	// 消息格式为 "错误码:错误信息"
    	int errorCode = 0;
    	if (msg.contains(":")) {
    		// Example: "5:disk error" gives errorCode 5 and msg "disk error". With "x:y", the
    		// prefix is not numeric, so errorCode stays 0. With "5:a:b", only "a" is kept. The -1
    		// limit keeps trailing empty parts, so "5:" gives an empty msg.
    		String[] msgs = msg.split(":", -1);

    		try {
    			errorCode = Integer.valueOf(msgs[0]);
    		} catch (Exception e) {

    		}
    		// Because the text contains ":", the split yields at least two parts, so index 1
    		// always exists.
    		msg = msgs[1];
    	}

    	// The failure is written to playerCrash.log with code 1002, the parsed error code and the
    	// task string.
    	ExceptionHandler.getInstance().write("playerCrash.log",
    			new IllegalStateException(ExceptionHandler.makeErrorInfo(1002, errorCode, msg, catString)));
    }

	// Delivers the native concat results on the main thread
	static class MainHandler extends Handler {
		/**
		 * Values of Message.what; any other value is ignored by handleMessage.
		 */
		public static final int ERROR = 1;
		public static final int COMPLETE = 2;

		public MainHandler(Looper mainLooper) {
			super(mainLooper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages posted by onCatComplete and onCatError always carry a CatMessage in obj.
			CatMessage catMessage = (CatMessage) msg.obj;
			Log.i("jy", "handle: " + catMessage.hashCode() + catMessage);
			String catString = catMessage.catString;
			String catMsg = catMessage.catMsg;
			
			switch (msg.what) {
			case ERROR:
				// Null becomes empty so that the contains check and the format call below work.
				catMsg = (catMsg == null? "" : catMsg);
				Log.i("jy", "MediaConcat error cat: " + catString);
				Log.i("jy", "MediaConcat error msg: " + catMsg);
				// The native task is stopped and uninitialized before the listener runs, as in
				// catStop.
				instance.mediaCatStopTask(catString);
				instance.mediaCatUnInitTask(catString);
				if (instance != null) {
					MergeError error = catMsg.contains(ERROR_NOSPACE_MESSAGE) ? MergeError.NO_SPACE : MergeError.OTHER;
					// Example: catMsg "No space left on device" and task "t1" give "No space left
					// on device, t1".
					error.content = String.format(Locale.CHINA, "%s, %s", catMsg, catString);
					// A task stopped by catStop has no listener left, so its late result is dropped.
					OnMergeListener listener = instance.mListenerMap.remove(catString);
					if (listener != null) {
						listener.onMergeErrorWithErrorCode(catString, error);
					}
				}
				break;
			case COMPLETE:
				Log.i("jy", "MediaConcat complete " + catString);
				instance.mediaCatStopTask(catString);
				instance.mediaCatUnInitTask(catString);
				if (instance != null) {
					// Removing the entry makes a second result for the same task find no listener.
					OnMergeListener listener = instance.mListenerMap.remove(catString);
					if (listener != null) {
						listener.onMergeComplete(catString);
					}
				}
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * Used to message between the Native and the Java, include information about the "concat error", 
		 * "concat complete" and catString
		 *
		 */
		public static class CatMessage{
			/**
			 * Package-private so that handleMessage reads the fields directly.
			 */
			String catString;
			String catMsg;
			public CatMessage(String catString, String catMsg) {
				super();
				this.catString = catString;
				this.catMsg = catMsg;
				
			}
			@Override
			public String toString() {
				return "CatMessage [catString=" + catString + ", catMsg="
						+ catMsg + "]";
			}
		}
	}
}
