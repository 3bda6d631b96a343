/*
 * Tests VarietyDetailActivity, reached through a detailpage URI with cat 3. It shows the show's
 * title, host and issues, and scrolling to the end loads more issues. Tapping an issue starts
 * QihooPlayerActivity with that issue and its page URL. The offline selector records a download by
 * page URL and sends a download request. When the next page of issues fails, the ones already
 * shown must stay. open builds an intent for show v1 with cat as a byte.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qihoo.video.adapter.VarityShowListAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.utils.StartActivityUriUtils;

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
public class VarietyDetailActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void detailLinkOpensTheShowWhoseIssuesPageAndPlay() throws Exception {
        Activity main = Start.launch(server);
        Uri uri = Uri.parse("qhvideo://vapp.video.example/detailpage?cat=3&videoid=v1&startfrom=inside");
        StartActivityUriUtils.startActivityFormUri(main, new Intent(), uri);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VarietyDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity detail = Robolectric.buildActivity(VarietyDetailActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        // The page shows the title, the host line and an issue label.
        assertTrue(texts, texts.contains("周末厨房") && texts.contains("主持：刘田") && texts.contains("20150606期"));
        ListView list = (ListView) detail.findViewById(R.id.detail_list);
        // The list's adapter is a HeaderViewListAdapter, so the issues adapter is unwrapped to
        // read its real count.
        VarityShowListAdapter issues = (VarityShowListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(20, issues.getRealCount());
        // Selecting the last position triggers loading the next page: the first page holds 20
        // issues and the second adds 5, giving 25.
        list.setSelection(list.getCount() - 1);
        Start.settle(server);
        assertEquals(25, issues.getRealCount());

        // The row for position 1, the 20150523 issue, is built from the adapter and its layout1
        // area tapped.
        issues.getView(1, null, list).findViewById(R.id.layout1).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) player.getSerializableExtra("playInfo");
        assertEquals("20150523", info.getVarietyIndex());
        // The ref URL is the server address, /page/v1/youku/ and the issue's date.
        assertEquals(System.getProperty(StandInServer.SETTING) + "/page/v1/youku/20150523", info.getRefUrl());
    }

    @Test
    public void offlineSelectorQueuesTheChosenIssue() throws Exception {
        Activity detail = Robolectric.buildActivity(VarietyDetailActivity.class, open()).setup().get();
        Start.settle(server);
        detail.findViewById(R.id.offline_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(VarityShowOffLineSelectorActivity.class, intent).setup().get();
        Start.settle(server);

        ListView issues = (ListView) selector.findViewById(R.id.episode_list);
        String row = Start.texts(issues.getAdapter().getView(0, null, issues), new StringBuilder()).toString();
        assertTrue(row, row.contains("周末厨房 20150606期"));
        // The tap passes the row built for position 0, with position and id 0.
        issues.performItemClick(issues.getAdapter().getView(0, null, issues), 0, 0);
        Start.settle(server);

        String page = System.getProperty(StandInServer.SETTING) + "/page/v1/youku/20150606";
        // The download is stored by its page URL under cat 3 and show v1.
        assertTrue(CommonProvider.getInstance().findDownloadRefUrls((byte) 3, "v1").contains(page));
        // The download request asks for the first page: from=0, count 20.
        assertTrue(server.received().toString(), server.received().toString().contains("from=0&count=20&site=youku&act=download"));
    }

    @Test
    public void failedPageOfIssuesKeepsTheIssuesShown() throws Exception {
        Activity detail = Robolectric.buildActivity(VarietyDetailActivity.class, open()).setup().get();
        Start.settle(server);
        // With show v1 removed from the catalog's details, the next page request fails.
        server.catalog().getJSONObject("details").remove("v1");
        ListView list = (ListView) detail.findViewById(R.id.detail_list);
        list.setSelection(list.getCount() - 1);
        Start.settle(server);

        // The failed request asked for the second page, from=20 with the same count of 20.
        assertTrue(server.received().toString().contains("from=20&count=20&site=youku&act=play&method=episode.multi"));
        assertEquals(20, ((VarityShowListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getRealCount());
    }

    private static Intent open() {
        return new Intent(RuntimeEnvironment.getApplication(), VarietyDetailActivity.class)
                .putExtra("videoid", "v1").putExtra("cat", (byte) 3).putExtra("title", "周末厨房");
    }
}
