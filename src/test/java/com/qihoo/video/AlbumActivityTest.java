/*
 * Covers the topic list and topic detail screens against the catalog served by the StandInServer
 * rule. Start.settle is called after each step that can send a request, and only then are lists
 * read. Started activities are taken from the application's shadow and replayed with
 * buildActivity, so one screen's output intent drives the next one. The last test edits the served
 * catalog, first before the screen opens and again between pages, to reach the later-page failure
 * path.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.qihoo.video.model.AlbumListItem;
import com.qihoo.video.model.DetailInfo;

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
public class AlbumActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void topicsOpenTheirVideos() throws Exception {
        // A bare Intent carries no extras, so the list shows every topic in the order the catalog
        // gives them.
        Activity topics = Robolectric.buildActivity(AlbumActivity.class, new Intent()).setup().get();
        Start.settle(server);
        ListView list = (ListView) topics.findViewById(com.letv.sdk.qihu.video.R.id.home_album_listview);
        assertEquals("冬日片单", ((AlbumListItem) list.getAdapter().getItem(0)).title);
        assertEquals("合家欢", ((AlbumListItem) list.getAdapter().getItem(1)).title);

        // Row 1 is passed as child, position and id alike; the child exists only because the list
        // is laid out from its top.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Read from the application's shadow, so the start is seen whatever context issued it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        Start.settle(server);
        // Start.texts gathers the text of the whole view tree into the builder; the full text also
        // serves as the failure message.
        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("合家欢") && texts.contains("森林小队") && texts.contains("周末厨房"));
        ListView videos = (ListView) detail.findViewById(R.id.list_view);
        // The adapter order puts c1 first and m2 third for this topic, so both ends of the list
        // are checked.
        assertEquals("m2", ((DetailInfo) videos.getAdapter().getItem(2)).id);
        assertEquals("c1", ((DetailInfo) videos.getAdapter().getItem(0)).id);
        // Tapping a row must open TVDetailActivity and carry the row's id in the videoid extra.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TVDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("videoid"));
    }

    @Test
    public void topicUriOpensTheTopicAndAnUnknownTopicCloses() throws Exception {
        // The topic is chosen by the topicid query parameter, and title supplies the heading.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/albumdetailpage?topicid=1&title=冬日片单"));
        assertEquals(AlbumDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        Start.settle(server);
        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("海上灯塔") && texts.contains("小镇医生"));

        // topicid=9 is not in the catalog, so the screen must close itself and toast no_more
        // instead of showing an empty list.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/albumdetailpage?topicid=9&title=无"));
        Activity unknown = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        Start.settle(server);
        assertTrue(unknown.isFinishing());
        assertEquals(unknown.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaterPageThatFailsKeepsTheShownVideos() throws Exception {
        // Twelve ids alternate by parity: even indexes get m1 and odd ones get t2, so index 9 is
        // t2.
        JSONArray ids = new JSONArray();
        for (int i = 0; i < 12; i++) {
            ids.put(i % 2 == 0 ? "m1" : "t2");
        }
        JSONArray topics = server.catalog().getJSONArray("topics");
        // The catalog is changed before the screen opens, so the first page request already sees
        // the twelve ids.
        topics.getJSONObject(0).put("videos", ids);
        // Set before the activity is built, so its views start out in touch mode.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/albumdetailpage?topicid=1&title=冬日片单"));
        Activity detail = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        Start.settle(server);
        ListView videos = (ListView) detail.findViewById(R.id.list_view);
        // Only 10 of the 12 ids arrive in the first page; footer views are left out of the count.
        assertEquals(10, videos.getCount() - videos.getFooterViewsCount());

        // With the topic gone from the catalog, the request for the next page has nothing to
        // return.
        topics.remove(0);
        // Scrolling a full height once per row is enough to reach the end and ask for the next
        // page; the second loop brings the list back to the top.
        for (int i = 0; i < videos.getCount(); i++) {
            videos.scrollListBy(videos.getHeight());
        }
        for (int i = 0; i < videos.getCount(); i++) {
            videos.scrollListBy(-videos.getHeight());
        }
        Start.settle(server);
        // The failed page only toasts no_more: the screen stays open and keeps the 10 rows it had.
        assertEquals(detail.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(10, videos.getCount() - videos.getFooterViewsCount());
        // Position 9 is odd, so t2, which shows the first page was not replaced.
        assertEquals("t2", ((DetailInfo) videos.getItemAtPosition(9)).id);
    }
}
