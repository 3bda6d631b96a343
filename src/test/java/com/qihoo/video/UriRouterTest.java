/*
 * Tests how qhvideo URIs are routed from QihuVideoMainActivity's startActivity. Each detailpage
 * cat from 0 to 4 must resolve to its detail activity, and the routed URI must keep its id and
 * carry startfrom=inside. A launch intent's startfrom extra must travel with the next screen,
 * along with a refm extra. setUp clears the main activity's instance count before each test, and
 * target resolves an intent to an activity name through the package manager.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UriRouterTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        QihuVideoMainActivity.clearInstanceCount();
    }

    private static String target(Intent intent) {
        // resolveActivity returns null if nothing matches, and the name lookup then throws.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void detailUrisOpenThePageOfTheirCategory() throws Exception {
        QihuVideoMainActivity main = (QihuVideoMainActivity) Start.launch(server);
        // Indexed by cat: 0 and 1 open the movie page, 2 and 4 the TV page, 3 the variety page.
        Class<?>[] pages = {MovieDetailActivity.class, MovieDetailActivity.class, TVDetailActivity.class,
            VarietyDetailActivity.class, TVDetailActivity.class};
        for (int cat = 0; cat < pages.length; cat++) {
            // true is passed here and false in the next test.
            main.startActivity("qhvideo://vapp.video.example/detailpage?cat=" + cat + "&id=m1", true);

            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals("cat " + cat, pages[cat].getName(), target(opened));
            assertEquals("m1", opened.getData().getQueryParameter("id"));
            // The routed URI gains startfrom=inside even though the given URI has none.
            assertEquals("inside", opened.getData().getQueryParameter("startfrom"));
        }
    }

    @Test
    public void theLaunchSourceFollowsTheUserToTheNextScreen() throws Exception {
        // The launch intent carries startfrom 1 as an int extra.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("startfrom", 1);
        QihuVideoMainActivity main = Robolectric.buildActivity(QihuVideoMainActivity.class, launch).setup().get();
        Start.settle(server);

        main.startActivity("qhvideo://vapp.video.example/detailpage?cat=2&id=t1", false);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TVDetailActivity.class.getName(), target(opened));
        // The next screen keeps the launch's startfrom value instead of a default of 0.
        assertEquals(1, opened.getIntExtra("startfrom", 0));
        assertEquals("shouzhusimple", opened.getStringExtra("refm"));
    }
}
