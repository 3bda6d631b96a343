/*
 * Base activity that exits on a second Back press within three seconds. The first Back press (key
 * repeats are ignored) sets mWillExit, saves cached data unless the boot pager setting is on,
 * shows a reused toast, schedules a reset of the flag after delay ms and consumes the key. A
 * second press while the flag is still set falls through: it cancels the toast and passes the key
 * to the superclass. The search key ends the process at once.
 */
package com.qihoo.video;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.privateutils.ActivatingAgent;
import com.qihoo.video.utils.AppSettings;

/**
 * 按两次返回键退出本应用
 */
public class DoubleCilckBackExitActivity extends FrameActivity {

    /** 提示框 */
    private Toast mToast = null;

    /** 是否即将退出 */
    private boolean mWillExit = false;

    /**
     * 事件处理器
     */
    private Handler mHandler = new Handler();

    /** 最大的延时时间 */
    private final int delay = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QihuVideoApplication.libraryErrorExit(this);
    }

    protected void onResume() {
        super.onResume();
        ActivatingAgent.onResume(this);
        QihuVideoApplication.getInstance().setShowToast(true);
    }

    protected void onPause() {
        super.onPause();
        QihuVideoApplication.getInstance().setShowToast(false);
    }

    protected void onDestroy() {
        super.onDestroy();
        if(QihuVideoApplication.getInstance().isShowToast()){
            QihuVideoApplication.getInstance().setShowToast(false);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!mWillExit) {
                mWillExit = true;
                // 提示用户再按一次
                if (!AppSettings.getInstance().getBootPagerShow()) {
                    CacheDataManager.getInstance().saveAll();
                }
                if (mToast == null) {
                    // The toast is created once and reused on later first presses.
                    mToast = Toast.makeText(this, R.string.backview_end, Toast.LENGTH_SHORT);
                }
                mToast.show();

                // 延时, 将mWillExit设为false
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWillExit = false;
                    }
                }, delay);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            System.exit(0);
            Log.d(this.getClass().toString(), "KEYCODE_SEARCH");
        }
        if(mToast != null) {
            mToast.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
