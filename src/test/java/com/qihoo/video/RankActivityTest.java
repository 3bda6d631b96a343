/*
 * Checks the rankings screen, where each category is a page of a ViewFlipper filled from the
 * server. The first test checks the first titles of the series page and that the movie tab flips
 * to page 1. It then checks that a row tap opens MovieDetailActivity for m1. The second removes
 * the videos list, so the network error layer shows; its retry reloads once the list is back.
 * titleAt reads from the page currently displayed, so the tab must be switched before reading
 * another category.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.qihoo.video.model.VideoInfo;

import org.json.JSONArray;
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
public class RankActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void rankingsShowEachCategoryByScoreAndOpenDetail() throws Exception {
        Activity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
        Start.settle(server);

        ViewFlipper flipper = (ViewFlipper) rank.findViewById(R.id.rankflipper);
        // Positions 0 and 1 hold titles in the order the screen lists them; series come first
        // because child 0 is shown at start.
        assertEquals("远方的列车", titleAt(flipper, 0));
        assertEquals("小镇医生", titleAt(flipper, 1));
        rank.findViewById(R.id.rank_tab_movie_button).performClick();
        // The movie tab shows child 1 of the flipper.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("海上灯塔", titleAt(flipper, 0));

        ListView list = (ListView) flipper.getCurrentView().findViewById(R.id.loadmorelistview);
        // A click on the first visible row, at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail starts through the application context, so its intent is read from the
        // application's shadow.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("videoid"));
    }

    @Test
    public void failedFirstPageShowsRetryThatReloads() throws Exception {
        // The list is kept so that it can be put back before retry.
        JSONArray videos = (JSONArray) server.catalog().remove("videos");
        Activity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
        Start.settle(server);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.layer_neterror_unable).getVisibility());

        server.catalog().put("videos", videos);
        rank.findViewById(R.id.layer_liner_retry).performClick();
        Start.settle(server);
        // After the reload the whole error frame is gone, not just its inner layer.
        assertEquals(View.GONE, rank.findViewById(R.id.layer_neterror_framelayout).getVisibility());
        assertEquals("远方的列车", titleAt((ViewFlipper) rank.findViewById(R.id.rankflipper), 0));
    }

    private static String titleAt(ViewFlipper flipper, int position) {
        ListView list = (ListView) flipper.getCurrentView().findViewById(R.id.loadmorelistview);
        // The adapter items are VideoInfo objects; the title comes from the item at that position.
        return ((VideoInfo) list.getAdapter().getItem(position)).title;
    }
}
