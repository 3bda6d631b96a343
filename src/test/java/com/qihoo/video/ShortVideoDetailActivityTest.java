/*
 * Tests ShortVideoDetailActivity, first reached by routing a qhvideo shortvideo URI from the main
 * screen and then opened directly with a page the catalog lacks. Checks cover the title from the
 * URI, the coverpage.minidata request, the xstm play request built from the site and the encoded
 * page URL, and the related clips row. Clicking a related clip must request that clip's own page
 * and site. setUp gives every media source a 60000 ms duration and no preparation delay, and sent
 * and clickable search the request log and the row's views.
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
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.utils.StartActivityUriUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShortVideoDetailActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        PlayerHost.wifi();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void clipLinkPlaysTheClipAndAnotherFromItsRelatedList() throws Exception {
        Activity main = Start.launch(server);
        // The page URL is built on the address read from the system property named by
        // StandInServer.SETTING.
        String page = System.getProperty(StandInServer.SETTING) + "/page/s1/youku";
        // appendQueryParameter encodes the title and page URL, so they reach the activity decoded.
        Uri uri = Uri.parse("qhvideo://vapp.video.example/shortvideo?startfrom=inside").buildUpon()
                .appendQueryParameter("title", "一分钟看懂潮汐").appendQueryParameter("url", page)
                .appendQueryParameter("website", "youku").build();
        StartActivityUriUtils.startActivityFormUri(main, new Intent(), uri);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The component is found by resolving the intent against the manifest, so the routing
        // itself is checked.
        assertEquals(ShortVideoDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity clip = Robolectric.buildActivity(ShortVideoDetailActivity.class, intent).setup().get();
        Start.settle(server);

        assertEquals("一分钟看懂潮汐", ((TextView) clip.findViewById(R.id.titleText)).getText().toString());
        // The play request names the site in its path and carries the page URL encoded with
        // Uri.encode.
        assertTrue(sent("method=coverpage.minidata") && sent("xstm.v.example/movie/youku?url=" + Uri.encode(page)));
        ListView list = (ListView) clip.findViewById(R.id.listView);
        // The row is built straight from the adapter, so it is checked whether or not the list has
        // laid out children.
        View row = list.getAdapter().getView(0, null, list);
        String texts = Start.texts(row, new StringBuilder()).toString();
        assertTrue(texts, texts.contains("街头篮球集锦") && texts.contains("猫咪开门"));

        // clickable returns the outermost view with a click listener whose text holds the name,
        // checking the row itself first.
        clickable(row, "街头篮球集锦").performClick();
        Start.settle(server);
        // The clicked clip's request replaces s1/youku in the page path with s2/tudou and names
        // tudou as the site.
        assertTrue(sent("xstm.v.example/movie/tudou?url=" + Uri.encode(page.replace("s1/youku", "s2/tudou"))));
    }

    @Test
    public void unknownClipPageShowsNoRelatedClips() throws Exception {
        // The url parameter is already percent-encoded and points at a page the catalog does not
        // hold.
        Uri uri = Uri.parse("qhvideo://vapp.video.example/shortvideo?title=x&website=youku&url=http%3A%2F%2Fnone.example%2Fpage");
        Activity clip = Robolectric.buildActivity(ShortVideoDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Start.settle(server);

        assertTrue(sent("method=coverpage.minidata"));
        // Even with no related clips the adapter exists; it just has zero rows.
        assertEquals(0, ((ListView) clip.findViewById(R.id.listView)).getAdapter().getCount());
    }

    private boolean sent(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static View clickable(View view, String text) {
        if (view.hasOnClickListeners() && Start.texts(view, new StringBuilder()).toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
