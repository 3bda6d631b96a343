/*
 * Robolectric tests of the live station list, run against the StandInServer rule on wifi. The test
 * builds the list, checks that each tab's stations appear and that the first tab is requested from
 * offset zero, and then toggles a station's favourite star twice, checking both the toast and the
 * stored favourites after each click.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveStationInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveListActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        // Each test runs on wifi, which PlayerHost sets up before the activity is built.
        PlayerHost.wifi();
    }

    @Test
    public void showsTheStationsOfEachTabAndKeepsAFavourite() throws Exception {
        LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class)).setup().get();
        Start.settle(server);

        String texts = Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
        for (String entry : new String[] {"央视", "卫视", "综合频道", "新闻频道", "东方卫视"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
        // The first tab (tid=1) must be requested starting at 0.
        assertTrue(server.received().toString().contains("method=live.list&tid=1&start=0"));

        CheckBox star = star(activity.getWindow().getDecorView(), "综合频道");
        // The first click adds the station and the second removes it. After both clicks, the
        // stored list goes from one entry with id 101 back to empty.
        star.performClick();
        assertEquals(activity.getString(R.string.add_favorite_prompt), ShadowToast.getTextOfLatestToast());
        List<LiveStationInfo> favourites = TVManager.getInstance(activity).getFavoriteChannels();
        assertEquals(1, favourites.size());
        assertEquals(101, favourites.get(0).getTvId());

        star.performClick();
        assertEquals(activity.getString(R.string.delete_favorite_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(TVManager.getInstance(activity).getFavoriteChannels().isEmpty());
    }

    /**
     * A depth-first search of the view tree that returns the first checkbox tagged with a station
     * of that name, or null if there is none.
     */
    private static CheckBox star(View view, String station) {
        if (view instanceof CheckBox && view.getTag() instanceof LiveStationInfo
                && station.equals(((LiveStationInfo) view.getTag()).getTvName())) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = star(((ViewGroup) view).getChildAt(i), station);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
