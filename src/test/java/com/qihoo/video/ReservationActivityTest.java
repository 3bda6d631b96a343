/*
 * Tests live-programme reservations across three screens and the alarm path. A programme is
 * reserved by tapping it in the guide of a LiveDetailPageActivity opened through
 * LiveDetailPageActivityTest.open. It is then read back from TVManager and from
 * ReservationActivity's text. Notifications come from a direct TimerReceiver broadcast or from
 * sending the PendingIntent found among the AlarmManager's scheduled alarms. The looper is paused,
 * so each step that posts work is followed by ShadowLooper.idleMainLooper before its effect is
 * checked. The third test also clears TVManager's static instance and moves DateUtil's time
 * difference around the alarm.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.video.broadcastreceiver.TimerReceiver;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.utils.DateUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

/** Reservations: made in a station's guide, listed on the reservation screen, announced by the alarm. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReservationActivityTest {
    /**
     * The rule supplies the server that LiveDetailPageActivityTest.open loads the station's guide
     * from.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void wifi() {
        PlayerHost.wifi();
    }

    @Test
    public void aProgrammeReservedInTheGuideIsListed() throws Exception {
        LiveDetailPageActivity live = LiveDetailPageActivityTest.open(server, "101", "综合频道");
        // 3600000 ms is one hour past the device clock; true makes reserve pick the guide's latest
        // programme after that time, not the soonest.
        LiveProgram later = reserve(live, System.currentTimeMillis() + 3600000, true);

        assertEquals(live.getString(R.string.livedetail_reserve_ok), ShadowToast.getTextOfLatestToast());
        // The programme returned by reserve must be found by contains in the manager's list, so it
        // is matched by the List's equality test.
        assertTrue(TVManager.getInstance(live).getPrograms().contains(later));
        ReservationActivity reservations = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(live, ReservationActivity.class)).setup().get();
        // Without idling, the paused looper would leave the reservation screen's list unfilled
        // when its text is read.
        ShadowLooper.idleMainLooper();
        String texts = Start.texts(reservations.getWindow().getDecorView(), new StringBuilder()).toString();
        // The failure message carries the whole text dump, so a missing name shows what the screen
        // held instead.
        assertTrue(later.name + " in " + texts, texts.contains(later.name));
    }

    @Test
    public void theAlarmAnnouncesAReservedProgrammeFiveMinutesAhead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveStationInfo station = new LiveStationInfo();
        station.setTvId(101);
        station.setTvName("综合频道");
        // Guides start programmes on the minute: this one starts 4 to 5 minutes from now.
        long start = (System.currentTimeMillis() + 4 * 60000 + 59999) / 60000 * 60;
        assertTrue(TVManager.getInstance(app).reserveLivePrograms(new LiveProgram("新闻联播", "综合频道", start, start + 1800), station));

        // The broadcast goes straight to TimerReceiver with no alarm set, and is handled only once
        // the main looper is idled.
        app.sendBroadcast(new Intent(app, TimerReceiver.class));
        ShadowLooper.idleMainLooper();

        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, so the single reservation must not be announced
        // twice.
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.notification_title_with_name, "新闻联播"),
                Shadows.shadowOf(shown.get(0)).getContentTitle().toString());
        // The PendingIntent's saved intent is what a tap would open; its "redirection" extra must
        // be "live".
        Intent open = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("live", open.getStringExtra("redirection"));
    }

    @Test
    public void aProgrammeReservedOnItsPageIsAnnouncedWhenItsAlarmFires() throws Exception {
        // A new process: the stations' manager holds this run's application, as the app's one does.
        Field manager = TVManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        // Setting the static field to null drops the instance an earlier test built with its own
        // context.
        manager.set(null, null);
        LiveDetailPageActivity live = LiveDetailPageActivityTest.open(server, "101", "综合频道");
        // This reservation is measured from DateUtil's server time, 600000 ms (ten minutes) ahead,
        // and false picks the soonest programme past it.
        LiveProgram next = reserve(live, DateUtil.getCurrentTimestampInServer() + 600000, false);
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last scheduled alarm whose operation targets TimerReceiver; if none matches,
        // alarm stays null and the test fails at its first use.
        for (ShadowAlarmManager.ScheduledAlarm set : Shadows.shadowOf((AlarmManager) live.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarm = new ComponentName(live, TimerReceiver.class).equals(Shadows.shadowOf(set.operation).getSavedIntent().getComponent()) ? set : alarm;
        }
        // The clock reaches the alarm's time.
        DateUtil.setTimeDifference(DateUtil.getCurrentTimestampInServer() - System.currentTimeMillis() + alarm.triggerAtTime);
        // Sending the operation runs the same intent the AlarmManager would deliver at that time.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The difference is set again only after idling, so the receiver runs while the shifted
        // value is in force.
        DateUtil.setTimeDifference(System.currentTimeMillis());

        String title = live.getString(R.string.notification_title_with_name, next.name);
        // Any notification with the expected title passes, since other notifications may be
        // present here.
        boolean announced = false;
        for (Notification shown : Shadows.shadowOf((NotificationManager) live.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            announced |= title.equals(Shadows.shadowOf(shown).getContentTitle().toString());
        }
        assertTrue(announced);
    }

    /** Taps the guide's programme that starts latest (else soonest) after the given time: it is reserved. */
    private static LiveProgram reserve(LiveDetailPageActivity live, long after, boolean latest) {
        // guide and position hold the best candidate so far; position is meaningful only while
        // guide is non-null.
        ListView guide = null;
        int position = -1;
        for (ListView list : lists(live.getWindow().getDecorView(), new java.util.ArrayList<ListView>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                long start = ((LiveProgram) list.getAdapter().getItem(i)).getStartTimeStamp();
                // With latest true a later start replaces the candidate; with false only a start
                // that is not later does, so ties go to the one found last. For starts 10:00,
                // 11:00 and 12:00 all after the given time, true picks 12:00 and false picks
                // 10:00.
                if (start > after && (guide == null
                        || start > ((LiveProgram) guide.getAdapter().getItem(position)).getStartTimeStamp() == latest)) {
                    guide = list;
                    position = i;
                }
            }
        }
        // If no programme starts after the given time, guide is still null here and the call
        // throws; the view passed is null and the id equals the position.
        guide.performItemClick(null, position, position);
        return (LiveProgram) guide.getAdapter().getItem(position);
    }

    private static List<ListView> lists(View view, List<ListView> out) {
        // Only ListViews with the guide's id are collected, and the search still descends into
        // their children.
        if (view instanceof ListView && view.getId() == R.id.live_detail_list) {
            out.add((ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
