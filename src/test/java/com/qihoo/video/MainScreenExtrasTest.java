/*
 * Covers main-screen behaviour beyond browsing: the upgrade check, leaving with two back presses,
 * the DOWNLOAD_APK broadcast and the magic pocket switch. Each test sets host conditions first,
 * such as Wi-Fi through PlayerHost or the running task through the ActivityManager shadow. Some
 * tests also edit the server's catalog JSON before launch. Results are read from the server's
 * recorded requests, the latest dialog or toast, started services and files in the app folders.
 * setUp clears QihuVideoMainActivity's instance count before each test, so counts from an earlier
 * test's launches do not carry into this one.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.qihoo.video.model.SettingsItem;
import com.qihoo.video.services.MagicPocketService;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.widget.SwitchItemWidget;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenExtrasTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        QihuVideoMainActivity.clearInstanceCount();
    }

    private static void onWifi() {
        PlayerHost.wifi();
    }

    /** The host's part: the main screen is the top of the running task, as a device reports. */
    private static void mainOnTop() {
        // A single RunningTaskInfo, with the main screen as topActivity, is installed as the only
        // running task. The upgrade test calls this before launch so that the main screen looks
        // like the foreground task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), QihuVideoMainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static void press(QihuVideoMainActivity main, int key) {
        // A full press is a down event followed by an up event. Idling the paused main looper
        // afterwards runs whatever the key handling posted, such as the exit toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewerVersionIsFetchedQuietlyOnWifiAndOfferedForInstall() throws Exception {
        onWifi();
        mainOnTop();
        // Version 92 in the catalog's upgrade object makes the check find a newer version. The
        // same 92 appears in the expected file name 360Video92.apk, and the log text is expected
        // word for word in the dialog's tips_msg view.
        server.catalog().getJSONObject("upgrade").put("ver", 92).put("log", "新版本：修复播放问题");
        QihuVideoMainActivity main = (QihuVideoMainActivity) Start.launch(server);

        String requests = server.received().toString();
        // auto=1 marks the quiet check made on launch. The media/app.apk request is the APK
        // download, which happens before any user confirmation.
        assertTrue(requests, requests.contains("/upgrade/?") && requests.contains("auto=1"));
        assertTrue(requests, requests.contains("media/app.apk"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本：修复播放问题",
                ((TextView) dialog.findViewById(com.qihoo.video.user.R.id.tips_msg)).getText().toString());

        assertTrue(new File(AppFolderManager.getInstance().getUpgradeAppFolder(), "360Video92.apk").isFile());
    }

    @Test
    public void noNewerVersionShowsNothingAndAForcedOneCanOnlyBeTakenOrLeft() throws Exception {
        QihuVideoMainActivity main = (QihuVideoMainActivity) Start.launch(server);
        assertTrue(server.received().toString().contains("/upgrade/?"));
        // With the catalog's upgrade entry unchanged, no dialog is created at all, so the latest
        // dialog is null rather than hidden.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        main.finish();

        // force 1 marks the version as required. The second screen is built directly with index 0
        // and then settled, so its launch also makes the upgrade check.
        JSONObject upgrade = server.catalog().getJSONObject("upgrade").put("ver", 92).put("force", 1).put("log", "必须升级");
        QihuVideoMainActivity second = Robolectric.buildActivity(QihuVideoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QihuVideoMainActivity.class).putExtra("index", 0)).setup().get();
        Start.settle(server);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.toString(), forced.isShowing());
        // Pressing the negative button of a forced upgrade finishes the activity. Without the
        // upgrade, the screen cannot be kept.
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        QihuVideoMainActivity main = (QihuVideoMainActivity) Start.launch(server);

        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.backview_end), ShadowToast.getTextOfLatestToast());
        // 3100 ms is just past the three-second window, so the first press expires. The next press
        // acts as a new first press, and only the press after it finishes the screen.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        press(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDownloadApkBroadcastFetchesTheApp() throws Exception {
        onWifi();
        Start.launch(server);
        // The APK URL is built from the server base read from the StandInServer.SETTING property.
        // This sends the download to the server, which records the request.
        String apk = System.getProperty(StandInServer.SETTING) + "/media/com.example.tide.apk";

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.qihoo.video.intent.action.DOWNLOAD_APK")
                .putExtra("appName", "潮汐日历").putExtra("downloadUrl", apk).putExtra("packageName", "com.example.tide"));
        Start.settle(server);

        assertTrue(server.received().toString().contains("media/com.example.tide.apk"));
        // The file is expected in the banner app folder, named after the broadcast's packageName
        // plus .apk.
        assertTrue(new File(AppFolderManager.getInstance().getBannerAppFolder(), "com.example.tide.apk").isFile());
    }

    @Test
    public void theMagicPocketSwitchStartsItsServiceWithTheMainScreen() throws Exception {
        // The first screen is launched with the package's launcher intent. A SwitchItemWidget
        // bound to settings item 4 is checked on it, and the screen is then destroyed. The next
        // launch is expected to read the stored setting and start MagicPocketService.
        ActivityController<QihuVideoMainActivity> first = Robolectric.buildActivity(QihuVideoMainActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        Start.settle(server);
        SwitchItemWidget row = new SwitchItemWidget(first.get());
        row.setSettingsItem(new SettingsItem(AppSettings.getInstance(), 4));
        // Building and binding the row alone starts no service. This makes the later service
        // clearly the result of the switch and the relaunch.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        row.setChecked(true);
        first.pause().stop().destroy();

        Start.launch(server);
        assertTrue(AppSettings.getInstance().getStartMagicPocker());
        assertEquals(MagicPocketService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
