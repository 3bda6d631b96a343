/*
 * Process-wide registry that maps a name to one HandlerThread and one Handler on that thread's
 * Looper. getThreadHandler creates and starts the thread on first use of a name, then keeps
 * returning the same Handler. quitHandler clears that Handler's pending messages, drops both map
 * entries and quits the looper, so a later get for the name builds a new thread. Locks nest only
 * in the order mHandlerMap then mThreadMap.
 */
package com.qihoo.video.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class HandlerThreadManager {


    private static volatile HandlerThreadManager sInstance;

    private HashMap<String, Handler> mHandlerMap;
    private HashMap<String, HandlerThread> mThreadMap;

    private static final String DEFAUTL_HANDLER_THREAD = "defaultThreadHandler";

    private HandlerThreadManager() {
        mHandlerMap = new HashMap<String, Handler>();
        mThreadMap = new HashMap<String, HandlerThread>();
    }

    public static HandlerThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (HandlerThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new HandlerThreadManager();
                }
            }
        }
        return sInstance;
    }

    public Handler getDefaultThreadHandler() {

        return getThreadHandler(DEFAUTL_HANDLER_THREAD);

    }

    /**
     * 线程和Handler的获取和清除要对等
     * @param name
     * @return
     */
    public Handler getThreadHandler(String name) {

        return getThreadHandler(name, null);
    }

    /**
     * A null or empty name returns null. callBack only applies when the Handler is created; an
     * existing Handler for the name is returned unchanged.
     */
    public Handler getThreadHandler(String name, Handler.Callback callBack) {

        if (name == null || "".equals(name)) {

            return null;
        }

        synchronized (mHandlerMap) {
            // 一个name只有一个Handler
            Handler handler = mHandlerMap.get(name);
            if (handler == null) {
                handler = createThreadHandler(name, callBack);
                mHandlerMap.put(name, handler);
            }
            return handler;
        }
    }

    /**
     * This method does not start the thread. createThreadHandler starts it if it is still NEW.
     */
    public HandlerThread getHandlerThread(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        synchronized (mThreadMap) {
            // 一个name只有一个Thread
            HandlerThread handlerThread = mThreadMap.get(name);
            if (handlerThread == null) {
                handlerThread = new HandlerThread(name);
                mThreadMap.put(name, handlerThread);
            }
            return handlerThread;
        }
    }

    public void quitHandler(String name) {

        if (name != null) {

            synchronized (mHandlerMap) {
                Handler handler = mHandlerMap.get(name);
                if (handler != null) {
                    // 移除所有消息
                    handler.removeCallbacksAndMessages(null);
                    mHandlerMap.remove(name);
                }
            }

            synchronized (mThreadMap) {

                // The thread is removed from the map before its looper quits, so no later get
                // returns a quitting thread.
                HandlerThread thread = mThreadMap.get(name);
                if (thread != null) {
                    // 移除Thread
                    mThreadMap.remove(name);
                    // 终结Looper
                    quitLooper(thread.getLooper());
                }
            }
        }

    }

    private void quitLooper(Looper mLooper) {
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    private Handler createThreadHandler(String name, Handler.Callback callBack) {
        HandlerThread handlerThread = getHandlerThread(name);

        // thread只在NEW状态时才start
        if (handlerThread.getState() == Thread.State.NEW) {
            // Thread.start throws if the thread was started before, so an already running thread
            // from getHandlerThread is reused as is.
            handlerThread.start();
        }

        // HandlerThread.getLooper waits until the started thread has its looper ready.
        return new Handler(handlerThread.getLooper(), callBack);
    }

}
