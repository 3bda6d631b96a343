/*
 * Robolectric tests of local playback, with files created under external storage and playback
 * driven through PlayerHost. open() hands over the path list and the tapped index through
 * ObjectPool, the way the local video list does, and then builds the player. The tests cover
 * moving on to the next file of a series, saving the position on pause and on leaving, playing a
 * file with no extension in a dotted folder, and the toast and finish for a missing file.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.qihoo.video.database.LocalVideoHistoryTable;
import com.qihoo.video.player.QihooVideoView;
import com.qihoo.video.utils.ObjectPool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
public class LocalPlayerActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    /**
     * Creates Movies/name under external storage, along with any missing folders, and fills it
     * with 1024 zero bytes so that the file exists; it returns the full path.
     */
    private static String file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file.getPath();
    }

    /** Opens the player the way the local video list does: the paths and the tapped one go through ObjectPool. */
    private static ActivityController<LocalPlayerActivity> open(List<String> paths, int index) {
        // These full key strings must match the ones the player reads, or it starts with no list.
        ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_PATHLIST", paths);
        ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_INDEX", index);
        return Robolectric.buildActivity(LocalPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalPlayerActivity.class)).setup();
    }

    @Test
    public void playsTheTappedFileThenTheNextOfItsSeriesAndKeepsWhereItWas() throws Exception {
        // The list order is 02, 01, other, and index 1 (01) is the tapped file. 01 lasts 1000 ms
        // and 02 lasts 600000 ms.
        List<String> paths = new ArrayList<String>();
        paths.add(file("灯塔02.mp4"));
        paths.add(file("灯塔01.mp4"));
        paths.add(file("别的片子.mp4"));
        PlayerHost.media(paths.get(1), 1000);
        PlayerHost.media(paths.get(0), 600000);

        ActivityController<LocalPlayerActivity> player = open(paths, 1);
        Start.settle(server);
        // The first surface plays the one-second 01 to its end. The second surface then picks up
        // 02, the next of the series by name, even though 02 comes before 01 in the list.
        PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);
        QihooVideoView view = PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);

        assertTrue(view.isPlaying());
        assertTrue(Start.texts(player.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("灯塔02"));
        // The finished 01 keeps no history entry. After a pause and resume, 02 must have a saved
        // position above zero.
        assertNull(LocalVideoHistoryTable.get(paths.get(1)));
        player.pause().resume();
        Start.settle(server);
        assertTrue(LocalVideoHistoryTable.get(paths.get(0)).time > 0);
    }

    /** Opens one ten-minute file and asserts that it plays. */
    private ActivityController<LocalPlayerActivity> playing(String path) throws Exception {
        PlayerHost.media(path, 600000);
        ActivityController<LocalPlayerActivity> player = open(Collections.singletonList(path), 0);
        Start.settle(server);
        QihooVideoView view = PlayerHost.surface(player.get().getWindow().getDecorView());
        Start.settle(server);
        assertTrue(view.isPlaying());
        return player;
    }

    @Test
    public void leavingThePlayerKeepsWhereItWas() throws Exception {
        String path = file("灯塔02.mp4");
        ActivityController<LocalPlayerActivity> player = playing(path);
        // finish() comes before the lifecycle calls so that the page goes through its leaving
        // path, and the saved position is then checked.
        player.get().finish();
        player.pause().stop().destroy();
        Start.settle(server);

        assertTrue(LocalVideoHistoryTable.get(path).time > 0);
    }

    @Test
    public void aFileWithoutAnExtensionInAFolderWithADotIsPlayed() throws Exception {
        // The dot belongs to the folder name, so the title must be the whole file name, 灯塔01, and
        // the file must still play.
        ActivityController<LocalPlayerActivity> player = playing(file("灯塔.第一季/灯塔01"));

        assertFalse(player.get().isFinishing());
        assertTrue(Start.texts(player.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("灯塔01"));
    }

    @Test
    public void aMissingFileIsNotPlayed() throws Exception {
        List<String> paths = new ArrayList<String>();
        // The path is built but never written, so the player must show the missing-file toast and
        // finish.
        paths.add(new File(Environment.getExternalStorageDirectory(), "Movies/不在了.mp4").getPath());

        ActivityController<LocalPlayerActivity> player = open(paths, 0);
        Start.settle(server);

        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(player.get().isFinishing());
    }
}
