/*
 * Checks VideoPlayMiddleActivity as MovieDetailActivity opens it on play. pressPlay builds m1's
 * movie page from a link, settles the server, marks the selected site and clicks play. It then
 * builds the middle activity from the intent that the click queued. For type 1 the page shows a
 * dialog with the site and page and starts the player by itself after a countdown. For type 2 it
 * waits until full_play is clicked.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.video.model.PlayerInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.Start;

/** The page shown before a site whose player needs its own page first (the site's "isredirect"). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayMiddleActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    /** Presses play on m1's page, whose selected site redirects with the given type. */
    private VideoPlayMiddleActivity pressPlay(int type) throws Exception {
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/moviedetailpage?videoid=m1&startfrom=inside"))).setup().get();
        Start.settle(server);
        // The stand-in's sites carry no "isredirect": the selected one is marked as the server would.
        detail.detailinfo.websiteInfos.getSelectedWebsiteInfo().isRedirect = type;
        detail.findViewById(R.id.play_button).performClick();
        // The intent is read from the detail activity's own shadow, so it is the one the play
        // click started.
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayMiddleActivity.class.getName(), next.getComponent().getClassName());
        // The middle activity must be built by hand from that intent, because Robolectric does not
        // run started activities.
        return Robolectric.buildActivity(VideoPlayMiddleActivity.class, next).setup().get();
    }

    @Test
    public void theSitePageIsShownAndPlaysAfterTheCountdown() throws Exception {
        VideoPlayMiddleActivity middle = pressPlay(1);

        // The latest dialog is the one the middle page showed during setup. Its text must name the
        // site and m1's youku page path.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String texts = Start.texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("优酷") && texts.contains("/page/m1/youku"));
        // The middle page's own text holds the title with the site name in brackets after it.
        assertTrue(Start.texts(middle.getWindow().getDecorView(), new StringBuilder()).toString().contains("海上灯塔(优酷)"));

        // Idling four seconds runs the delayed tasks due within that time. The automatic start
        // must fall inside that window, and the page finishes after handing off.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent player = Shadows.shadowOf(middle).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("m1", ((PlayerInfo) player.getSerializableExtra("playInfo")).getVideoId());
        assertTrue(middle.isFinishing());
    }

    @Test
    public void theSecondKindWaitsForThePlayButton() throws Exception {
        VideoPlayMiddleActivity middle = pressPlay(2);
        // The same four seconds that start playback for type 1 start nothing for type 2.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, Shadows.shadowOf(middle).getNextStartedActivity());

        // Only the explicit full_play click starts the player.
        middle.findViewById(R.id.full_play).performClick();
        assertEquals(QihooPlayerActivity.class.getName(), Shadows.shadowOf(middle).getNextStartedActivity().getComponent().getClassName());
    }
}
