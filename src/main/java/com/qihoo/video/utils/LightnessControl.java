/*
 * Reads the system brightness setting and applies a level to one activity's window. Both methods
 * use the 0..255 scale, and setLightness divides by 255 to get the window's 0..1 fraction.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness on the 0..255 scale of the system setting.
 */
public class LightnessControl {

    public static int getSystemLightness(Context context) {
        // Falls back to 255, full brightness, when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Changes only the brightness of the activity's window; the system setting stays as it is.
     */
    public static void setLightness(Context context, int lightness) {
        // Any other Context, such as an application context, has no window, so the call does
        // nothing.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Float division: 128 gives about 0.502.
            params.screenBrightness = lightness / 255f;
            window.setAttributes(params);
        }
    }
}
