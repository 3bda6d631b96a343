/*
 * Starts vibrations on the system vibrator service through the application context, either for a
 * fixed number of milliseconds or following an on/off pattern.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.os.Vibrator;

import com.qihoo.video.application.QihuVideoApplication;

public class VibrateUtil
{
  public static void vibrate(long milliseconds)
  {

        Context context= QihuVideoApplication.getInstance().getApplicationContext();
        context=context.getApplicationContext();
        Vibrator vib;
        vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    vib.vibrate(milliseconds);
  }

  public static void vibrate(long[] pattern, boolean isRepeat)
  {

        Context context= QihuVideoApplication.getInstance().getApplicationContext();
        context=context.getApplicationContext();
        Vibrator vib;
        vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    // Repeat index 1 makes the pattern loop from its second entry after the first pass until
    // cancelled; -1 plays it once.
    if (isRepeat)
    {
      vib.vibrate(pattern, 1);
      return;
    }
    vib.vibrate(pattern, -1);
  }
}
