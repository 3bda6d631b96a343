/*
 * Starts the app with no Wi-Fi and checks that the offline-video notification is deferred rather
 * than shown. It reads the alarm Robolectric's ShadowAlarmManager recorded during Start.launch and
 * confirms that the alarm carries the OFFLINE_PUSH broadcast and fires later than now. It then
 * fires that same broadcast early and checks that no notification was posted. Because the looper
 * mode is PAUSED, the receiver runs only when the test idles the main looper, so the order of
 * send, idle and assert matters.
 */
package com.qihoo.video.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.Start;

/**
 * The offline-video notification: started off Wi-Fi, the app arms the OFFLINE_PUSH alarm for later
 * (half an hour on inside 8:00-21:00, else the next 8:00), and an alarm that comes before that shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineVideoPushManagerTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void offWifiTheNotificationWaitsForItsAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start.launch(server);

        // If launch armed no alarm, getNextScheduledAlarm gives null and the next line fails with
        // a NullPointerException instead of an assertion message.
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The saved intent is the exact Intent the alarm would broadcast, so sending it by hand
        // reproduces the alarm firing before its time.
        Intent push = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.qihoo.video.OFFLINE_PUSH", push.getAction());
        // The trigger time must be strictly after the current wall-clock time; a time at or before
        // now would mean the notification is due at once.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // In PAUSED mode sendBroadcast only queues delivery, so without the idle below the
        // receiver would not have run when the assertion is made.
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        // getNotification gives null when nothing was posted under id 2, which is the only outcome
        // this check accepts.
        assertNull(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
    }
}
