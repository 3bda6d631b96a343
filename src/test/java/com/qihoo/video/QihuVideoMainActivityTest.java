/*
 * Launches the main screen against the test server and checks the home feed. The first test checks
 * the application types, the tab labels and the feed entries among the screen's texts. The second
 * edits a clip on the server and pulls the home list down. It then counts two index.home requests
 * and looks for the new title in the list's first sub-tab. countOf counts the received requests
 * that contain a given string.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.application.VideoApplication;
import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.widget.XListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QihuVideoMainActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void startShowsTheHomeFeedFromTheServer() throws Exception {
        Activity activity = Start.launch(server);

        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        // The static application context must be Robolectric's application object.
        assertEquals(RuntimeEnvironment.getApplication(), QihuVideoApplication.getApplicationContext());
        assertTrue(activity instanceof QihuVideoMainActivity);
        String texts = Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
        for (String entry : new String[] {"频道", "搜索", "历史", "离线", "海上灯塔 今日上线", "一分钟看懂潮汐"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
    }

    @Test
    public void pullToRefreshReadsNewData() throws Exception {
        Activity activity = Start.launch(server);
        // The title is changed after the first load, so only data read by the refresh can show it.
        JSONObject clip = server.catalog().getJSONArray("clips").getJSONObject(0);
        clip.put("title", "新上线的短片");

        XListView list = (XListView) activity.findViewById(R.id.home_listview);
        long now = SystemClock.uptimeMillis();
        // The gesture presses at y 10, moves in ten steps of 60 px from 60 to 600, and lifts at
        // 600, a 590 px pull.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
        Start.settle(server);

        // Two requests: the load at launch and the one the pull triggers.
        assertEquals(2, countOf("method=index.home"));
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only VideoTab rows with sub-tabs are searched, and only the videos of their first
            // sub-tab.
            if (item instanceof VideoTab && ((VideoTab) item).subTabs != null) {
                for (HomeItemVideo video : ((VideoTab) item).subTabs.get(0).videos) {
                    shown |= video.title.equals("新上线的短片");
                }
            }
        }
        assertTrue(shown);
    }

    private int countOf(String part) {
        int count = 0;
        for (String request : server.received()) {
            count += request.contains(part) ? 1 : 0;
        }
        return count;
    }
}
