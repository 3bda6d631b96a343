/*
 * Launches the app against the StandInServer rule, with or without a "dataUsage" entry in its
 * catalog. Each test advances the paused main looper by three seconds so the delayed plan request
 * goes out, then calls Start.settle. It then opens MiniHandlerActivity for a video and reads the
 * alert dialog that the activity shows. One test checks that the buy link is visible and opens the
 * offered URL; the other checks that the link is gone when nothing is offered.
 */
package com.qihoo.video.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.qihoo.video.MiniHandlerActivity;
import com.qihoo.video.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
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

/** The data-plan prompt: 3 s after start the main screen asks the server for a plan offer; the mobile-data prompt links to it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BuyDataUsageAlertDialogTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aPlanOfferedByTheServerIsLinkedFromTheMobileDataPrompt() throws Exception {
        // isshow true marks the offer as shown, and url is the address the click must open.
        server.catalog().put("dataUsage", new JSONObject().put("isshow", true).put("url", "http://127.0.0.1/plan"));
        Start.launch(server);
        // Advances the paused clock by exactly three seconds so the request scheduled after start
        // is run; a shorter idle would leave the offer unrequested.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Start.settle(server);

        View buy = prompt().findViewById(R.id.buy_now_text);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        // getNextStartedActivity gives the Intent that the click started, or null if the click
        // started nothing.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/plan", open.getDataString());
    }

    @Test
    public void withoutAnOfferThePromptHasNoLink() throws Exception {
        // No catalog entry is added, so the server has no plan to offer.
        Start.launch(server);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Start.settle(server);

        // The link must be GONE, not merely INVISIBLE, so it takes no space in the prompt.
        assertEquals(View.GONE, prompt().findViewById(R.id.buy_now_text).getVisibility());
    }

    /** The helper app's download, on mobile data (Robolectric's network), first shows the prompt. */
    private static AlertDialog prompt() {
        // setup() drives the activity through create, start and resume, so the download and its
        // prompt happen before the method returns.
        Robolectric.buildActivity(MiniHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MiniHandlerActivity.class).putExtra("videoId", "m1")).setup();
        // getLatestAlertDialog gives the most recently shown dialog, or null if none was shown, in
        // which case the caller's findViewById throws.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
