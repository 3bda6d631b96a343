/*
 * Tests MiniHandlerPlayActivity, which turns launch extras into playback. When an xstm clip link
 * arrives on Wi-Fi, it forwards to ShortVideoDetailActivity with a PlayerInfo built from the
 * extras. When a film is requested by cat and id without Wi-Fi, it first shows the mobile-data
 * consent dialog. Each test builds the activity from an explicit intent and reads started
 * activities from its shadow.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.qihoo.video.model.PlayerInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MiniHandlerPlayActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aHelperAppsClipOpensTheClipPageInTheLaunchersName() throws Exception {
        // Wi-Fi is set first. The second test, which skips this step, shows that the activity
        // otherwise stops at the consent dialog.
        PlayerHost.wifi();
        String xstm = "http://xstm.video.example/movie/youku?url=s1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniHandlerPlayActivity.class)
                .putExtra("xstm", xstm).putExtra("refUrl", "http://video.example/s1").putExtra("startfrom", 1);
        MiniHandlerPlayActivity mini = Robolectric.buildActivity(MiniHandlerPlayActivity.class, intent).setup().get();
        Start.settle(server);

        Intent player = shadowOf(mini).getNextStartedActivity();
        assertEquals(ShortVideoDetailActivity.class.getName(), player.getComponent().getClassName());
        PlayerInfo info = (PlayerInfo) player.getSerializableExtra("playInfo");
        // The xstm link is passed through unchanged into the PlayerInfo.
        assertEquals(xstm, info.getXstmUrl());
        assertEquals("shouzhusimple", info.getRequestSource());
    }

    @Test
    public void onMobileDataAFilmWaitsForConsentAndCancelCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniHandlerPlayActivity.class)
                .putExtra("cat", (byte) 1).putExtra("id", "m1");
        MiniHandlerPlayActivity mini = Robolectric.buildActivity(MiniHandlerPlayActivity.class, intent).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mini.getString(R.string.load_data_on3gnetwork), shadowOf(dialog).getMessage().toString());
        // The test presses BUTTON_POSITIVE and expects the activity to finish with no activity
        // started. On this dialog, that button is the one that declines.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mini.isFinishing());
        assertEquals(null, shadowOf(mini).getNextStartedActivity());
    }
}
