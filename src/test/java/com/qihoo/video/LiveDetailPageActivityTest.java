/*
 * Robolectric tests of the live station page, opened through the same viewing link a push message
 * or web page uses. The tests check that a known station plays its stream, requests its guide and
 * can be saved as a favourite. They also check that an unknown station closes with a tip, that a
 * retry after a failed stream does not repeat the day tabs, and that a non-numeric station id
 * finishes the page without breaking the rest of its lifecycle.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioGroup;

import com.qihoo.video.database.TVManager;
import com.qihoo.video.player.QihooVideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveDetailPageActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server.base();
        PlayerHost.wifi();
    }

    /** Opens a station with the URI a push or a web page gives. */
    static LiveDetailPageActivity open(StandInServer server, String tvid, String name) throws Exception {
        // The station name and the xstm address are Uri-encoded, so non-ASCII text and the nested
        // URL survive as single query values.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/livedetailpage?tvid=" + tvid
                + "&tvname=" + Uri.encode(name) + "&xstm=" + Uri.encode("http://xstm.video.example/live/" + tvid)));
        LiveDetailPageActivity activity = Robolectric.buildActivity(LiveDetailPageActivity.class, open).setup().get();
        Start.settle(server);
        return activity;
    }

    @Test
    public void aStationPlaysItsStreamUnderItsGuideAndCanBeMadeAFavourite() throws Exception {
        // PlayerHost.media is given the stream address under the server base with 3600000 ms, one
        // hour.
        PlayerHost.media(base + "/live-media/101/index.m3u8", 3600000);

        LiveDetailPageActivity activity = open(server, "101", "综合频道");
        // After the video surface is obtained, a second settle lets playback start before
        // isPlaying is checked.
        QihooVideoView view = PlayerHost.surface(activity.getWindow().getDecorView());
        Start.settle(server);

        assertTrue(view.isPlaying());
        assertTrue(server.received().toString().contains("method=live.menu&n="));
        String texts = Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
        // Both the station name and entries from the guide's answer must appear on the page.
        for (String entry : new String[] {"综合频道", "朝闻天下", "午间新闻"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }

        activity.findViewById(R.id.player_favority_box).performClick();
        assertEquals(activity.getString(R.string.collect_tip), ShadowToast.getTextOfLatestToast());
        // The stored favourite's id is the number 101, which came from the tvid text in the link.
        assertEquals(101, TVManager.getInstance(activity).getFavoriteChannels().get(0).getTvId());
    }

    @Test
    public void aStationWithoutAGuideClosesWithATip() throws Exception {
        // Station 999 gets no guide data, so the page must show the no-data tip and finish.
        LiveDetailPageActivity activity = open(server, "999", "未知频道");

        assertEquals(activity.getString(R.string.error_live_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRetryAfterTheStreamFailedShowsTheGuideOnce() throws Exception {
        // An empty xstm gives the stream nothing to play, which leaves the retry control
        // available.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/livedetailpage?tvid=101&tvname="
                + Uri.encode("综合频道") + "&xstm="));
        LiveDetailPageActivity activity = Robolectric.buildActivity(LiveDetailPageActivity.class, open).setup().get();
        Start.settle(server);
        RadioGroup days = (RadioGroup) activity.findViewById(R.id.msgrp);
        assertEquals(3, days.getChildCount());

        activity.findViewById(R.id.click_retry).performClick();
        Start.settle(server);

        // After the retry, there are still three day tabs, so loading the guide again must not add
        // a second set.
        assertEquals(3, days.getChildCount());
    }

    @Test
    public void aLinkWithABadStationIdClosesAndIsDestroyedCleanly() throws Exception {
        ActivityController<LiveDetailPageActivity> page = Robolectric.buildActivity(LiveDetailPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/livedetailpage?tvname=x&tvid=abc"))).setup();
        Start.settle(server);

        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }
}
