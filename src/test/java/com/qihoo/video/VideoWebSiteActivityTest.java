/*
 * Tests VideoWebSiteActivity, which shows one site's page in a WebView. The first test builds a
 * website link with title, url and site name and routes it through StartActivityUriUtils from the
 * main screen. It checks that the WebView loaded that url, and after three seconds expects
 * ShortVideoDetailActivity with a PlayerInfo built from it while the page finishes. The second
 * test opens the page through the URL extra and feeds its WebViewClient and DownloadListener by
 * hand, as a loaded page would, to check link rewriting and app downloads.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoWebSiteActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void siteLinkShowsThePageThenPlaysIt() throws Exception {
        Activity main = Start.launch(server);
        // The SETTING system property gives the server's base address, and page is a path under
        // it.
        String page = System.getProperty(StandInServer.SETTING) + "/page/s1/youku";
        // appendQueryParameter encodes the title and the full page url, so both arrive intact as
        // single query values.
        Uri uri = Uri.parse("qhvideo://vapp.video.example/website?startfrom=inside").buildUpon()
                .appendQueryParameter("title", "一分钟看懂潮汐").appendQueryParameter("url", page)
                .appendQueryParameter("website", "youku").build();
        StartActivityUriUtils.startActivityFormUri(main, new Intent(), uri);
        // The util starts the activity through the application, so its shadow holds the queued
        // intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoWebSiteActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity site = Robolectric.buildActivity(VideoWebSiteActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(webView(site.getWindow().getDecorView())).getLastLoadedUrl());
        // The hand-off to the player page runs on a delay, and three seconds of idling must reach
        // it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShortVideoDetailActivity.class.getName(), next.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) next.getSerializableExtra("playInfo");
        // The xstm url is a fixed prefix plus the page url run through Uri.encode, so the page's
        // colon and slashes appear escaped after url=.
        assertEquals("http://xstm.video.example/movie/youku?url=" + Uri.encode(page), info.getXstmUrl());
        assertEquals("一分钟看懂潮汐", info.getVideoTitle());
        assertTrue(site.isFinishing());
    }

    @Test
    public void pageLinksOpenDetailPagesAndDownloadApps() throws Exception {
        String base = System.getProperty(StandInServer.SETTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebSiteActivity.class)
                .putExtra(VideoWebSiteActivity.URL, base + "/page/m1/youku");
        Activity site = Robolectric.buildActivity(VideoWebSiteActivity.class, intent).setup().get();
        WebView web = webView(site.getWindow().getDecorView());

        // A detailpage link with cat=1 is rewritten to a /moviedetailpage link, which the manifest
        // resolves to MovieDetailActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qhvideo://vapp.video.example/detailpage?cat=1&videoid=m1");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("/moviedetailpage", next.getData().getPath());
        assertEquals(MovieDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);

        // An apk mime type shows the download toast at once. The file request only reaches the
        // server after it settles.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/media/app.apk", "", "", "application/vnd.android.package-archive", 0);
        assertEquals(site.getString(R.string.app_start_download), ShadowToast.getTextOfLatestToast());
        Start.settle(server);
        assertTrue(server.received().toString(), server.received().contains("media/app.apk"));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
