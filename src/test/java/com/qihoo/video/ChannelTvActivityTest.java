/*
 * Drives ChannelTvActivity from channeltv VIEW URIs against the StandInServer catalog. open builds
 * the screen and settles it. The tests then find widgets by type with all and rows by title with
 * indexOf, and check the server's recorded requests through sent. They cover the tab and list
 * content, rows that keep their titles when recycled, the filter panel and its recent-channel
 * record, rejection of bad input, and inline clip playback set up through PlayerHost. indexOf and
 * all are package-private so that other tests in this package can reuse them.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.database.ChannelHistoryManager;
import com.qihoo.video.model.ChannelHistoryInfo;
import com.qihoo.video.model.TvItemInfo;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.widget.TVFilterPannel;
import com.qihoo.video.widget.TVListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
public class ChannelTvActivityTest {
    /**
     * Movie channel URI shared by most tests: catid 4, tid 0, filter 11, title 电影.
     */
    private static final String MOVIES = "qhvideo://vapp.video.example/channeltv?catid=4&tid=0&filter=11&title=电影";

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void channelUriShowsTabsAndListsAndOpensDetail() throws Exception {
        Activity tv = open(MOVIES);

        String texts = Start.texts(tv.getWindow().getDecorView(), new StringBuilder()).toString();
        for (String shown : new String[] {"电影", "筛选", "最新", "最热", "海上灯塔", "山城往事"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // 远方的列车 must not appear in the movie channel's first view.
        assertFalse(texts.contains("远方的列车"));
        // The data request carries tid=1 although the URI gives tid=0, and asks for rows 0 to 19.
        assertTrue(sent("method=channel.tabs") && sent("cid=4&tid=1&start=0&count=20&method=channel.datas"));

        // The first TVListWidget in tree order holds the list that the taps go to.
        ListView list = (ListView) all(tv.getWindow().getDecorView(), TVListWidget.class).get(0).findViewById(R.id.tvList);
        int row = indexOf(list, "海上灯塔");
        // The adapter index doubles as the child index, which holds only while the first visible
        // position is 0; an index of -1 from indexOf would give a null child.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("videoid"));
    }

    @Test
    public void aChannelMixingVideosAndClipsKeepsEachRowsOwnTitleWhenScrolled() throws Exception {
        JSONArray clips = new JSONArray();
        // i % 3 + 1 gives s1, s2, s3, s1, s2, s3, so each clip appears twice.
        for (int i = 0; i < 6; i++) {
            clips.put("s" + (i % 3 + 1));
        }
        server.catalog().getJSONObject("channels").getJSONObject("4").put("clips", clips);
        Activity tv = open(MOVIES);
        ListView list = (ListView) all(tv.getWindow().getDecorView(), TVListWidget.class).get(0).findViewById(R.id.tvList);
        // The eight data rows exclude headers and footers, and six of them are the clips added
        // above.
        assertEquals(8, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());

        // Half-height steps, once per row, push every row through view recycling on the way down;
        // the second loop brings the list back up.
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        Start.settle(server);
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        Start.settle(server);
        // The list must be back at its top before the visible rows are checked.
        assertEquals(0, list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // Only TvItemInfo rows are checked; rows holding other item types are skipped.
            if (item instanceof TvItemInfo) {
                String row = Start.texts(list.getChildAt(i), new StringBuilder()).toString();
                // A recycled row that still showed another item's title would fail here.
                assertTrue(row, row.contains(((TvItemInfo) item).getTitle()));
            }
        }
    }

    @Test
    public void filterShowsMatchesAndIsRememberedAsRecentChannel() throws Exception {
        Activity tv = open(MOVIES);
        TVFilterPannel filter = all(tv.getWindow().getDecorView(), TVFilterPannel.class).get(0);
        // Every ButtonCus labelled 爱情 anywhere in the panel is clicked, not just the first one.
        for (View button : all(filter, com.qihoo.video.widget.ButtonCus.class)) {
            if (((TextView) button).getText().toString().equals("爱情")) {
                button.performClick();
            }
        }
        filter.findViewById(R.id.okBtn).performClick();
        Start.settle(server);

        // Choosing 爱情 must send a list.datas request that carries cat=100.
        assertTrue(sent("method=list.datas") && sent("cat=100"));
        // The count label must read "(1部)" for one match.
        assertEquals("(1部)", ((TextView) filter.findViewById(R.id.searchNums)).getText().toString());
        ListView results = (ListView) filter.findViewById(R.id.new_shaixuanlist);
        assertEquals("海上灯塔", ((TvItemInfo) results.getAdapter().getItem(0)).getTitle());
        // The newest history entry comes first, and its channel and category names joined by "--"
        // must read 电影--爱情.
        ChannelHistoryInfo recent = ChannelHistoryManager.getInstance().getChannelHistoryList().get(0);
        assertEquals("电影--爱情", recent.channelName + "--" + recent.catName);
    }

    @Test
    public void refusesAnEmptyFilterAnUnknownChannelAndABadLink() throws Exception {
        Activity tv = open(MOVIES);
        TVFilterPannel filter = all(tv.getWindow().getDecorView(), TVFilterPannel.class).get(0);
        // The request count is taken before the tap, so any request sent by confirming an empty
        // filter would change it.
        int before = server.received().size();
        filter.findViewById(R.id.okBtn).performClick();
        Start.settle(server);
        assertEquals(before, server.received().size());

        // catid=99 is not a known channel, so the screen closes and toasts loading_end.
        Activity unknown = open("qhvideo://vapp.video.example/channeltv?catid=99&tid=0&title=无");
        assertTrue(unknown.isFinishing());
        // Strings are read through tv, but they resolve the same from any activity of the app.
        assertEquals(tv.getString(R.string.loading_end), ShadowToast.getTextOfLatestToast());

        // Without a catid the link is rejected, the screen closes and error_link is toasted.
        Activity bad = open("qhvideo://vapp.video.example/channeltv?tid=0&title=无");
        assertTrue(bad.isFinishing());
        assertEquals(tv.getString(R.string.error_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipRowPlayButtonPlaysTheClipInItsRow() throws Exception {
        // The server base address from StandInServer.SETTING is used to build the expected play
        // and page addresses.
        String base = System.getProperty(StandInServer.SETTING);
        // PlayerHost is given a wifi state and a 90000 ms media for clip s2 before the page opens.
        PlayerHost.wifi();
        PlayerHost.media(base + "/play-media/s2/1/0.mp4", 90000);
        Activity tv = open("qhvideo://vapp.video.example/channeltv?catid=8&tid=0&title=体育");
        ListView list = null;
        // Of the side-by-side list pages, the one whose left edge is 0 is used; if several match,
        // the last one found wins.
        for (TVListWidget page : all(tv.getWindow().getDecorView(), TVListWidget.class)) {
            list = page.getLeft() == 0 ? (ListView) page.findViewById(R.id.tvList) : list;
        }
        View row = list.getChildAt(indexOf(list, "街头篮球集锦"));
        // The play button inside the row is tapped rather than the row itself.
        row.findViewById(R.id.playID).performClick();
        Start.settle(server);
        // The surface is found from the row, and a second settle lets playback begin.
        QihooVideoView view = PlayerHost.surface(row);
        Start.settle(server);

        // The page address is encoded with Uri.encode, which is what the request must contain
        // inside its url parameter.
        assertTrue(sent("xstm.v.example/movie/tudou?url=" + Uri.encode(base + "/page/s2/tudou")));
        assertTrue(view.isPlaying());
        // The reported duration must match the 90000 given to PlayerHost.media.
        assertEquals(90000, view.getDuration());
    }

    private Activity open(String uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The VIEW intent is passed straight to the activity, without resolving it first; the
        // screen is settled before it is returned.
        Activity activity = Robolectric.buildActivity(ChannelTvActivity.class, intent).setup().get();
        Start.settle(server);
        return activity;
    }

    /**
     * Substring match over every request the server recorded, in any order.
     */
    private boolean sent(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the adapter, including any header entries, so the index is a list position.
     * It returns the first TvItemInfo with an equal title, or -1 when there is none.
     */
    static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TvItemInfo && title.equals(((TvItemInfo) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pre-order walk that includes the root itself when it matches; each call builds a new list,
     * and matches keep their tree order.
     */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }
}
