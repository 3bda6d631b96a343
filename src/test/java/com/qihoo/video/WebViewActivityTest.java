package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.qihoo.download.impl.update.AppDefaultDownloadManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebViewActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theWebviewUriLoadsItsPageWhoseBridgeDownloadsAnApp() throws Exception {
        // There is no @Before method here, so the test calls PlayerHost.wifi() itself.
        PlayerHost.wifi();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("qhvideo://vapp.video.example/webview?url=video.example/events"));
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(WebViewActivity.class.getName(), screen.name);
        // The page gets the bridge, so only the app itself may choose its address.
        assertFalse(screen.exported);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals("http://video.example/events", shadowOf(web).getLastLoadedUrl());
        // The bridge object is looked up by the name it is registered under in the web view.
        WebViewActivity.JSBridge bridge = (WebViewActivity.JSBridge) shadowOf(web).getJavascriptInterface("JSBridge");
        File apk = new File(AppDefaultDownloadManager.getDefaultLocalDir(), "com.example.tide.apk");
        // Deleting first keeps a file left by an earlier run from satisfying the length check;
        // delete's return value is ignored because the file may be absent.
        apk.delete();
        bridge.openOrDownloadApk("com.example.tide", System.getProperty(StandInServer.SETTING) + "/media/com.example.tide.apk");
        Start.settle(server);

        // The folder-missing toast must not appear, meaning the download went ahead in the default
        // local directory.
        assertFalse(ShadowToast.showedToast(page.getString(R.string.save_floder_not_exists)));
        assertTrue(server.received().toString().contains("media/com.example.tide.apk"));
        assertTrue(apk.length() > 0);
        apk.delete();
    }
}
