/*
 * Checks that a refresh on the local video list lists and stores only large enough files. The test
 * writes two sparse files into its own folder under the card root and launches the app through
 * Start. It then builds LocalVideoListActivity, taps the refresh layout and waits with
 * Start.settle until the work is done. Finally it checks both the window's visible texts and the
 * LocalVideoManager store. deleteFiles removes the folder after each test, so the next run starts
 * without these files.
 */
package com.qihoo.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.video.database.LocalVideoManager;
import com.qihoo.video.model.LocalVideoMode;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

/** The local video list: a refresh walks the card for video files (over 5 MB), lists them and stores them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalVideoListActivityTest {
    /**
     * The card root comes from the qihoo.video.sdcard system property, or /mnt/qihoo-sdcard when
     * the property is not set. The named subfolder keeps this test's files apart from anything
     * else on the card.
     */
    private static final File FOLDER = new File(System.getProperty("qihoo.video.sdcard", "/mnt/qihoo-sdcard"), "LocalVideoListActivityTest");

    @Rule
    public final StandInServer server = new StandInServer();

    @After
    public void deleteFiles() {
        // Only the folder's direct files are removed, because the test creates no subfolders. The
        // folder itself can be deleted only once it is empty.
        for (File file : FOLDER.listFiles()) {
            file.delete();
        }
        FOLDER.delete();
    }

    @Test
    public void aRefreshFindsTheCardsVideosAndKeepsThem() throws Exception {
        FOLDER.mkdirs();
        try (RandomAccessFile video = new RandomAccessFile(new File(FOLDER, "海边日落.mp4"), "rw");
                RandomAccessFile small = new RandomAccessFile(new File(FOLDER, "片头.mp4"), "rw")) {
            // setLength sizes each file without writing any data. 6 << 20 is 6,291,456 bytes,
            // which is over the 5 MB threshold. 1 << 20 is 1,048,576 bytes, which is under it, so
            // only the first file is expected in the list.
            video.setLength(6 << 20);
            small.setLength(1 << 20);
        }
        Start.launch(server);
        Activity list = Robolectric.buildActivity(LocalVideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalVideoListActivity.class)).setup().get();

        list.findViewById(R.id.refresh_layout).performClick();
        Start.settle(server);

        String texts = Start.texts(list.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("海边日落") && !texts.contains("片头"));
        boolean stored = false;
        for (LocalVideoMode video : LocalVideoManager.getInstance().getData()) {
            // An entry counts only if its url equals the file's full path and its videoLength
            // equals the exact byte size. The |= means any one matching entry among all stored
            // videos makes the check pass.
            stored |= video.url.equals(new File(FOLDER, "海边日落.mp4").getPath()) && video.videoLength == 6 << 20;
        }
        assertTrue(stored);
    }
}
