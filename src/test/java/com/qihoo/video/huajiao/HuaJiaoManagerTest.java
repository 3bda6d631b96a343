/*
 * Tests the live-show block of the main feed. Without the live-show package, clicking a show
 * downloads the apk the server names into the default download folder. Once the test installs that
 * package through the shadow package manager, clicking another show opens WebViewActivity. With
 * the package present from the start, a click opens WebViewActivity at once, with the show's path
 * in the link. The tall w360dp-h2400dp screen lets more of the feed be laid out, so rows further
 * down have views to click.
 */
package com.qihoo.video.huajiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.PlayerHost;
import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.video.WebViewActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

/** The home feed's live-show block: a show opens in the live-show app, or the app is downloaded first. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h2400dp")
public class HuaJiaoManagerTest {
    @Rule
    public final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server.base();
        PlayerHost.wifi();
    }

    @Test
    public void withoutTheAppAShowDownloadsTheAppTheServerNamesWhichOnceInstalledOpensTheShows() throws Exception {
        Activity main = Start.launch(server);
        // The path is the default folder joined directly with getFileName for the apk url.
        // Deleting the file first makes the later isFile check prove that this run downloaded it.
        File apk = new File(AppDefaultDownloadManager.getDefaultLocalDir()
                + AppDefaultDownloadManager.getInstance().getFileName(base + "/media/liveshow.apk"));
        apk.delete();
        assertTrue(click(main.getWindow().getDecorView(), "今晚的海边直播"));
        Start.settle(server);

        assertTrue(server.received().contains("media/liveshow.apk"));
        assertTrue(apk.getPath(), apk.isFile());
        PackageManager pm = main.getPackageManager();
        // getPackageArchiveInfo reads the downloaded apk and installPackage registers it, so the
        // app counts as installed for the next click.
        shadowOf(pm).installPackage(pm.getPackageArchiveInfo(apk.getPath(), 0));
        apk.delete();
        // Cleared so the next started activity is the one from the second click, not one left from
        // the download.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(click(main.getWindow().getDecorView(), "山城夜景直播"));
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pm.resolveActivity(show, 0).activityInfo.name);
    }

    @Test
    public void withTheAppInstalledAShowOpensItsPage() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.huajiao";
        // Only the package name is set; that is enough for the package manager to report the app
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Activity main = Start.launch(server);
        assertTrue(click(main.getWindow().getDecorView(), "山城夜景直播"));

        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(show, 0).activityInfo.name);
        // live%2Fl2 is live/l2 with its slash percent-escaped, which shows the show's path travels
        // as an encoded query value.
        assertTrue(show.getDataString(), show.getDataString().contains("live%2Fl2"));
    }

    /** Clicks the clickable view that holds the text. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Walks up from the matched text to the first clickable view, itself included,
            // following parents only while they are Views.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    // performClick returns true only when a click listener ran, so a clickable
                    // view without one lets the search go on through later siblings.
                    return v.performClick();
                }
            }
        }
        // A TextView that did not match, or found no clickable view, is not a ViewGroup, so it
        // falls through to false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
