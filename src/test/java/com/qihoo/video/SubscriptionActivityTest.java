/*
 * Tests channel subscriptions from empty to opened. The empty layout's button starts
 * SubscribeSelectActivity for a result; the test builds that activity from the recorded intent,
 * picks a row, and hands its result back with receiveResult. The chosen channel must then show, be
 * stored in SQLiteHelper, be refreshed by a channel.update request when the screen opens again,
 * and open ChannelTvActivity. A second test removes the catalog's interests to see the
 * loading-failed toast. subscriptions builds the screen and texts reads a view's text.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.model.ChannelItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

/** Nothing in the code opens SubscriptionActivity; it is started as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aChosenChannelIsSubscribedUpdatedAndOpened() throws Exception {
        Activity subscriptions = subscriptions();
        assertEquals(View.VISIBLE, subscriptions.findViewById(R.id.emptylayout).getVisibility());
        subscriptions.findViewById(R.id.emptybutton).performClick();
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(subscriptions).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SubscribeSelectActivity.class, choose.intent).setup().get();
        Start.settle(server);
        ListView list = (ListView) select.findViewById(R.id.sub_listview);
        // The expected text runs across adjacent rows, so the rows' order is checked too.
        assertTrue(texts(list).contains("电影\n订阅\n纪录片"));

        // Picks the row at position 1, passing its child view and id 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Tapping the title text finishes the selector with its result.
        select.findViewById(R.id.custom_title_text).performClick();
        // The selector's result code and intent are delivered to the subscriptions screen as if
        // the selector had returned to it.
        Shadows.shadowOf(subscriptions).receiveResult(choose.intent, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        Start.settle(server);
        assertEquals(View.GONE, subscriptions.findViewById(R.id.emptylayout).getVisibility());
        assertTrue(texts(subscriptions).contains("纪录片"));
        // 7 is the id of the channel chosen at position 1, now first in the stored list.
        assertEquals(7, SQLiteHelper.getInstance().findMyChannel()[0].getId());

        // A fresh SubscriptionActivity, so it reloads from storage and asks for updates.
        Activity again = subscriptions();
        // The request log is searched as one string for the update of channel 7.
        assertTrue(server.received().toString().contains("cids=7&method=channel.update"));
        ChannelItem channel = CacheDataManager.getInstance().getMyChannelItems().getChannelItemAt(0);
        assertTrue(channel.getBigCover().endsWith("/media/subscription-7.png"));
        ListView mine = (ListView) again.findViewById(R.id.listview);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        Intent channelPage = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(ChannelTvActivity.class.getName(), channelPage.getComponent().getClassName());
        assertEquals(7, channelPage.getIntExtra("cat", 0));
        // The channel page gets the channel id as "cat" and 1 as "tid".
        assertEquals(1, channelPage.getIntExtra("tid", 0));
    }

    @Test
    public void aFailedChannelListShowsTheLoadingError() throws Exception {
        // With the catalog's interests removed, the channel-list request for the chosen type
        // fails.
        server.catalog().remove("interests");
        Activity select = Robolectric.buildActivity(SubscribeSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscribeSelectActivity.class)).setup().get();
        // The third radio button asks for type 3, as the request check below expects.
        select.findViewById(R.id.sub_radio3).performClick();
        Start.settle(server);
        assertTrue(server.received().toString().contains("method=channel.interest&type=3"));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    private Activity subscriptions() throws Exception {
        Activity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)).setup().get();
        Start.settle(server);
        return activity;
    }

    private static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View view) {
        return Start.texts(view, new StringBuilder()).toString();
    }
}
