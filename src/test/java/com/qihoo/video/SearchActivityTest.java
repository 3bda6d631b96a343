/*
 * Tests SearchActivity as reached from buttons on the launched main screen. It covers suggestions
 * while typing, the search request and results, opening a result's detail page, the search history
 * kept in SQLiteHelper, and the different layers shown for no match and for a failed reply. open
 * clicks a button, takes the Intent the source activity recorded and builds SearchActivity from
 * it. sent and texts then read the server's request log and the screen's text, and withText finds
 * a view by its exact text.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.PlayerInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void titleBarSearchSuggestsFindsAndOpensTheDetail() throws Exception {
        Activity search = open(Start.launch(server), R.id.titlebar_search);
        // Before any typing, the page already shows catalog text.
        assertTrue(texts(search).contains("远方的列车"));

        ((EditText) search.findViewById(R.id.scr_search_edit)).setText("海");
        Start.settle(server);
        ListView suggest = (ListView) search.findViewById(R.id.scr_search_suggest);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals("海上灯塔", suggest.getItemAtPosition(0));

        // Tapping a suggestion runs a full search for its text.
        suggest.performItemClick(null, 0, 0);
        Start.settle(server);
        // Each part is looked up on its own across all requests, so the two may come from
        // different requests.
        assertTrue(sent("method=search.general") && sent("kw=%E6%B5%B7%E4%B8%8A%E7%81%AF%E5%A1%94"));
        String shown = texts(search);
        // The result row must show its title, score and the actors joined by a comma.
        assertTrue(shown, shown.contains("海上灯塔") && shown.contains("8.1") && shown.contains("林青,周海"));
        assertTrue(SQLiteHelper.getInstance().findSearchHistory().contains("海上灯塔"));

        ListView results = (ListView) search.findViewById(R.id.searchlistview);
        // The first visible child is passed as the clicked view, with position and id 0.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("videoid"));
    }

    @Test
    public void aHotWordSearchStaysInTheHistoryUntilCleared() throws Exception {
        Activity main = Start.launch(server);
        Activity search = open(main, R.id.tv_search_wifi_browser);
        // withText returns null when no hot word matches, and the click then throws.
        withText(search.findViewById(R.id.scr_search_hotwords), "猫咪开门").performClick();
        Start.settle(server);
        assertTrue(texts(search).contains("猫咪开门"));
        assertTrue(texts(search).contains("腾讯"));
        ListView results = (ListView) search.findViewById(R.id.searchlistview);
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent clip = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ShortVideoDetailActivity.class.getName(), clip.getComponent().getClassName());
        // A short-clip result opens ShortVideoDetailActivity with a PlayerInfo whose xstm URL uses
        // the qq path.
        assertTrue(((PlayerInfo) clip.getSerializableExtra("playInfo")).getXstmUrl().startsWith("http://xstm.v.example/movie/qq?url="));
        // The first search is finished so the second open builds a fresh SearchActivity that reads
        // the stored history.
        search.finish();

        // The same main activity is reused; getNextStartedActivity hands each recorded start out
        // once, so this returns the new one.
        Activity again = open(main, R.id.tv_search_wifi_browser);
        ListView history = (ListView) again.findViewById(R.id.scr_search_history);
        assertEquals("猫咪开门", history.getItemAtPosition(0));
        again.findViewById(R.id.scr_search_clear_history).performClick();
        Start.settle(server);
        // After clearing, both the shown list and the stored history must be empty.
        assertEquals(0, history.getCount());
        assertTrue(SQLiteHelper.getInstance().findSearchHistory().isEmpty());
    }

    @Test
    public void noMatchShowsNoResultAndAFailedReplyTheRetryLayer() throws Exception {
        Activity search = open(Start.launch(server), R.id.titlebar_search);
        EditText edit = (EditText) search.findViewById(R.id.scr_search_edit);
        edit.setText("不存在的片名");
        search.findViewById(R.id.scr_search_button).performClick();
        Start.settle(server);
        assertEquals(View.VISIBLE, search.findViewById(R.id.nosearchresultfoud).getVisibility());

        // With the catalog's "videos" entry removed, the next search gets a failed reply, not an
        // empty one.
        server.catalog().remove("videos");
        edit.setText("灯塔");
        search.findViewById(R.id.scr_search_button).performClick();
        Start.settle(server);
        // The no-result view must be hidden while the network-error layer shows, so failure is
        // told apart from an empty result.
        assertFalse(search.findViewById(R.id.nosearchresultfoud).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layer_neterror_unable).getVisibility());
    }

    /**
     * The button must start an activity; otherwise next is null and building the activity fails.
     */
    private Activity open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        Start.settle(server);
        return search;
    }

    private static View withText(View view, String text) {
        // Only a TextView whose whole text equals the given one matches; the search is depth-first
        // and returns the first hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        return Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /**
     * A request matches if it contains the part anywhere in its text.
     */
    private boolean sent(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
