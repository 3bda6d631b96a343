/*
 * Checks both paths of the app's ExceptionHandler. An uncaught exception on a plain thread must
 * end up in crash.log in the app's files. A player error passed to write must be uploaded to the
 * dump server, after which its file is removed from the files directory.
 */
package com.qihoo.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.video.exception.ExceptionHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;

/** One test only: the app's crash handler is set once per Application, which Robolectric makes anew for each test. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CrashLogTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Returns the first recorded request containing part, or null when none does.
     */
    private String requestTo(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void crashesAreLoggedAndPlayerErrorsUploadedToTheDumpServer() throws Exception {
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                // Not caught by the thread, so it reaches the uncaught-exception handler the app
                // has installed.
                throw new IllegalStateException("合并失败");
            }
        });
        crashing.start();
        // The handler runs on the dying thread before it ends, so after join the log has already
        // been written.
        crashing.join();
        String log = new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("crash.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: 合并失败"));

        // The error is written under KEY_PLAYER_REQUEST_ERROR; the code 1002, value 12 and "disk"
        // must show up in the upload as "<1002>12, disk".
        ExceptionHandler.getInstance().write(ExceptionHandler.KEY_PLAYER_REQUEST_ERROR,
                new IllegalStateException(ExceptionHandler.makeErrorInfo(1002, 12, "disk", "m1")));
        // The test polls up to 50 times at 100 ms, about 5 seconds in all, for the first dump
        // request.
        for (int i = 0; i < 50 && requestTo("dump.video.example") == null; i++) {
            Thread.sleep(100);
        }
        // The extra 300 ms leaves time for the upload to finish and the file to be deleted before
        // the checks.
        Thread.sleep(300);

        String upload = requestTo("dump.video.example/upload_dump.php?mid=");
        // The request must carry ver=1.0 followed by a space, a multipart part named dump, and the
        // formatted error text.
        assertTrue(upload, upload.contains("&ver=1.0 ") && upload.contains("name=\"dump\"") && upload.contains("<1002>12, disk"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), ExceptionHandler.KEY_PLAYER_REQUEST_ERROR).exists());
    }
}
