/*
 * Checks that a finished download plays from its files on the card and not from a stream. The test
 * starts the main screen and downloads movie m1 through EpisodeDownloadUtils. It registers each
 * local part with the MediaPlayer shadow, then builds OfflinePlayerActivity from the intent
 * PlayerStarter sends. setUp marks Wi-Fi active and gives the card's sizes before each test.
 * deleteFiles removes the download folder afterwards, so no test finds a download left by another.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.qplayer.LocalVideoSource;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.downloadutils.EpisodeDownloadUtils;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.player.QihooVideoView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;
import standin.Start;

/** The offline player: a finished download, played from its files on the card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflinePlayerActivityTest {
    /**
     * The card root comes from the qihoo.video.sdcard system property, or /mnt/qihoo-sdcard when
     * it is unset; FILES is the app's files folder under it, four parent folders below the root.
     */
    private static final File FILES = new File(System.getProperty("qihoo.video.sdcard", "/mnt/qihoo-sdcard"), "Android/data/com.qihoo.video/files");

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        PlayerHost.wifi();
        // The card's size, as HostStorage gives it at the first look-up (Robolectric forgets it between tests).
        File card = FILES.getParentFile().getParentFile().getParentFile().getParentFile();
        // StatFs works in blocks, so the total, free and usable bytes of the real folder are each
        // divided by BLOCK_SIZE before they are registered.
        ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (card.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (card.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    @After
    public void deleteFiles() {
        // Only the 360VideoCache folder is removed, recursively, so the next test cannot find m1
        // already downloaded.
        delete(new File(FILES, "360VideoCache"));
    }

    @Test
    public void aDownloadedMoviePlaysFromTheCard() throws Exception {
        Activity main = Start.launch(server);
        // The key fields name movie m1 in catalogue 1 from site youku at high quality; the look-up
        // below uses the same id and catalogue.
        DownloadKey key = new DownloadKey();
        key.id = "m1";
        key.catelog = 1;
        key.website = "youku";
        key.quality = "high";
        key.type = DownloadType.TYPE_NORMAL;
        key.requestSource = "selffull";
        EpisodeDownloadUtils.getInstance_2().downloadVideo(key);
        Start.settle(server);
        // The record is read back and must be finished before its local play path is used.
        DownloadInfo movie = CommonProvider.getInstance().getDownloadedInfo("m1", (byte) 1, 0);
        assertEquals(DownloadStatus.STATUS_FINISHED, movie.getStatus());
        // The local play path can split into several parts; each is registered as 600000 ms of
        // media so the shadow player can open it.
        for (String path : LocalVideoSource.getVideoList(movie.getLocalPlayPath())) {
            PlayerHost.media(path, 600000);
        }

        PlayerStarter.getInstance(main).startPlayLocalVideo(movie);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The player is built from exactly the intent PlayerStarter started, so its extras are the
        // ones the app put there.
        ActivityController<OfflinePlayerActivity> player = Robolectric.buildActivity(OfflinePlayerActivity.class, next).setup();
        Start.settle(server);
        // The surface is created only after setup, because the player starts once its surface
        // exists; the second settle lets that start run.
        QihooVideoView view = PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);

        assertTrue(view.isPlaying());
        assertEquals(LocalVideoSource.getVideoList(movie.getLocalPlayPath()), view.getDataSource().getUrls());
        // The downloaded movie is played as two parts, in the order getVideoList gives.
        assertEquals(2, view.getDataSource().getUrls().size());
        assertTrue(Start.texts(player.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("海上灯塔"));
        assertEquals("海上灯塔", CacheDataManager.getInstance().getHistoryManager().getPalyIndexBy("m1", 1).getTitle());
        // No request to the server's play-media path shows that nothing was fetched over the
        // network.
        assertTrue(server.received().toString().indexOf("play-media") < 0);
    }

    /**
     * Depth first: children go before their folder, because a folder that still has entries is not
     * deleted.
     */
    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion; the
        // result of delete is not checked.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
