/*
 * Tests the offline centre and its mini variant against real files in the app's files folder on
 * the card root. The inputs are downloads queued through EpisodeDownloadUtils, helper-app videos
 * dropped into a zhushou folder, and the magic pocket service. Most tests launch the main screen
 * with Start, open the centre through the title bar and settle the server work. They then check
 * the visible texts, the providers or the files. deleteFiles removes the cache and zhushou folders
 * recursively after each test.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.qihoo.download.impl.update.AppDefaultDownloadManager;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.services.MagicPocketService;
import com.qihoo.video.widget.DownloadedWidget;
import com.qihoo.video.widget.MagicPocketWidget;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.Start;

/** The offline centre (title bar "离线"): downloaded, downloading and magic-pocket pages, helper-app import, downloaded series. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OffLineActivityTest {
    /**
     * This is the app's files folder under the card root taken from the qihoo.video.sdcard
     * property.
     */
    private static final File FILES = new File(System.getProperty("qihoo.video.sdcard", "/mnt/qihoo-sdcard"), "Android/data/com.qihoo.video/files");

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @After
    public void deleteFiles() {
        // Only these two folders are cleared here. The filler file and the cleaner APK are deleted
        // inside their own test.
        delete(new File(FILES, "360VideoCache"));
        delete(new File(FILES, "zhushou"));
    }

    @Test
    public void theTitleBarOpensTheCentreWithTheDownloadedVideo() throws Exception {
        Activity main = Start.launch(server);
        // The download is queued after launch. Settling lets it finish, so the centre opens with
        // the video on its downloaded page.
        download("m1", "youku");
        Start.settle(server);

        Activity offline = open(main);

        String texts = texts(offline);
        assertTrue(texts, texts.contains("离线缓存") && texts.contains("海上灯塔") && texts.contains("暂无正在下载的视频"));
        // The storage line is expected to report a total of 256.0M.
        assertTrue(texts, texts.contains("总共256.0M/可用"));
    }

    @Test
    public void aNearlyFullCardOffersTheCleanerWhichDownloadsFromTheServer() throws Exception {
        File filler = new File(FILES, "filler");
        filler.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(filler)) {
            // 170 writes of 1 << 20 bytes fill the card with 170 MiB, which leaves it nearly full.
            // This happens before the centre opens, so the cleaner view is already visible when
            // the test checks it. Deleting the filler afterwards does not hide the view again.
            for (int i = 0; i < 170; i++) {
                out.write(new byte[1 << 20]);
            }
        }
        Activity offline = open(Start.launch(server));
        filler.delete();
        View cleaner = offline.findViewById(R.id.clean_master_view);
        assertEquals(View.VISIBLE, cleaner.getVisibility());
        cleaner.findViewById(R.id.clean_master_img).performClick();
        // Confirming the dialog starts the cleaner download. The received() collection is then
        // searched for that exact request string, not a substring.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
        Start.settle(server);

        assertTrue(server.received().contains("download.example/files/cleaner.apk"));
        // The cleaner APK is saved as 360clear.apk in the download manager's default folder. It is
        // deleted here because the cleanup method does not reach that folder.
        File apk = new File(AppDefaultDownloadManager.getDefaultLocalDir(), "360clear.apk");
        assertTrue(apk.length() > 0);
        apk.delete();
    }

    @Test
    public void theMagicPocketPageTurnsThePocketOnAndDownloadsItsVideos() throws Exception {
        Activity offline = open(Start.launch(server));
        RadioGroup tabs = (RadioGroup) offline.findViewById(R.id.rg);
        // Tab index 2 is the magic pocket page. Its no-video button starts MagicPocketService.
        // Robolectric only records that start, so the test runs the service itself with
        // startCommand.
        tabs.getChildAt(2).performClick();
        offline.findViewById(R.id.id_no_video_button).performClick();
        Intent service = Shadows.shadowOf(offline).getNextStartedService();
        assertEquals(MagicPocketService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MagicPocketService.class, service).create().startCommand(0, 1);
        Start.settle(server);

        // The service's work is expected to leave two videos in MagicProvider and to request their
        // media files from the server.
        assertEquals(2, MagicProvider.getInstance().getCount());
        String texts = texts(offline);
        assertTrue(texts, texts.contains("山城往事") && texts.contains("小镇医生"));
        assertTrue(server.received().toString().contains("offline-media/t2/1/0.mp4"));

        MagicPocketWidget page = page(offline, MagicPocketWidget.class);
        // The title bar's second button enters edit mode. Select all followed by delete empties
        // the provider.
        offline.findViewById(R.id.custom_title_second_button).performClick();
        page.findViewById(R.id.editor_selectAll).performClick();
        page.findViewById(R.id.editor_Delete).performClick();
        Start.settle(server);
        assertEquals(0, MagicProvider.getInstance().getCount());
    }

    @Test
    public void helperAppVideosAreImportedIntoTheDownloadedPage() throws Exception {
        Activity main = Start.launch(server);
        File folder = new File(FILES, "zhushou");
        // The file names follow the pattern title___id-episode.mp4, here for id t1 with episodes 1
        // and 2. Import asks the server through zhushou.decodename, groups both files under t1
        // with category 2, and leaves a file named without .mp4 in 360VideoCache.
        write(new File(folder, "远方的列车___t1-1.mp4"));
        write(new File(folder, "远方的列车___t1-2.mp4"));

        Activity offline = open(main);

        assertTrue(server.received().toString().contains("method=zhushou.decodename"));
        assertEquals(2, CommonProvider.getInstance().getDownloadedGroupManager().getDownloadGroup("t1", 2).getCount());
        assertTrue(new File(FILES, "360VideoCache/远方的列车___t1-2").isFile());
        String texts = texts(offline);
        assertTrue(texts, texts.contains("远方的列车"));
    }

    @Test
    public void aDownloadedSeriesOpensOnItsEpisodes() throws Exception {
        Activity main = Start.launch(server);
        File folder = new File(FILES, "zhushou");
        // Two episodes of t2 make a series group. Tapping that row opens DownloadedSerieActivity
        // rather than the player.
        write(new File(folder, "小镇医生第1集___t2-1.mp4"));
        write(new File(folder, "小镇医生第2集___t2-2.mp4"));
        Activity offline = open(main);

        ListView list = (ListView) page(offline, DownloadedWidget.class).findViewById(R.id.listview_magicPocker);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = Shadows.shadowOf(offline).getNextStartedActivity();
        assertEquals(DownloadedSerieActivity.class.getName(), intent.getComponent().getClassName());
        Activity series = Robolectric.buildActivity(DownloadedSerieActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = texts(series);
        assertTrue(texts, texts.contains("小镇医生第1集") && texts.contains("小镇医生第2集"));
    }

    @Test
    public void theMiniCentreOpensOnTheDownloadsInProgress() throws Exception {
        Start.launch(server);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is switched to mobile data after launch and before the download is queued.
        // The mini centre is then expected to show the download as "网络中断".
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        download("m2", "tudou");
        Start.settle(server);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniOffLineActivity.class).putExtra("index", 1)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity mini = Robolectric.buildActivity(MiniOffLineActivity.class, intent).setup().get();
        Start.settle(server);

        String texts = texts(mini);
        assertTrue(texts, texts.contains("山城往事") && texts.contains("网络中断"));
    }

    @Test
    public void editingWithSelectAllAndARowTapDeletesTheTickedVideoWithItsFiles() throws Exception {
        Activity main = Start.launch(server);
        download("m1", "youku");
        download("m2", "tudou");
        Start.settle(server);
        Activity offline = open(main);
        DownloadedWidget page = page(offline, DownloadedWidget.class);
        ListView list = (ListView) page.findViewById(R.id.listview_magicPocker);
        // Both rows are captured before editing. The file of row 1's first download is confirmed
        // to exist, so its later absence means the delete removed it.
        DownloadGroup kept = (DownloadGroup) list.getItemAtPosition(0);
        DownloadGroup gone = (DownloadGroup) list.getItemAtPosition(1);
        File file = new File(gone.getFirstDownloadInfo().getLocalFile());
        assertTrue(file.getPath(), file.exists());

        offline.findViewById(R.id.custom_title_second_button).performClick();
        page.findViewById(R.id.editor_selectAll).performClick();
        Start.settle(server);
        // After select all, tapping row 0 unticks it. Delete therefore removes only row 1,
        // together with its file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        page.findViewById(R.id.editor_Delete).performClick();
        Start.settle(server);

        assertFalse(file.exists());
        String texts = texts(offline);
        assertTrue(texts, texts.contains(kept.getTitle()) && !texts.contains(gone.getTitle()));
    }

    @Test
    public void theMiniCentresOwnTabsTakeItsTaps() throws Exception {
        Start.launch(server);
        Activity mini = Robolectric.buildActivity(MiniOffLineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MiniOffLineActivity.class)).setup().get();
        Start.settle(server);
        ViewPager pages = (ViewPager) mini.findViewById(R.id.offline_activity_view_pager);
        // 1 - current swaps 0 and 1, which picks the other of the first two pages.
        int other = 1 - pages.getCurrentItem();

        View tab = ((ViewGroup) mini.findViewById(R.id.controller_header_layout_radio_group)).getChildAt(other);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // A down and an up event are sent at the tab's centre through the decor view, using window
        // coordinates. Hit-testing therefore decides which view takes the tap, and it has to be
        // the mini centre's own tab.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mini.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + tab.getWidth() / 2f, at[1] + tab.getHeight() / 2f, 0));
        }
        Start.settle(server);

        assertEquals(other, pages.getCurrentItem());
    }

    /** Opens the offline centre from the main screen's title bar and lets it load. */
    private Activity open(Activity main) throws Exception {
        // The centre is opened through the main screen's title bar button. The started intent is
        // checked to target OffLineActivity before it is built.
        main.findViewById(R.id.tv_offline_wifi_browser).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OffLineActivity.class.getName(), intent.getComponent().getClassName());
        Activity offline = Robolectric.buildActivity(OffLineActivity.class, intent).setup().get();
        Start.settle(server);
        return offline;
    }

    private static void download(String id, String website) {
        DownloadKey key = new DownloadKey();
        key.id = id;
        // catelog 1 is the film category, the same value the download checks use with m1.
        key.catelog = 1;
        key.website = website;
        key.quality = "high";
        key.type = DownloadType.TYPE_NORMAL;
        EpisodeDownloadUtils.getInstance_2().downloadVideo(key);
    }

    /**
     * Only direct children of view_pager are searched. The first child of the given type is
     * returned, or null when there is none.
     */
    private static <T extends View> T page(Activity offline, Class<T> type) {
        ViewGroup pages = (ViewGroup) offline.findViewById(R.id.view_pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (type.isInstance(pages.getChildAt(i))) {
                return type.cast(pages.getChildAt(i));
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        return Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes are written, so each file is non-empty.
            out.write(new byte[4096]);
        }
    }

    /**
     * listFiles returns null for a plain file or a missing path, so the loop is skipped there.
     * This lets the method be called on folders a test never created.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
