/*
 * Robolectric tests for the generic video detail page, reached through the detailpage deep link
 * and through a launch intent marked with startfrom 1. The first test checks that the manifest
 * routes the link to VideoDetailPageActivity, that the page renders its fields, and that its two
 * buttons start the player and the episode selector in turn. The other tests check that an odd cat
 * value still requests the video. They also check that startfrom launches forward cat 3 to
 * VarietyDetailActivity, or close without starting anything for cat 7, finishing either way.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.video.model.PlayerInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoDetailPageActivityTest {
    /**
     * A fresh server per test keeps the received-request list specific to that test.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void detailLinkOpensTheGenericPageThatPlaysAndPicksEpisodes() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/detailpage?cat=2&videoid=t2"));
        // Resolving through the package manager checks the manifest's intent filter for the link,
        // not just the activity class.
        assertEquals(VideoDetailPageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity detail = Robolectric.buildActivity(VideoDetailPageActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        // Each string must appear in the page's concatenated text, with the full text in the
        // failure message.
        for (String entry : new String[] {"小镇医生", "已完结30集", "腾讯-高清", "剧集", "相关"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
        // Each getNextStartedActivity call consumes one recorded intent, so after the player
        // intent is taken the next call sees only the selector intent from btn2.
        detail.findViewById(R.id.btn1).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("t2", ((PlayerInfo) player.getSerializableExtra("playInfo")).getVideoId());
        detail.findViewById(R.id.btn2).performClick();
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TVOffLineSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The selector receives the id under the key videoId, not the videoid key the link used.
        assertEquals("t2", selector.getStringExtra("videoId"));
    }

    @Test
    public void aLinkWithABadCatalogStillAsksForTheVideo() throws Exception {
        Robolectric.buildActivity(VideoDetailPageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/detailpage?cat=300&videoid=t2"))).setup();
        Start.settle(server);
        // The received list's text serves both as the failure message and as the text searched for
        // id=t2.
        assertTrue(server.received().toString(), server.received().toString().contains("id=t2"));
    }

    @Test
    public void launchFromTheHelperAppForwardsToTheCategoryPage() throws Exception {
        // startfrom 1 together with cat 3 as a byte selects the forwarding path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailPageActivity.class)
                .putExtra("startfrom", 1).putExtra("cat", (byte) 3).putExtra("videoid", "v1");
        Activity detail = Robolectric.buildActivity(VideoDetailPageActivity.class, intent).setup().get();

        // There is no settle here: the forward and the finish are expected to have happened during
        // setup().
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VarietyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("videoid"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void launchFromTheHelperAppWithAnUnknownCategoryClosesWithoutRelaunching() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailPageActivity.class)
                .putExtra("startfrom", 1).putExtra("cat", (byte) 7).putExtra("videoid", "v1");
        Activity detail = Robolectric.buildActivity(VideoDetailPageActivity.class, intent).setup().get();

        // A null next intent means cat 7 started no activity, yet the page still finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(detail.isFinishing());
    }
}
