/*
 * Tests TVDetailActivity for series and anime: opened from a main-screen banner, it shows the
 * series and an episode tap starts QihooPlayerActivity. The offline button leads to
 * TVOffLineSelectorActivity, where an episode tap sends a download request and records the index
 * in CommonProvider. Watch history written while paused sets what the play button plays after
 * resume. Anime episodes are grouped into ranges from the newest. Episodes are found as
 * PlayButtons by play index and tapped through their parent AdapterView, so the activity's
 * item-click handling runs.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.widget.PlayButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TVDetailActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void bannerOpensTheSeriesWhoseEpisodeStartsThePlayer() throws Exception {
        Activity main = Start.launch(server);
        // MovieDetailActivityTest.banner finds the main screen's banner for video t1.
        MovieDetailActivityTest.banner(main.getWindow().getDecorView(), "t1").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(TVDetailActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        // "\n12\n" requires a view whose whole text is 12, the latest episode.
        assertTrue(texts, texts.contains("远方的列车") && texts.contains("更新至12集/共40集") && texts.contains("\n12\n"));
        click(episode(detail, 3));
        Start.settle(server);

        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) player.getSerializableExtra("playInfo");
        assertEquals("t1", info.getVideoId());
        // Episode 3 starts the player with play count 2, one less than the shown number.
        assertEquals(2, info.getPlayCount());
    }

    @Test
    public void offlineSelectorQueuesTheChosenEpisode() throws Exception {
        // cat is put as a byte, which open always does.
        Activity detail = Robolectric.buildActivity(TVDetailActivity.class, open("t1", 2)).setup().get();
        Start.settle(server);
        detail.findViewById(R.id.offline_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(TVOffLineSelectorActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = Start.texts(selector.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("剧集选择") && texts.contains("12集"));
        click(episode(selector, 5));
        Start.settle(server);

        // Episode 5 is requested as index=4, again one less, for site youku at high quality.
        assertTrue(server.received().toString(), sent("episode/?id=t1&cat=2&index=4&site=youku&quality=high&act=download"));
        assertTrue(CommonProvider.getInstance().findDownloadIndexs((byte) 2, "t1").contains(4));
    }

    @Test
    public void backFromWatchingThePlayButtonResumesTheLastEpisode() throws Exception {
        ActivityController<TVDetailActivity> controller = Robolectric.buildActivity(TVDetailActivity.class, open("t1", 2)).setup();
        Start.settle(server);
        // The history item is added while paused, so what the screen shows after resume comes from
        // it.
        controller.pause();
        WatchHistory history = new WatchHistory();
        history.setId("t1");
        history.setCatalog(2);
        history.setTitle("远方的列车");
        history.setPlayIndex(7);
        history.setWatchTime(120000);
        history.setWebSite("youku");
        history.setQuality("high");
        CacheDataManager.getInstance().getHistoryManager().addItem(history);
        controller.resume();

        controller.get().findViewById(R.id.play_button).performClick();
        PlayerInfo info = (PlayerInfo) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("playInfo");
        assertEquals(7, info.getPlayCount());
        // The player resumes at the stored watch time, 120000 ms.
        assertEquals(120000, info.getPlayTimeStamp());
    }

    @Test
    public void animeEpisodesArePagedFromTheNewest() throws Exception {
        Activity detail = Robolectric.buildActivity(TVDetailActivity.class, open("c1", 4)).setup().get();
        Start.settle(server);

        String texts = Start.texts(detail.findViewById(R.id.anthologyRadioGroup), new StringBuilder()).toString();
        // 26 episodes are split newest first: 26 down to 12 is 15 episodes and 11 down to 1 is the
        // last 11.
        assertEquals("26-12\n11-1\n", texts);
    }

    private static Intent open(String id, int cat) {
        return new Intent(RuntimeEnvironment.getApplication(), TVDetailActivity.class)
                .putExtra("videoid", id).putExtra("cat", (byte) cat).putExtra("title", id);
    }

    private static View episode(Activity activity, int number) {
        return find(activity.getWindow().getDecorView(), number);
    }

    private static void click(View episode) {
        // The episode's parent must be an AdapterView, or the cast throws.
        AdapterView<?> grid = (AdapterView<?>) episode.getParent();
        // The child index is used as the adapter position, which holds only while the grid's first
        // child is item 0; the id is 0.
        grid.performItemClick(episode, grid.indexOfChild(episode), 0);
    }

    private boolean sent(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, int episode) {
        // Matches a PlayButton by its play index, depth-first, returning the first found.
        if (view instanceof PlayButton && ((PlayButton) view).getPlayIndex() == episode) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), episode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
