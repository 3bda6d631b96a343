/*
 * Robolectric tests that drive the movie detail screen against the StandInServer rule's catalog.
 * They cover opening it from a main-screen banner, rendering its fields and similar titles,
 * starting the player, queuing an offline download, and storing favourites when the screen pauses,
 * including a cap of forty. They also cover falling back to the retry panel when a title or id
 * cannot be loaded. Each test builds its activities with Robolectric and calls
 * Start.settle(server) before asserting on anything the server supplies. The open, sent and banner
 * helpers build the detail intent, search recorded requests, and find a banner view by its tag.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.FavoriteManager;
import com.qihoo.video.model.BannerInfo;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.model.FavouriteInfo;
import com.qihoo.video.model.PlayerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

/**
 * With the looper PAUSED, posted main-thread work does not run inline with the call that posts it,
 * which is why loaded content is only checked after a Start.settle call.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MovieDetailActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void bannerOpensTheMovieWhosePlayButtonStartsThePlayer() throws Exception {
        Activity main = Start.launch(server);
        // Clicking the banner whose BannerInfo tag has videoId m1 records an intent instead of
        // starting it, and the next line takes that intent.
        banner(main.getWindow().getDecorView(), "m1").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("海上灯塔", intent.getStringExtra("title"));
        // The detail screen is built from the captured intent, so the extras the banner produced
        // are what is tested.
        Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = Start.texts(detail.getWindow().getDecorView(), new StringBuilder()).toString();
        // Each expected field need only appear somewhere in the concatenated screen text; the
        // failure message carries the whole text to show what was rendered.
        for (String entry : new String[] {"海上灯塔", "林青,周海", "中国/2014", "优酷-高清", "守塔人的一个冬天。"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
        // Only positions 1 and 2 of the detail list's adapter are checked, as FavouriteInfo
        // entries for the similar titles.
        ListAdapter similar = ((ListView) detail.findViewById(R.id.detail_list)).getAdapter();
        assertEquals("山城往事", ((FavouriteInfo) similar.getItem(1)).title);
        assertEquals("小镇医生", ((FavouriteInfo) similar.getItem(2)).title);

        detail.findViewById(R.id.play_button).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QihooPlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) player.getSerializableExtra("playInfo");
        assertEquals("m1", info.getVideoId());
        // The xstm address is a fixed prefix plus the Uri-encoded page URL, so for m1 the value
        // page("m1/youku") has its ':' and '/' characters percent-escaped before being appended
        // after url=.
        assertEquals("http://xstm.video.example/movie/youku?url=" + android.net.Uri.encode(page("m1/youku")), info.getXstmUrl());
    }

    @Test
    public void bannerOfAnUnknownCategoryOpensNothing() throws Exception {
        // The catalog is reduced to one banner with cat 5 before the main screen launches, so that
        // banner is the only one present.
        server.catalog().put("banners", new JSONArray().put(new JSONObject().put("id", "x5").put("cat", 5).put("type", 1).put("title", "x")));
        Activity main = Start.launch(server);
        // With checkActivities(true), starting an intent that no activity resolves throws, so a
        // click that passes and leaves no started intent means nothing was launched at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        banner(main.getWindow().getDecorView(), "x5").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineButtonQueuesTheMovieDownload() throws Exception {
        // Opens the detail screen directly with the helper intent, skipping the main screen.
        Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, open("m1")).setup().get();
        Start.settle(server);

        Button offline = (Button) detail.findViewById(R.id.offline_button);
        offline.performClick();

        // The button text, disabled state and toast are checked before settling, so they must
        // change as part of the click itself.
        assertEquals("下载中", offline.getText().toString());
        assertFalse(offline.isEnabled());
        assertEquals("海上灯塔已加入缓存列表", ShadowToast.getTextOfLatestToast());
        Start.settle(server);
        // After settling, the movie may still be queued or already downloaded, so either state is
        // accepted for id m1 in category 1.
        assertTrue(CommonProvider.getInstance().hasInOffline("m1", (byte) 1) || CommonProvider.getInstance().hasDownloaded("m1", (byte) 1));
        // The download must also have requested the episode with act=download; the message lists
        // every received request.
        assertTrue(server.received().toString(), sent("api.video-service.example/episode/?id=m1&cat=1&index=0&site=youku&quality=high&act=download"));
    }

    @Test
    public void favouriteIsStoredOnPauseButNotBeyondForty() throws Exception {
        // The controller is kept so the activity can be paused, because the favourite is only
        // checked after pause.
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, open("m1")).setup();
        Start.settle(server);
        controller.get().findViewById(R.id.custom_title_second_button).performClick();
        controller.pause();
        FavoriteManager favorites = CacheDataManager.getInstance().getFavorites();
        assertEquals("海上灯塔", favorites.getFavoriteInfoByDetailId("m1", 1).title);

        // Tops the list up to exactly forty entries from its current count; after m1 is stored the
        // count is 1, so f1 to f39 are added, and if the count is already forty or more nothing is
        // added.
        for (int i = favorites.getCount(); i < 40; i++) {
            favorites.addItem(new FavoriteInfo(new DetailInfo(new JSONObject().put("id", "f" + i).put("cat", 1).put("title", "f" + i), 0)));
        }
        // With forty favourites stored, the favourite click on m2 must be refused: the box ends
        // unchecked, the overflow toast shows, and m2 is not stored.
        controller = Robolectric.buildActivity(MovieDetailActivity.class, open("m2")).setup();
        Start.settle(server);
        CheckBox favourite = (CheckBox) controller.get().findViewById(R.id.custom_title_second_button);
        favourite.performClick();
        controller.pause();
        assertFalse(favourite.isChecked());
        assertEquals(controller.get().getString(R.string.toast_favorite_overflow), ShadowToast.getTextOfLatestToast());
        assertNull(favorites.getFavoriteInfoByDetailId("m2", 1));
    }

    @Test
    public void theTitleBarFavouriteAddsTheMovieToTheFavouritesScreen() throws Exception {
        // Clearing first means the favourite found later can only come from this test's click.
        CacheDataManager.getInstance().getFavorites().deleteAll();
        Activity main = Start.launch(server);
        banner(main.getWindow().getDecorView(), "m1").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MovieDetailActivity> detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        Start.settle(server);

        View favourite = detail.get().findViewById(R.id.custom_title_second_button);
        // isShown is true only if the button and all its ancestors are visible, so this checks the
        // title-bar button is really on screen.
        assertTrue(favourite.isShown());
        favourite.performClick();
        detail.pause();
        // A fresh favourites screen reads the stored list, so the title must have been written
        // during pause.
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Start.settle(server);
        String shown = Start.texts(favorites.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("海上灯塔"));

        // Reopening with the same banner intent must restore the checked state from the stored
        // favourite.
        detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        Start.settle(server);
        assertTrue(((CheckBox) detail.get().findViewById(R.id.custom_title_second_button)).isChecked());
    }

    @Test
    public void unknownTitleShowsTheRetryPanel() throws Exception {
        // m9 is used as a title the server does not list; the screen must still request
        // coverpage.data for it, then show the error panel and hide the play button.
        Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, open("m9")).setup().get();
        Start.settle(server);

        assertTrue(sent("method=coverpage.data") && sent("id=m9"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main_logic_error).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void aLinkWithABadCatalogStillAsksForTheVideoAndAMissingIdEndsInTheRetryPanel() throws Exception {
        // A link whose cat is a word rather than a number must still request the video with id m1.
        Robolectric.buildActivity(MovieDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/moviedetailpage?cat=movie&videoid=m1"))).setup();
        Start.settle(server);
        assertTrue(sent("method=coverpage.data") && sent("id=m1"));

        // An intent with a category but no videoid must end in the retry panel.
        Activity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class).putExtra("cat", (byte) 1)).setup().get();
        Start.settle(server);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main_logic_error).getVisibility());
    }

    /** The intent the banner, history and filter lists build for a movie. */
    private static Intent open(String id) {
        // cat is put as a byte, and the id doubles as the title extra.
        return new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("videoid", id).putExtra("cat", (byte) 1).putExtra("title", id);
    }

    private static String page(String path) {
        // The base address comes from the system property named by StandInServer.SETTING.
        return System.getProperty(StandInServer.SETTING) + "/page/" + path;
    }

    /**
     * Returns true as soon as any recorded request contains part as a substring; with no requests
     * it returns false.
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
     * Depth-first, pre-order search that returns the first view, this one included, whose tag is a
     * BannerInfo with the given videoId, or null when none matches; calling equals on videoId
     * keeps a null tag id from throwing.
     */
    static View banner(View view, String videoId) {
        if (view.getTag() instanceof BannerInfo && videoId.equals(((BannerInfo) view.getTag()).videoId)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = banner(((ViewGroup) view).getChildAt(i), videoId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
