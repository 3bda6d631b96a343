/*
 * Tests the channel directory that the main screen opens. openDirectory launches the main activity
 * through Start.launch, taps the channel entry and builds ChannelActivity from the recorded
 * intent. It then settles the server so the channel and recent-channel rows are filled in. The
 * tests look for the shown labels in the collected view text and follow the intents that taps
 * produce. One of them replays a recent channel with its filter into ChannelTvActivity.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.model.TvItemInfo;
import com.qihoo.video.widget.TVFilterPannel;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class ChannelActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void homeChannelEntryShowsTheChannelsAndOpensOne() throws Exception {
        // Channel 15 is added with an empty clip list before launch, so the directory must show it
        // as well.
        server.catalog().getJSONObject("channels").put("15", new JSONObject().put("title", "新闻").put("clips", new JSONArray()));
        Activity channels = openDirectory();

        String texts = Start.texts(channels.getWindow().getDecorView(), new StringBuilder()).toString();
        // Covers the fixed channels, the recent-access section with a channel--category entry, the
        // all-channels heading, and the added channel.
        for (String shown : new String[] {"电影", "电视剧", "综艺", "动漫", "搞笑", "最近访问", "电影--动作", "全部频道", "科技", "新闻"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        ViewGroup row = (ViewGroup) channels.findViewById(R.id.head_channel_view1);
        // The click goes to the image_layout inside the row's first cell, not to the cell itself.
        row.getChildAt(0).findViewById(R.id.image_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("4", next.getData().getQueryParameter("catid"));
        // The intent is implicit, so the package manager's resolution shows which screen catid=4
        // reaches.
        assertEquals(ChannelTvActivity.class.getName(),
                channels.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void recentChannelReopensWithItsFilter() throws Exception {
        Activity channels = openDirectory();
        ((View) find(channels.getWindow().getDecorView(), "电视剧--偶像").getParent()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity tv = Robolectric.buildActivity(ChannelTvActivity.class, next).setup().get();
        Start.settle(server);

        boolean filtered = false;
        // The OR runs over every recorded request, but each term needs a single request that holds
        // all three parts: list.datas, channel 2 and cat 100.
        for (String request : server.received()) {
            filtered |= request.contains("method=list.datas") && request.contains("c=2") && request.contains("cat=100");
        }
        assertTrue(filtered);
        // Reuses the package-private tree walker from ChannelTvActivityTest and takes the first
        // filter panel in tree order.
        TVFilterPannel filter = ChannelTvActivityTest.all(tv.getWindow().getDecorView(), TVFilterPannel.class).get(0);
        ListView results = (ListView) filter.findViewById(R.id.new_shaixuanlist);
        // The first match for channel 2 with category 100 must be 小镇医生.
        assertEquals("小镇医生", ((TvItemInfo) results.getAdapter().getItem(0)).getTitle());
    }

    private Activity openDirectory() throws Exception {
        // Start.launch brings up the main screen against the server before the directory is
        // reached from it.
        Activity main = Start.launch(server);
        main.findViewById(R.id.tv_channel_wifi_browser).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Settled before returning, so callers see the directory after its requests have been
        // answered.
        Activity channels = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        Start.settle(server);
        return channels;
    }

    /**
     * Depth-first, pre-order search for a TextView whose whole text equals the given string. The
     * first match wins, and null is returned when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
