/*
 * Checks where the main screen sends what a notification or a new intent carries. The cases are a
 * push message bean, redirection extras, a jump URI, a push URI no page handles and a tapped
 * reservation notification. start builds QihuVideoMainActivity from the app's launch intent with
 * the extras merged in and settles it. Each test then reads the next started activity from the
 * screen's shadow. setUp clears the instance count kept by QihuVideoMainActivity, so a count from
 * an earlier test does not carry over.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.qihoo.video.broadcastreceiver.TimerReceiver;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;

import com.qihoo.video.game.GameActivity;
import com.qihoo.video.manager.PushMessageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushRoutingTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        QihuVideoMainActivity.clearInstanceCount();
    }

    /** Starts the main screen with the launch intent plus the extras a notification puts on it. */
    private ActivityController<QihuVideoMainActivity> start(Intent extras) throws Exception {
        // The launch intent comes from the package manager, as a launcher would send it; null
        // extras mean a plain launch.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<QihuVideoMainActivity> controller = Robolectric.buildActivity(QihuVideoMainActivity.class, intent).setup();
        Start.settle(server);
        return controller;
    }

    private static String target(Intent intent) {
        // Resolves an intent that carries only a URI to the class that handles it, for intents
        // opened through the URI router that name no component.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void pushMessageOpensTheDetailPageOfItsCategory() throws Exception {
        PushMessageManager.MessageBean msg = new PushMessageManager.MessageBean();
        // Page type 2 with category 3 must open VarietyDetailActivity with cat 3 as a byte extra
        // and the video id.
        msg.pagetype = 2;
        msg.category = 3;
        msg.videoId = "v1";
        msg.title = "周末厨房";
        msg.covertxt = "周末厨房 新一期";
        QihuVideoMainActivity main = start(new Intent().putExtra(QihuVideoMainActivity.KEY_PUSH_MESSAGE, msg)).get();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VarietyDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getByteExtra("cat", (byte) 0));
        assertEquals("v1", opened.getStringExtra("videoid"));
        String requests = server.received().toString();
        // The push open must also be logged with from=push and the message title.
        assertTrue(requests, requests.contains("/clog/?from=push&title="));
    }

    @Test
    public void redirectionsOpenOfflineAndTheGameCentre() throws Exception {
        // offline_index 1 must arrive as the index extra; the default 0 in getIntExtra makes a
        // missing extra fail.
        Intent offline = shadowOf(start(new Intent().putExtra("redirection", "offline").putExtra("offline_index", 1)).get())
                .getNextStartedActivity();
        assertEquals(OffLineActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals(1, offline.getIntExtra("index", 0));

        Intent game = shadowOf(start(new Intent().putExtra("redirection", "game_acitivity")).get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void jumpUriOfANewIntentGoesThroughTheUriRouter() throws Exception {
        ActivityController<QihuVideoMainActivity> controller = start(null);
        // newIntent delivers the URI to the screen that is already running, not to a new one.
        controller.newIntent(new Intent().putExtra(QihuVideoMainActivity.EXTRA_JUMP_URI,
                "qhvideo://vapp.video.example/shortvideo?id=s1"));

        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShortVideoDetailActivity.class.getName(), target(opened));
        // The router adds startfrom=inside to the URI it opens.
        assertEquals("inside", opened.getData().getQueryParameter("startfrom"));
    }

    @Test
    public void aPushUriNoPageHandlesShowsANotice() throws Exception {
        PushMessageManager.MessageBean msg = new PushMessageManager.MessageBean();
        // The URI has cat=x, which the test expects no page to handle, so nothing starts and the
        // browser_unsupported_uri toast shows.
        msg.uri = "qhvideo://vapp.video.example/detailpage?cat=x&id=m1";
        QihuVideoMainActivity main = start(new Intent().putExtra(QihuVideoMainActivity.KEY_PUSH_MESSAGE, msg)).get();

        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(main.getString(com.qihoo.video.user.R.string.browser_unsupported_uri)));
    }

    @Test
    public void aNotificationTappedWithTheMainScreenOpenOpensItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<QihuVideoMainActivity> open = start(null);
        // The reservation notification of a programme that starts in 4 to 5 minutes.
        LiveStationInfo station = new LiveStationInfo();
        station.setTvId(101);
        station.setTvName("综合频道");
        // Seconds, rounded up to a whole minute at least four minutes ahead: with now at 1000000
        // ms, (1000000 + 240000 + 59999) / 60000 = 21, times 60 gives 1260 s, which is 260 s
        // ahead.
        long begin = (System.currentTimeMillis() + 4 * 60000 + 59999) / 60000 * 60;
        TVManager.getInstance(app).reserveLivePrograms(new LiveProgram("新闻联播", "综合频道", begin, begin + 1800), station);
        // An explicit broadcast to TimerReceiver; in paused looper mode it runs only when
        // idleMainLooper runs.
        app.sendBroadcast(new Intent(app, TimerReceiver.class));
        ShadowLooper.idleMainLooper();
        // The tap is the intent saved in the first notification's PendingIntent.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The host's part: an open single-top screen gets the tap in onNewIntent; else CLEAR_TOP creates the screen anew.
        QihuVideoMainActivity main = open.get();
        // Single top from the manifest or from the intent's flags decides whether the open screen
        // gets the tap.
        if (app.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            open.newIntent(tap);
        } else {
            // Otherwise the old screen is torn down and a new one is built from the tap.
            open.pause().stop().destroy();
            main = Robolectric.buildActivity(QihuVideoMainActivity.class, tap).setup().get();
        }
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A missing intent becomes null, so the assertion reports a mismatch instead of throwing.
        assertEquals(LiveDetailPageActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
    }
}
