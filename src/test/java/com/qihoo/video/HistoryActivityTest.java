/*
 * Robolectric tests of the watch-history screens, run against the StandInServer rule. setUp sets
 * up wifi and seeds three entries: t1 and m1 from the last two minutes and v1 from a day earlier,
 * with only t1 carrying a page link that makes it replayable. The tests reach HistoryActivity
 * through the title bar of the launched main screen, and they also build MiniHistoryActivity from
 * an explicit intent. They check day grouping, replay, detail pages, bulk delete and the empty
 * state.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.utils.DateUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HistoryActivityTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public final StandInServer server = new StandInServer();
    private String base;
    private long now;

    @Before
    public void setUp() throws Exception {
        base = server.base();
        now = System.currentTimeMillis();
        PlayerHost.wifi();
        HistoryManager history = CacheDataManager.getInstance().getHistoryManager();
        history.deleteAll();
        // t1 is one minute old and m1 is two minutes old, so both fall under today's header. v1 is
        // exactly one day old, so it falls under the previous day's header.
        history.addItem(watched("t1", 2, "远方的列车", now - 60000, base + "/page/t1/youku/3"));
        history.addItem(watched("m1", 1, "海上灯塔", now - 120000, ""));
        history.addItem(watched("v1", 3, "周末厨房", now - DAY, ""));
    }

    @Test
    public void titleBarHistoryGroupsByDayReplaysAndOpensTheDetail() throws Exception {
        Activity history = open(Start.launch(server), HistoryActivity.class);
        String shown = Start.texts(history.getWindow().getDecorView(), new StringBuilder()).toString();
        // The expected screen order is: today's header, t1, m1, the previous day's header, v1.
        assertTrue(shown, shown.indexOf(DateUtil.formaterTime(now)) < shown.indexOf("远方的列车")
                && shown.indexOf("海上灯塔") < shown.indexOf(DateUtil.formaterTime(now - DAY))
                && shown.indexOf(DateUtil.formaterTime(now - DAY)) < shown.indexOf("周末厨房"));

        ListView list = (ListView) history.findViewById(R.id.historylist);
        // Position 0 is the day header, so position 1 is t1. Because t1 has a player link, it must
        // start the player and not a detail page.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Start.settle(server);
        Intent play = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), play.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) play.getSerializableExtra("playInfo");
        // The player URL must end with t1's page path, either percent-encoded or plain.
        assertTrue(info.getXstmUrl().endsWith("%2Fpage%2Ft1%2Fyouku%2F3") || info.getXstmUrl().endsWith("/page/t1/youku/3"));
        // The resume position equals the 150000 ms watch time that watched() stores on every
        // entry.
        assertEquals(150000, info.getPlayTimeStamp());

        // Position 2 is m1, which has no link. Its catalog 1 must open MovieDetailActivity with
        // its id.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent detail = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("videoid"));
    }

    @Test
    public void bulkDeleteEmptiesTheListAndTheTable() throws Exception {
        Activity history = open(Start.launch(server), HistoryActivity.class);
        // Edit mode shows the bottom pane. Select-all followed by delete must empty the list, the
        // manager and the database table.
        history.findViewById(R.id.custom_title_second_button).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.bottompane).getVisibility());
        history.findViewById(R.id.selectall).performClick();
        history.findViewById(R.id.delete).performClick();
        Start.settle(server);

        assertEquals(View.VISIBLE, history.findViewById(R.id.nohistoryresultcover).getVisibility());
        assertEquals(0, CacheDataManager.getInstance().getHistoryManager().getCount());
        assertTrue(SQLiteHelper.getInstance().findWatchHistory().isEmpty());
    }

    @Test
    public void miniHistoryOpensDetailsForTheHelperAppAndHidesClearingWhenEmpty() throws Exception {
        // An explicit component plus startfrom 1 matches what an outside app would send, which is
        // why the activity must also be exported.
        Intent helper = new Intent().setClassName("com.qihoo.video", MiniHistoryActivity.class.getName()).putExtra("startfrom", 1);
        Activity mini = Robolectric.buildActivity(MiniHistoryActivity.class, helper).setup().get();
        Start.settle(server);
        assertTrue(mini.getPackageManager().getActivityInfo(helper.getComponent(), 0).exported);
        ListView list = (ListView) mini.findViewById(R.id.historylist);
        // The positions are: header 0, t1 1, m1 2, header 3, v1 4. So position 4 is v1, and its
        // catalog 3 must open VarietyDetailActivity with startfrom passed through.
        list.performItemClick(list.getChildAt(4), 4, 0);
        Intent detail = Shadows.shadowOf(mini).getNextStartedActivity();
        assertEquals(VarietyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("startfrom", 0));

        // With the history cleared, a freshly built mini history must hide its clearing button.
        CacheDataManager.getInstance().getHistoryManager().deleteAll();
        Activity empty = Robolectric.buildActivity(MiniHistoryActivity.class, helper).setup().get();
        Start.settle(server);
        assertEquals(View.GONE, empty.findViewById(R.id.custom_title_second_button).getVisibility());
    }

    /**
     * Opens the history screen with the main screen's title-bar button and checks the started
     * class before building that activity from the intent.
     */
    private Activity open(Activity main, Class<? extends Activity> type) throws Exception {
        main.findViewById(R.id.titlebar_playrecoder).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        Start.settle(server);
        return activity;
    }

    /**
     * Only a non-empty page gives the entry an xstm link and GOINGTO_PLAYERVIEW, so only those
     * entries replay; the others open a detail page.
     */
    private static WatchHistory watched(String id, int cat, String title, long created, String page) {
        WatchHistory w = new WatchHistory();
        w.setId(id);
        w.setCatalog(cat);
        w.setTitle(title);
        w.setCreated(created);
        w.setWatchTime(150000);
        if (!page.isEmpty()) {
            w.setXstm("http://xstm.video.example/movie/youku?url=" + page);
            w.setGoingToType(WatchHistory.GOINGTO_PLAYERVIEW);
        }
        return w;
    }
}
