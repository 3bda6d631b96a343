/*
 * Drives QihooPlayerActivity from the routes that start it. A detail page's play button starts it
 * for a movie or a series, and player URIs start it with a page or a direct play address. Each
 * test registers the play-media URLs it expects with PlayerHost.media before the player opens
 * them. It then creates the surface and settles so playback starts. Edits to the server's
 * catalogue before launch give the failure cases: a lost episode and a movie stream that cannot be
 * resolved.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.player.QihooVideoView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QihooPlayerActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Media URLs are built on the server's base, so they match the addresses the player is
        // handed.
        base = server.base();
        PlayerHost.wifi();
    }

    /** Opens a detail page as the home feed does, presses play and starts the player it asks for. */
    private ActivityController<QihooPlayerActivity> playFromDetail(String path, String id) throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/" + path + "?videoid=" + id + "&startfrom=inside"));
        // The detail class is resolved from the deep link through the manifest; the first matching
        // activity is built.
        Class<? extends Activity> type = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(open, 0).get(0).activityInfo.name).asSubclass(Activity.class);
        Activity detail = Robolectric.buildActivity(type, open).setup().get();
        Start.settle(server);
        // The play button must start QihooPlayerActivity; the player is then built from that
        // intent with its extras.
        detail.findViewById(R.id.play_button).performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<QihooPlayerActivity> player = Robolectric.buildActivity(QihooPlayerActivity.class, next).setup();
        Start.settle(server);
        return player;
    }

    @Test
    public void playButtonOfAMoviePlaysItsResolvedStreamAndKeepsTheHistory() throws Exception {
        // The movie is served in two parts of 2700000 ms; the duration checked below, 5400000, is
        // their sum.
        PlayerHost.media(base + "/play-media/m1/1/0.mp4", 2700000);
        PlayerHost.media(base + "/play-media/m1/1/1.mp4", 2700000);

        ActivityController<QihooPlayerActivity> player = playFromDetail("moviedetailpage", "m1");
        QihooVideoView view = PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);

        assertTrue(view.isPlaying());
        assertEquals(5400000, view.getDuration());
        assertTrue(Start.texts(player.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("海上灯塔"));
        // The stream must have been resolved through the xstm resolver for site youku.
        assertTrue(server.received().toString().contains("xstm.video.example/movie/youku?url="));
        // History is read after pause; the test expects a watch time above zero there.
        player.pause();
        WatchHistory history = CacheDataManager.getInstance().getHistoryManager().getPalyIndexBy("m1", 1);
        assertTrue(history.getWatchTime() > 0);
    }

    @Test
    public void anEndedEpisodeGoesOnToTheNextOne() throws Exception {
        // Episode 1 lasts 1000 ms, so it ends quickly and the player moves on to episode 2, which
        // lasts 1500000 ms.
        PlayerHost.media(base + "/play-media/t1/1/0.mp4", 1000);
        PlayerHost.media(base + "/play-media/t1/2/0.mp4", 1500000);

        ActivityController<QihooPlayerActivity> player = playFromDetail("tvdetailpage", "t1");
        // The first surface lets episode 1 play; once the player has moved to the next episode,
        // the surface is created again for the new source.
        PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);
        QihooVideoView view = PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);

        // The next episode is fetched with episode.single and index=1, and its title must then
        // show episode 2.
        assertTrue(server.received().toString().contains("method=episode.single&"));
        assertTrue(server.received().toString().contains("index=1&"));
        assertTrue(view.isPlaying());
        assertTrue(Start.texts(player.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("远方的列车 第2集"));
    }

    @Test
    public void aLostEpisodeBeyondTheUpdatedOnesLeavesTheEpisodeListWhole() throws Exception {
        // Marks episode 13 lost, which is past the 12 episodes the list holds, so all 12 must
        // still be listed.
        server.catalog().getJSONObject("details").getJSONObject("t1").put("lost", new JSONArray().put(13));
        PlayerHost.media(base + "/play-media/t1/1/0.mp4", 1500000);

        ActivityController<QihooPlayerActivity> player = playFromDetail("tvdetailpage", "t1");
        player.get().findViewById(R.id.anthology_check).performClick();

        assertFalse(player.get().isFinishing());
        assertEquals(12, ((ListView) player.get().findViewById(R.id.anthology_list)).getAdapter().getCount());
    }

    @Test
    public void aStreamThatCannotBeResolvedIsReportedAndThePlayerCloses() throws Exception {
        // With no stream for m1 the player cannot resolve one; it must show the network error
        // toast, report the id and site, and finish.
        server.catalog().getJSONObject("playStreams").remove("m1");

        ActivityController<QihooPlayerActivity> player = playFromDetail("moviedetailpage", "m1");

        assertEquals(RuntimeEnvironment.getApplication().getString(com.qihoo.video.user.R.string.player_network_error),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().toString().contains("report.html?e=1&type=1&id=m1&f=youku"));
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aPlayerUriWithAPageAndItsSitePlaysThatPage() throws Exception {
        PlayerHost.media(base + "/play-media/s1/1/0.mp4", 60000);
        // A page on the server for clip s1 on youku; the player resolves it to the s1 play-media
        // URL registered above.
        String page = base + "/page/s1/youku";

        QihooPlayerActivity player = Robolectric.buildActivity(QihooPlayerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/player?url=" + Uri.encode(page) + "&website=youku&startfrom=inside"))).setup().get();
        Start.settle(server);
        QihooVideoView view = PlayerHost.surface(player.getWindow().getDecorView());
        Start.settle(server);

        assertTrue(view.isPlaying());
        assertTrue(Start.texts(player.getWindow().getDecorView(), new StringBuilder()).toString().contains("一分钟看懂潮汐"));
    }

    @Test
    public void aPlayerUriWithAPlayAddressAndNoHeadersPlaysIt() throws Exception {
        String media = base + "/play-media/m1/1/0.mp4";
        PlayerHost.media(media, 60000);

        // Only playurl is given, with no head parameter, and the player must still stay open and
        // play.
        QihooPlayerActivity player = Robolectric.buildActivity(QihooPlayerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/player?playurl=" + Uri.encode(media)))).setup().get();
        Start.settle(server);
        QihooVideoView view = PlayerHost.surface(player.getWindow().getDecorView());
        Start.settle(server);

        assertFalse(player.isFinishing());
        assertTrue(view.isPlaying());
    }
}
