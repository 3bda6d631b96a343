/*
 * Follows a player launched without its native library until the library is fetched. With an empty
 * playerLibrary entry on the server, the player shows the failure toast and finishes. The saved
 * entry is then put back and a connectivity broadcast is sent, which triggers the download. The
 * library folder must end up holding one libqplayer file that loads.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.qihoo.video.utils.LoadLibraryUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

/** The player library download: a zip the server names for the CPU, unpacked into the library folder. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayerLibraryTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * The fetch is expected on the next Wi-Fi connect, so an active Wi-Fi network is set before
     * every test.
     */
    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void aPlayerWithoutTheLibraryClosesWithATipAndTheNextWifiConnectFetchesIt() throws Exception {
        // The real entry is kept so it can be put back after the empty one has made the first
        // attempt fail.
        JSONObject library = server.catalog().getJSONObject("playerLibrary");
        server.catalog().put("playerLibrary", new JSONObject());
        QihooPlayerActivity player = Robolectric.buildActivity(QihooPlayerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/player?playurl=" + Uri.encode("http://video.example/a.mp4") + "&head=%7B%7D"))).setup().get();
        Start.settle(server);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.function_fail_des), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertFalse(LoadLibraryUtils.isLibraryExist(app));

        server.catalog().put("playerLibrary", library);
        // Only the action is sent, with no extras; the receiver is expected to read the active
        // network from the shadow set up by wifi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.settle(server);

        // The request must carry the method and so_ver 4.6.6; only the start of so_type is
        // matched, so its value is not checked.
        assertTrue(server.received().toString().contains("method=player.download&so_ver=4.6.6&so_type="));
        String[] files = new File(LoadLibraryUtils.getVideoLibPath(app)).list();
        // Exactly one entry is required; a null or different listing fails and prints what the
        // folder holds.
        assertTrue(Arrays.toString(files), files != null && files.length == 1 && files[0].startsWith("libqplayer"));
        assertTrue(LoadLibraryUtils.loadCommonLibrary());
    }
}
