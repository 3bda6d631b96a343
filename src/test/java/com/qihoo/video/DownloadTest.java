/*
 * Runs the app's download engine end to end against the StandInServer. A DownloadKey like a detail
 * page's is queued through EpisodeDownloadUtils, and the result is read from CommonProvider and
 * from the files under FILES. Each test starts on wifi with an empty 360VideoCache folder. The
 * tests cover plain and segmented downloads, stop reasons, failed episodes, rebuilding the table
 * from files on the card, the helper-app entry, and card eject and mount.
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
import android.net.Uri;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.utils.LoadLibraryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.Start;

/** The download engine: a detail page's download through episode resolving, stream resolving and the HTTP tasks. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadTest {
    /**
     * The card root comes from the qihoo.video.sdcard property, with a fixed default, followed by
     * four path levels; four getParentFile calls on FILES lead back to the card root.
     */
    private static final File FILES = new File(System.getProperty("qihoo.video.sdcard", "/mnt/qihoo-sdcard"), "Android/data/com.qihoo.video/files");

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // Wifi is set before each launch because downloads on other networks stop.
        network(ConnectivityManager.TYPE_WIFI);
        // The folder is cleared before the test as well as after it, since the table-rebuild test
        // reads whatever files it finds there.
        delete(new File(FILES, "360VideoCache"));
    }

    @After
    public void deleteFiles() {
        delete(new File(FILES, "360VideoCache"));
    }

    @Test
    public void aDetailPageDownloadIsResolvedFetchedAndStored() throws Exception {
        Start.launch(server);
        download("m1", 1, "youku");
        Start.settle(server);

        DownloadInfo info = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadedInfo("m1", 1);
        assertEquals(DownloadStatus.STATUS_FINISHED, info.getStatus());
        File folder = new File(info.getLocalFile());
        // The finished download keeps its media as two files that together hold 60000 bytes.
        assertEquals(2, folder.list().length);
        assertEquals(60000, size(folder));
        // The fetch runs in three steps: episode lookup, stream resolving for the site, then the
        // media request.
        assertTrue(sent("method=episode.single") && sent("xstm.video.example/movie/youku?url=")
                && sent("offline-media/m1/1/1.mp4"));
    }

    @Test
    public void anM3u8StreamIsSavedAsSegmentsWithALocalPlaylist() throws Exception {
        File library = new File(LoadLibraryUtils.getVideoLibPath(RuntimeEnvironment.getApplication()));
        library.mkdirs();
        // An empty libplayer.so is created in the video library path before launch.
        new File(library, "libplayer.so").createNewFile();
        Start.launch(server);
        download("t1", 2, "youku");
        Start.settle(server);

        DownloadInfo info = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadedInfo("t1", 2);
        assertEquals(DownloadStatus.STATUS_FINISHED, info.getStatus());
        File folder = new File(info.getLocalFile());
        assertTrue(new File(folder, "index.m3u8").isFile());
        // The three segments 0.ts to 2.ts must add up to the same 60000 bytes as the plain
        // download.
        assertEquals(60000, new File(folder, "0.ts").length() + new File(folder, "1.ts").length() + new File(folder, "2.ts").length());
    }

    @Test
    public void offWifiOrWithoutAStreamTheDownloadStopsWithItsReason() throws Exception {
        // m2 is queued on a mobile network and c1 on wifi; both run in the same app session.
        network(ConnectivityManager.TYPE_MOBILE);
        Start.launch(server);
        download("m2", 1, "tudou");
        Start.settle(server);
        network(ConnectivityManager.TYPE_WIFI);
        download("c1", 4, "youku");
        Start.settle(server);

        DownloadInfo offWifi = downloading("m2");
        assertEquals(DownloadStatus.STATUS_TERMINAL, offWifi.getStatus());
        // Off wifi the download ends with STATUS_TERMINAL and the reason 网络中断.
        assertEquals("网络中断", offWifi.getError());
        DownloadInfo noStream = downloading("c1");
        assertEquals(DownloadStatus.STATUS_ERROR, noStream.getStatus());
        // With no stream it ends with STATUS_ERROR and 下载失败, and neither download ever asks for
        // media.
        assertEquals("下载失败", noStream.getError());
        assertFalse(sent("offline-media/m2") || sent("offline-media/c1"));
    }

    @Test
    public void anEpisodeTheServerCannotResolveEndsInError() throws Exception {
        Start.launch(server);
        // The id is unknown to the server, so episode resolving fails.
        download("nosuch", 1, "youku");
        Start.settle(server);

        // The download stays in CommonProvider's list with STATUS_ERROR instead of disappearing.
        assertEquals(DownloadStatus.STATUS_ERROR, downloading("nosuch").getStatus());
    }

    @Test
    public void withAnEmptyDownloadTableTheStartRebuildsItFromTheCardsFiles() throws Exception {
        File folder = new File(FILES, "360VideoCache");
        // Three 4096-byte files are set up before launch: one in the folder layout that matches
        // m2, a stray media file, and a .tmp file.
        write(new File(folder, "m2/m2_000000"));
        write(new File(folder, "stray.mp4"));
        write(new File(folder, "m2.tmp"));
        Start.launch(server);

        // Rebuilding asks the server to decode names, and m2.tmp is never sent.
        assertTrue(sent("method=episode.decodename") && !sent("m2.tmp"));
        DownloadInfo info = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadedInfo("m2", 1);
        assertEquals(DownloadStatus.STATUS_FINISHED, info.getStatus());
        assertEquals(new File(folder, "m2").getPath(), info.getLocalFile());
        // The rebuilt entry points at the m2 folder and takes its size from the 4096-byte file.
        assertEquals(4096, info.getTotalSize());
        // Files outside the expected layout are deleted during the rebuild.
        assertFalse(new File(folder, "stray.mp4").exists() || new File(folder, "m2.tmp").exists());
    }

    @Test
    public void theHelperAppsOneShotDownloadIsQueuedAndFetched() throws Exception {
        Start.launch(server);
        // cat is sent as a byte, and videoId and websiteKey choose the episode and site.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniHandlerActivity.class)
                .putExtra("title", "小镇医生").putExtra("cat", (byte) 2).putExtra("videoId", "t2")
                .putExtra("websiteKey", "tencent").putExtra("qualityKey", "high");
        Activity mini = Robolectric.buildActivity(MiniHandlerActivity.class, intent).setup().get();
        Start.settle(server);

        // The helper activity closes after queueing, without showing anything.
        assertTrue(mini.isFinishing());
        DownloadInfo info = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadedInfo("t2", 2);
        assertEquals(DownloadStatus.STATUS_FINISHED, info.getStatus());
        // The media request and a request carrying refm=shouzhusimple must both appear.
        assertTrue(sent("offline-media/t2/1/0.mp4") && sent("refm=shouzhusimple"));
    }

    @Test
    public void aCardTakenOutTakesNoDownloadsUntilItIsBack() throws Exception {
        Start.launch(server);
        // The intent data is the card root, which is what the eject and mount broadcasts carry.
        Uri card = Uri.fromFile(FILES.getParentFile().getParentFile().getParentFile().getParentFile());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, card));
        Start.settle(server);
        assertFalse(SDCardManager.getInstance().isCanDownload());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        // Advancing the main looper clock by 5 seconds lets any delayed work after the mount run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(SDCardManager.getInstance().isCanDownload());
    }

    /**
     * Linear search of CommonProvider by key id; returns null when no entry matches.
     */
    private static DownloadInfo downloading(String id) {
        for (int i = 0; i < CommonProvider.getInstance().getCount(); i++) {
            if (CommonProvider.getInstance().getAt(i).getDownloadKey().id.equals(id)) {
                return CommonProvider.getInstance().getAt(i);
            }
        }
        return null;
    }

    /** What a detail page queues for the first episode of a video. */
    private static void download(String id, int cat, String site) {
        // From test to test only id, catelog and website change; quality, type and requestSource
        // stay fixed.
        DownloadKey key = new DownloadKey();
        key.id = id;
        key.catelog = cat;
        key.website = site;
        key.quality = "high";
        key.type = DownloadType.TYPE_NORMAL;
        key.requestSource = "selffull";
        EpisodeDownloadUtils.getInstance_2().downloadVideo(key);
    }

    /**
     * Replaces the active network with a connected, available one of the given type.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private boolean sent(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums file lengths recursively. A directory's own length is added first and taken off again
     * at the end, so only the content counts; two 30000-byte files in a folder give 60000.
     */
    private static long size(File file) {
        long size = file.length();
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size = files[i].isDirectory() ? size + size(files[i]) : size + files[i].length();
        }
        return file.isDirectory() ? size - file.length() : size;
    }

    /**
     * Writes 4096 bytes and creates any missing parent folders first.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory. A missing file
     * lists as null, and its failed delete is ignored.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
