/*
 * Opens the little-theatre clip list, PhotoPlayActivity, against the test server. The first test
 * checks the titles and durations shown, the exact page request sent, and the short-video URI a
 * tap on the first clip starts. The second removes the clips from the server's catalogue, so the
 * first page fails and the error layer shows.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.video.widget.PhotoPlayView;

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
public class PhotoPlayActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void littleTheatreShowsClipsPagesOnAndOpensOne() throws Exception {
        Activity theatre = Robolectric.buildActivity(PhotoPlayActivity.class, new Intent()).setup().get();
        Start.settle(server);

        String texts = Start.texts(theatre.getWindow().getDecorView(), new StringBuilder()).toString();
        // The message names the missing text and prints every text found, so a failure shows what
        // was there instead.
        for (String shown : new String[] {"小剧场", "一分钟看懂潮汐", "00:01:02", "街头篮球集锦", "猫咪开门"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The flag is OR-ed over all received requests, so the page request may come at any point;
        // its query must match exactly.
        boolean paged = false;
        for (String request : server.received()) {
            paged |= request.contains("start=1433400000&count=30&method=photoplay.view");
        }
        assertTrue(paged);

        // The first PhotoPlayView returned by ChannelTvActivityTest.all is the first clip, so its
        // click must open clip s1.
        View first = ChannelTvActivityTest.all(theatre.getWindow().getDecorView(), PhotoPlayView.class).get(0);
        first.performClick();
        // The tap starts its activity through the application context, so the intent is read from
        // the application's shadow and not the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("qhvideo://vapp.video.example/shortvideo?id=s1&startfrom=inside", next.getData().toString());
    }

    @Test
    public void failedFirstPageShowsRetry() throws Exception {
        // With no photoplays entry the first page has nothing to load, and the test expects the
        // main_logic_error layer to become visible.
        server.catalog().remove("photoplays");
        Activity theatre = Robolectric.buildActivity(PhotoPlayActivity.class, new Intent()).setup().get();
        Start.settle(server);
        assertEquals(View.VISIBLE, theatre.findViewById(R.id.main_logic_error).getVisibility());
    }
}
