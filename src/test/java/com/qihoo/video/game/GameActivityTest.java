/*
 * Checks GameActivity as the main screen's title bar opens it. openFromTitleBar runs a first main
 * start and settles it, tears it down, and starts the main screen again. There titlebar_game must
 * be visible, and clicking it yields the intent the game screen is built from. The tests check
 * which market lists are requested, that a row's button downloads the apk into the game folder and
 * relabels itself, and that a catalog with no picks closes the screen with a notice.
 */
package com.qihoo.video.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.PlayerHost;
import com.qihoo.video.QihuVideoMainActivity;
import com.qihoo.video.R;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

import org.json.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each openFromTitleBar begins from a cleared instance count.
        QihuVideoMainActivity.clearInstanceCount();
    }

    /** The game centre as the main screen's title-bar game button opens it, on the start after the cloud said Game_show 1. */
    private Activity openFromTitleBar() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<QihuVideoMainActivity> first = Robolectric.buildActivity(QihuVideoMainActivity.class, launch).setup();
        Start.settle(server);
        // The first main screen is fully destroyed before the second start, so only one is live
        // when the button is clicked.
        first.pause().stop().destroy();

        Activity main = Start.launch(server);
        View game = main.findViewById(R.id.titlebar_game);
        assertEquals(View.VISIBLE, game.getVisibility());
        game.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // The game screen's lists come from the server, so it settles before the tests read rows.
        Start.settle(server);
        return activity;
    }

    /**
     * Finds the list row whose title view shows the given text. A match needs a title, a button
     * and a ListView parent, so a header with the same title but no button, or one outside a list,
     * is skipped. The search checks each child before descending into it and returns null when
     * nothing matches.
     */
    private static View rowOf(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView text = (TextView) child.findViewById(R.id.title);
                if (text != null && title.equals(text.getText().toString()) && child.findViewById(R.id.button) != null
                        && child.getParent() instanceof android.widget.ListView) {
                    return child;
                }
                View found = rowOf(child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void titleBarButtonOpensTheMarketPicks() throws Exception {
        Activity activity = openFromTitleBar();

        String texts = Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("灯塔守卫") && texts.contains("潮汐日历"));
        String requests = server.received().toString();
        assertTrue(requests, requests.contains("method=focus.appmarket"));
        // Opening must request the focus list and the market list with type=best.
        assertTrue(requests, requests.contains("type=best") && requests.contains("method=appmarket.list"));
    }

    @Test
    public void downloadButtonFetchesTheApkFromTheServerAndOffersToInstallIt() throws Exception {
        PlayerHost.wifi();
        Activity activity = openFromTitleBar();

        View row = rowOf(activity.getWindow().getDecorView(), "灯塔守卫");
        assertNotNull(row);
        // After the click and a settle, the apk request has reached the server and the button
        // reads game_download_install. The file also lies in the game folder under the package's
        // name.
        row.findViewById(R.id.button).performClick();
        Start.settle(server);

        assertTrue(server.received().toString().contains("media/com.example.lighthouse.apk"));
        assertEquals(activity.getString(R.string.game_download_install), ((TextView) row.findViewById(R.id.button)).getText().toString());
        assertTrue(new File(AppFolderManager.getInstance().getGameFileFolder(), "com.example.lighthouse.apk").isFile());
    }

    @Test
    public void noPicksCloseTheScreenWithANotice() throws Exception {
        // Dropping the first entry of every app's types leaves the catalog with no picks. The
        // screen answers this by finishing with the game_network_error_to_home toast.
        JSONArray apps = server.catalog().getJSONArray("marketApps");
        for (int i = 0; i < apps.length(); i++) {
            apps.getJSONObject(i).getJSONArray("types").remove(0);
        }
        Activity activity = openFromTitleBar();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.game_network_error_to_home), ShadowToast.getTextOfLatestToast());
    }
}
