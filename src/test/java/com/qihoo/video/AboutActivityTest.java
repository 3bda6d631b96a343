/*
 * Checks the about screens and the declaration page in Robolectric with a paused main looper. The
 * first test runs the same checks against both AboutActivity and AboutCloneActivity: the version
 * label, then two taps whose recorded start intents are read back in click order. The second test
 * sends a privacy VIEW URI through the package manager and builds DeclareActivity from that
 * intent. It then taps the first link in the shown text, which must start the in-app web page
 * rather than an outside browser.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AboutActivityTest {
    /**
     * Held as a JUnit rule so it wraps every test, although neither test here reads from it
     * directly.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDeclarationAndTheSite() throws Exception {
        // Each class is set up fresh, so the started-activity queue of one screen never feeds the
        // checks of the other.
        for (Class<? extends Activity> type : new Class[] {AboutActivity.class, AboutCloneActivity.class}) {
            Activity about = Robolectric.setupActivity(type);
            assertEquals("v1.0", text(about, R.id.versionname));

            about.findViewById(com.qihoo.video.user.R.id.declareTextView).performClick();
            // getNextStartedActivity removes the oldest recorded start, so this read and the one
            // after the site tap pair with their clicks in order.
            Intent declare = shadowOf(about).getNextStartedActivity();
            assertEquals(DeclareActivity.class.getName(), declare.getComponent().getClassName());
            // The recorded intent is replayed unchanged, so the page gets exactly the extras the
            // about screen sent.
            Activity page = Robolectric.buildActivity(DeclareActivity.class, declare).setup().get();
            assertTrue(text(page, com.qihoo.video.user.R.id.declareTextView).startsWith("本软件由开发者提供"));

            about.findViewById(R.id.site).performClick();
            Intent site = shadowOf(about).getNextStartedActivity();
            assertEquals(VideoWebSiteActivity.class.getName(), site.getComponent().getClassName());
            assertEquals("http://video.example/", site.getStringExtra("loadUrl"));
        }
    }

    @Test
    public void thePrivacyUriShowsThePrivacyTextWhoseLinkOpensInsideTheApp() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qhvideo://vapp.video.example/declare?privacy_declare=true"));
        // resolveActivity returns null when no intent filter matches the scheme, host and path,
        // and the test then fails with NullPointerException.
        assertEquals(DeclareActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(DeclareActivity.class, intent).setup().get();

        TextView view = (TextView) page.findViewById(com.qihoo.video.user.R.id.declareTextView);
        assertTrue(view.getText().toString().startsWith("我们重视您的隐私"));
        // The spans are looked up over the whole text; links[0] needs at least one ClickableSpan
        // or the test fails with an index error.
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        // The span is fired directly, without a touch event.
        links[0].onClick(view);
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoWebSiteActivity.class.getName(), site.getComponent().getClassName());
        assertTrue(site.getStringExtra("loadUrl").startsWith("http://video.example"));
    }
}
