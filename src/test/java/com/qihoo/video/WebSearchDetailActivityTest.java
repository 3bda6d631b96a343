/*
 * Robolectric tests for the web search detail screen, which is reached by passing a
 * websearchdetail deep link through StatisticActivity.startActivity on the main screen. The open
 * helper performs that route, checks the link resolves to WebSearchDetailActivity, builds the
 * screen and settles the server. The tests cover listing episodes and playing the second,
 * reporting checked episodes through report.webview, and a parser error that closes the screen.
 * They also check that VideoWebViewActivity does not intercept the same r= link.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.qihoo.video.model.PlayerInfo;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

/** The signed r= links that VideoWebViewActivity turns into this screen need the code's own salt, which is not decoded here. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebSearchDetailActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * Set before each test from the current server's base address, so it points at this test's
     * server.
     */
    private String page;

    @Before
    public void setUp() throws Exception {
        page = server.base() + "/page/t1/youku";
        PlayerHost.wifi();
    }

    @Test
    public void aSignedPageLinkShowsItsEpisodesAndPlaysOne() throws Exception {
        Activity detail = open(page + "?r=abcdef");
        String shown = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        // The page address itself must be shown, along with the title, the update label and the
        // episode names.
        assertTrue(shown, shown.contains("远方的列车") && shown.contains("更新至12集") && shown.contains(page)
                && shown.contains("第1集") && shown.contains("第3集"));

        ListView list = (ListView) detail.findViewById(R.id.listview);
        // Row 1 is the second episode; clicking its title layer starts the player for that
        // episode.
        list.getChildAt(1).findViewById(R.id.title_layer).performClick();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), play.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) play.getSerializableExtra("playInfo");
        assertEquals("第2集", info.getVideoTitle());
        // For page ending in t1/youku, the xstm address must end with the Uri-encoded form of page
        // plus /2.
        assertTrue(info.getXstmUrl().endsWith(Uri.encode(page + "/2")));
    }

    @Test
    public void checkedEpisodesAreReported() throws Exception {
        Activity detail = open(page);
        // The title-bar second button switches the screen into report mode, making the report
        // layer visible; a row click in that mode marks the row as checked rather than playing it.
        detail.findViewById(R.id.custom_title_second_button).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.report_layer).getVisibility());
        ListView list = (ListView) detail.findViewById(R.id.listview);
        list.getChildAt(0).findViewById(R.id.title_layer).performClick();
        detail.findViewById(R.id.report_btn).performClick();
        Start.settle(server);

        assertTrue(server.received().toString().contains("method=report.webview"));
        // The recorded request is URL-encoded, so it is decoded before matching the JSON list,
        // which must hold only the first episode's title.
        assertTrue(server.received().toString(), URLDecoder.decode(server.received().toString(), "UTF-8").contains("\"list\":[\"第1集\"]"));
        assertEquals(detail.getString(R.string.report_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownPageIsAParserErrorAndAnUnsignedLinkStaysInTheWebView() throws Exception {
        // An unknown page path must show the parser error toast and finish the screen.
        Activity detail = open(page + "/none");
        assertEquals(detail.getString(R.string.parser_error), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        Activity web = Robolectric.buildActivity(VideoWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoWebViewActivity.class).putExtra("url", page)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // The web view client is called directly; the r= link that opened the detail screen above
        // must not make VideoWebViewActivity start anything.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page + "?r=abcdef");
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());
    }

    private Activity open(String url) throws Exception {
        Activity main = Start.launch(server);
        ((StatisticActivity) main).startActivity("qhvideo://vapp.video.example/websearchdetail?url=" + Uri.encode(url), true);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // Resolving next through the package manager confirms the route ends at
        // WebSearchDetailActivity, whether or not next names a component.
        assertEquals(WebSearchDetailActivity.class.getName(),
                main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        Activity detail = Robolectric.buildActivity(WebSearchDetailActivity.class, next).setup().get();
        Start.settle(server);
        return detail;
    }
}
