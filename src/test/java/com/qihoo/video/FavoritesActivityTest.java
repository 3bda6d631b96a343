/*
 * Robolectric tests of the favourites screen, reached through the app's own entry points with
 * requests answered by the StandInServer rule. setUp seeds two video favourites and clears every
 * station favourite, so each test starts from the same lists. Each test launches or builds an
 * activity, takes the intent it starts, builds the next activity from that intent, and calls
 * Start.settle(server) before reading views. The helpers find a tab page by its widget class,
 * because both tabs use the same view ids, and search the recorded requests for a fragment.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.FavoriteManager;
import com.qihoo.video.manager.SharedPreferencesManager;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.widget.FavoriteTVWidget;
import com.qihoo.video.widget.FavoriteVideoWidget;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

/**
 * In PAUSED looper mode, posted work runs only when the test drains the main looper, so every
 * check that follows an async step comes after a settle or an idle.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavoritesActivityTest {
    /**
     * The rule gives each test its own server, and server.received() is the request log that
     * sent() searches.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // Clearing before adding leaves exactly these two items, whatever an earlier test left in
        // the cache.
        FavoriteManager favorites = CacheDataManager.getInstance().getFavorites();
        favorites.deleteAll();
        // m1 has catalog 1 and upinfo 1, and t1 has catalog 2 and upinfo 10. The tests below
        // expect only t1 to be marked as updated.
        favorites.addItem(favourite("m1", 1, "海上灯塔", 1));
        favorites.addItem(favourite("t1", 2, "远方的列车", 10));
        TVManager stations = TVManager.getInstance(RuntimeEnvironment.getApplication());
        // Every station favourite is cancelled, so the stations tab starts empty. The last test
        // depends on that empty state.
        for (LiveStationInfo station : stations.getFavoriteChannels()) {
            stations.cancelTVChannel(station);
        }
    }

    @Test
    public void updateCheckMarksTheUpdatedVideoAndItsRowOpensTheDetail() throws Exception {
        Activity main = Start.launch(server);
        // With the percent-escapes undone, the videos parameter reads "2:t1,1:m1": catalog and id
        // joined by a colon, and pairs joined by a comma, t1 first.
        assertTrue(sent("method=video.update") && sent("videos=2%3At1%2C1%3Am1"));

        // index=0 in the link selects the videos tab.
        Activity favorites = open(main, "qhvideo://vapp.video.example/favorites?index=0");
        String shown = Start.texts(favorites.getWindow().getDecorView(), new StringBuilder()).toString();
        // The whole screen text is passed as the message, so a failure prints what was actually
        // shown.
        assertTrue(shown, shown.contains("远方的列车") && shown.contains("更新至12集") && shown.contains("海上灯塔"));
        // Row 0 must be t1, with its update dot visible, and row 1 must be m1, with its dot
        // invisible. So the updated video is listed first even though it was added second.
        ListView list = (ListView) videos(favorites).findViewById(R.id.current_page_list_view);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.dot).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.dot).getVisibility());

        // Opening the updated row must start the TV detail page for t1, and it must leave the flag
        // stored under key_favorites plus the id false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = Shadows.shadowOf(favorites).getNextStartedActivity();
        assertEquals(TVDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", detail.getStringExtra("videoid"));
        assertFalse(SharedPreferencesManager.getBooleanValue(favorites, "key_favorites" + "t1"));
    }

    @Test
    public void editDeletesTheCheckedVideo() throws Exception {
        Activity favorites = open(Start.launch(server), "qhvideo://vapp.video.example/favorites?index=0");
        // The second title button switches the list into edit mode, so the row click that follows
        // checks m1 instead of opening it.
        favorites.findViewById(R.id.custom_title_second_button).performClick();
        ListView list = (ListView) videos(favorites).findViewById(R.id.current_page_list_view);
        list.performItemClick(list.getChildAt(1), 1, 0);
        videos(favorites).findViewById(R.id.delete_btn).performClick();
        // Settling lets the delete complete before the adapter, the in-memory manager and the
        // database table are each checked for the single remaining item, t1.
        Start.settle(server);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("t1", CacheDataManager.getInstance().getFavorites().getFavoriteInfoAt(0).id);
        assertEquals(1, SQLiteHelper.getInstance().findFavorite().size());
    }

    @Test
    public void aStationFavouredInTheLiveListIsInTheStationsTab() throws Exception {
        Activity live = Robolectric.buildActivity(LiveListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveListActivity.class)).setup().get();
        Start.settle(server);
        ListView stations = (ListView) live.findViewById(R.id.live_list);
        // The checkbox tag holds the row's LiveStationInfo, so the station name is read before the
        // click changes anything.
        CheckBox favour = (CheckBox) stations.getChildAt(0).findViewById(R.id.live_btn_favorites);
        String name = ((LiveStationInfo) favour.getTag()).getTvName();
        favour.performClick();

        // The first title button on the live list starts FavoritesActivity, which is built from
        // that recorded intent so any extras it carries arrive.
        live.findViewById(R.id.custom_title_first_button).performClick();
        Intent next = Shadows.shadowOf(live).getNextStartedActivity();
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        Start.settle(server);
        String shown = Start.texts(favorites.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains(name));
        ListView tab = (ListView) tab(favorites, FavoriteTVWidget.class).findViewById(R.id.current_page_list_view);
        tab.performItemClick(tab.getChildAt(0), 0, 0);
        Intent detail = Shadows.shadowOf(favorites).getNextStartedActivity();
        // The station row must open the live detail page, with the same station passed as a
        // serializable under "liveInfo".
        assertEquals(LiveDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(name, ((LiveStationInfo) detail.getSerializableExtra("liveInfo")).getTvName());
    }

    @Test
    public void aStationFavouredWhileTheStationsTabWasEmptyIsListedOnResume() throws Exception {
        // POSITION 1 opens the stations tab, which setUp left empty, so its no-result cover is
        // showing.
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra(FavoritesActivity.POSITION, 1)).setup();
        Start.settle(server);
        // The station is added between pause and resume. The tab must reload on resume, showing
        // its list, hiding the cover and listing the new station.
        controller.pause();
        TVManager.getInstance(RuntimeEnvironment.getApplication())
                .collectTVChannel(new LiveStationInfo(new JSONObject().put("tvname", "站一").put("tvid", "77")));
        controller.resume();
        Start.settle(server);

        View tab = tab(controller.get(), FavoriteTVWidget.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.current_page_list_view).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.no_result_cover).getVisibility());
        String shown = Start.texts(tab, new StringBuilder()).toString();
        assertTrue(shown, shown.contains("站一"));
    }

    /**
     * from must be a StatisticActivity because of the cast. The test also checks that the package
     * manager resolves the started intent to FavoritesActivity before building that activity from
     * it.
     */
    private Activity open(Activity from, String uri) throws Exception {
        ((StatisticActivity) from).startActivity(uri, true);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(),
                from.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        Start.settle(server);
        return activity;
    }

    /** The videos tab (both tabs' views have the same ids). */
    private static View videos(Activity favorites) {
        return tab(favorites, FavoriteVideoWidget.class);
    }

    /**
     * Returns the first page under R.id.pages that is an instance of type, or null if there is
     * none. The callers use the result without a null check.
     */
    private static View tab(Activity favorites, Class<? extends View> type) {
        ViewGroup pages = (ViewGroup) favorites.findViewById(R.id.pages);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (type.isInstance(pages.getChildAt(i))) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A plain substring match over every recorded request; it returns true on the first hit and
     * false if the log is empty.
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
     * cat is narrowed to a byte, so values above 127 wrap; for example, 200 would be stored as
     * -56. createDate is the current time.
     */
    private static FavoriteInfo favourite(String id, int cat, String title, int upinfo) {
        FavoriteInfo info = new FavoriteInfo();
        info.id = id;
        info.catalog = (byte) cat;
        info.title = title;
        info.upinfo = upinfo;
        info.createDate = System.currentTimeMillis();
        return info;
    }
}
