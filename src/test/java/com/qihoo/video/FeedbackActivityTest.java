/*
 * Robolectric tests of the feedback form, run against the StandInServer rule. submit() fills in
 * the content and contact fields, presses submit and settles, and sent() finds the recorded
 * feedback request, returning null if there is none. The tests cover the encoded message that is
 * posted, the blank-content refusal that sends nothing, and the failure dialog shown when no
 * server answers.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.EditText;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Robolectric.setupActivity runs create, start and resume, so the fields exist before they are
     * filled in.
     */
    private FeedbackActivity submit(String content, String contact) throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText(contact);
        activity.findViewById(R.id.feedback_submitBtn).performClick();
        Start.settle(server);
        return activity;
    }

    /**
     * Returns the first recorded request whose text contains "/feedback/", or null when nothing
     * was sent.
     */
    private String sent() {
        for (String request : server.received()) {
            if (request.contains("/feedback/")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void submitPostsTheEncodedMessageAndCloses() throws Exception {
        // Padded content checks that leading and trailing spaces are trimmed before encoding.
        FeedbackActivity activity = submit(" 播放卡顿 ", "12345");

        // Expected message: the content trimmed and the contact appended in square brackets, taken
        // as UTF-8 bytes, Base64-encoded in the URL-safe alphabet without line breaks, then
        // URL-encoded for the request.
        String encoded = Base64.encodeToString("播放卡顿[12345]".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        String request = sent();
        // The space before msg= is part of the match, so the encoded value must appear under msg
        // as a whole key and not as the end of a longer name.
        assertTrue(request, request.contains(" msg=" + URLEncoder.encode(encoded, "UTF-8")));
        assertEquals(activity.getString(R.string.user_feedback_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankContentIsNotSent() throws Exception {
        // Content made only of spaces counts as blank, so nothing reaches the server and the form
        // stays open.
        FeedbackActivity activity = submit("   ", "12345");

        assertEquals(null, sent());
        assertEquals(activity.getString(R.string.user_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheFailureDialogThatCloses() throws Exception {
        // The server setting is pointed at port 1 on the loopback address, where the request
        // cannot connect, so the send fails.
        System.setProperty(StandInServer.SETTING, "http://127.0.0.1:1");
        FeedbackActivity activity = submit("播放卡顿", "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.user_feedback_faild), shadowOf(dialog).getMessage().toString());
        // Idling the main looper after the click lets the dialog's handler run before the test
        // checks that the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
