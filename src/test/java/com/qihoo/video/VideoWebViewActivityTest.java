/*
 * Covers VideoWebViewActivity from two sides. The first test leaves title m2 with only a search
 * page by editing the server catalog. It then checks that MovieDetailActivity relabels play as
 * search, hides the offline button and opens that page in this activity. The second test fills the
 * WebView history by hand through its shadow. It checks that a pause and resume calls goBack only
 * once the newest entry is on the search site.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoWebViewActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void titleWithOnlyASearchPageOpensItInTheWebPlayer() throws Exception {
        String search = System.getProperty(StandInServer.SETTING) + "/page/m2/search";
        // The catalog edit must come before the activity is built, so the detail response carries
        // the search url.
        server.catalog().getJSONObject("details").getJSONObject("m2").put("search", search);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("videoid", "m2").putExtra("cat", (byte) 1);
        Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        Start.settle(server);

        Button play = (Button) detail.findViewById(R.id.play_button);
        // With only a search page, the play button's label is the search string rather than a play
        // label.
        assertEquals(detail.getString(R.string.search), play.getText().toString());
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.offline_button).getVisibility());
        play.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(VideoWebViewActivity.class, next).setup().get();
        // The web player must load exactly the url put into the catalog.
        assertEquals(search, shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void reachingTheSearchSiteGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebViewActivity.class)
                .putExtra("url", System.getProperty(StandInServer.SETTING) + "/page/m2/search");
        ActivityController<VideoWebViewActivity> controller = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup();
        WebView web = webView(controller.get().getWindow().getDecorView());
        // With only the page itself in history, a resume must not go back.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The history check happens on resume, so a pause and resume pair is what triggers it.
        controller.pause().resume();
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // Once the newest history entry is a search result address, the next resume goes back
        // exactly once.
        shadowOf(web).pushEntryToHistory("http://j.www.so.com/s?q=x");
        controller.pause().resume();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /**
     * Same depth-first search as in the other web tests, returning the first WebView or null.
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
