/*
 * The start runner: does the host's part of starting the app under Robolectric. It starts the stand-in
 * server, lets Robolectric create the Application that the manifest names, takes the launcher activity
 * from the manifest's launch intent and starts it, then prints the texts the screen shows and saves a
 * screenshot to target/start.png. Run: bash .ci/sdcard mvn -B test -Dtest=standin.Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        System.out.println("stand-in server: " + server.start());
        try {
            Activity activity = launch(server);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getName() + " shows:");
            for (String text : texts(root, new StringBuilder()).toString().split("\n")) {
                if (!text.trim().isEmpty()) {
                    System.out.println("  " + text);
                }
            }
            save(root, "target/start.png");
            System.out.println("screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Starts the manifest's launcher activity and lets the app's background work and replies arrive. */
    public static Activity launch(StandInServer server) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        settle(server);
        return controller.get();
    }

    /** Runs the main looper, its clock keeping pace, while the app's background work goes on, until the server has had no request for 2 s. */
    public static void settle(StandInServer server) throws InterruptedException {
        int seen = -1;
        for (int quiet = 0, i = 0; quiet < 10 && i < 150; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
            quiet = server.received().size() == seen ? quiet + 1 : 0;
            seen = server.received().size();
        }
        ShadowLooper.idleMainLooper();
    }

    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void save(View root, String path) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
