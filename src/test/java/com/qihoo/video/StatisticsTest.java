/*
 * Tracks the "offline_active_dates" value in the "settings" preferences as network state changes.
 * A launch with no active network must store some digits followed by ";2". After a connected Wi-Fi
 * network, a connectivity broadcast and another activity, the value must read ";1", with no
 * request to stat.example. requestTo returns the first logged request containing a part, or null,
 * and stored gives "" when the key is absent.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StatisticsTest {
    @Rule
    public final StandInServer server = new StandInServer();

    private String requestTo(String part) {
        for (String request : server.received()) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("offline_active_dates", "");
    }

    @Test
    public void aDayStartedOfflineIsKeptUntilTheAppIsUsedOnlineThatDay() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the launch is made to start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Start.launch(server);
        // The regex must match the whole value; the message shows what was stored.
        assertTrue(stored(), stored().matches("\\d+;2"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity change is announced with an explicit broadcast after the shadow's
        // network is set.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.setupActivity(AboutActivity.class);
        Start.settle(server);

        assertTrue(stored(), stored().matches("\\d+;1"));
        // null means no logged request mentions stat.example at all.
        assertEquals(null, requestTo("stat.example"));
    }
}
