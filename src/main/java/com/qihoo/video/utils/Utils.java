/*
 * Static helpers for MD5 hashing, foreground and background checks against the activity manager,
 * HTTP connection setup and manifest meta-data lookup. getUserAgent builds the user-agent string
 * once and caches it in mUserAgent. getHttpURLConnection reads that cache, so getUserAgent must
 * have run first or mUserAgent is null there. verCode is read from the application context when
 * the class is first loaded, so the application must already be set up by then. Several checks
 * print and swallow exceptions, then fall back to false or an empty string.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;

public class Utils
{
  /**
   * Connect timeout in milliseconds: 50 * 1000 = 50000, i.e. 50 seconds; only the connect timeout
   * uses it, not the read timeout.
   */
  private static final int httpRequestTimeOut = 50 * 1000;
  private static final String verCode = AppInfo.getAppVersionName(QihuVideoApplication.getContext());
  private static String mUserAgent = null;

  /**
   * Returns the digest as lowercase hex, two characters per byte, so a 16-byte MD5 gives 32
   * characters; if MessageDigest fails, the exception is printed and an empty string comes back.
   */
  public static String MD5Encode(byte[] bytes)
  {
    StringBuffer hexString = new StringBuffer();
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(bytes);
      byte[] digest = md.digest();
      // Logs the raw digest as signed decimal bytes before the hex form is built, so a byte 0xFF
      // shows here as -1.
      Log.i("md5", byte2String(digest));
      int i = 0;
      while (i < digest.length) {
        // Masking with 0xFF turns the signed byte into 0..255 first: byte -1 gives "ff", while
        // byte 10 gives "a", which the next step pads to "0a".
        String text = Integer.toHexString(0xFF & digest[i]);
        if (text.length() < 2)
          text = "0" + text;
        hexString.append(text);
        i += 1;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return hexString.toString();
  }

  /**
   * Debug form only: each byte as a signed decimal followed by a comma, trailing comma included,
   * so {1, -2} gives "1,-2,".
   */
  private static String byte2String(byte[] data)
  {
    StringBuilder builder = new StringBuilder();
    int length = data.length;
    int i = 0;
    while (i < length)
    {
      int value = data[i];
      builder.append(String.format("%d,", new Object[] { Byte.valueOf((byte)value) }));
      i += 1;
    }
    return builder.toString();
  }

  /**
   * Hashes the bytes of text in the platform default charset, so the same text can hash
   * differently where defaults differ; null text throws.
   */
  public static String MD5Encode(String text)
  {
    return MD5Encode(text.getBytes());
  }

  /**
   * True only when the package of the top activity in the most recent running task equals this
   * context's package; any error, or no task info, gives false.
   */
  public static boolean isTopActivity(Context activity)
  {
    boolean result = false;

    try
    {
      ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
      // Asking for one task returns at most the most recent one, which is all the comparison
      // needs.
      List tasksInfo = manager.getRunningTasks(1);
      if ((tasksInfo != null) && (tasksInfo.size() > 0))
      {
        Log.i("tasks", "tasksInfo.get(0).topActivity.getPackageName():" + ((ActivityManager.RunningTaskInfo)tasksInfo.get(0)).topActivity.getPackageName() + ";activity.getPackageName():" + activity.getPackageName());
        String activityPackage = activity.getPackageName();
        String topPackage = ((ActivityManager.RunningTaskInfo)tasksInfo.get(0)).topActivity.getPackageName();
        if (activityPackage.equals(topPackage))
          result = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Stricter than isTopActivity: it compares full component names, so it is true only when this
   * exact activity is on top, not just any activity of the app.
   */
  public static boolean isResumeActivity(Activity activity)
  {
    boolean result = false;

    try
    {
      ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
      List tasksInfo = manager.getRunningTasks(1);
      if ((tasksInfo != null) && (tasksInfo.size() > 0))
      {
        Log.i("tasks", "tasksInfo.get(0).topActivity:" + ((ActivityManager.RunningTaskInfo)tasksInfo.get(0)).topActivity + "; activity.getComponentName():" + activity.getComponentName());
        ComponentName activityComponent = activity.getComponentName();
        ComponentName topComponent = ((ActivityManager.RunningTaskInfo)tasksInfo.get(0)).topActivity;
        if (activityComponent.equals(topComponent))
          result = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Finds the running process whose name equals the package name and reports true only if its
   * importance is IMPORTANCE_BACKGROUND; if no process matches, the loop leaves through the
   * hasNext check and returns false.
   */
  public static boolean isBackground(Context context)
  {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    List appProcesses = activityManager.getRunningAppProcesses();
    Iterator iterator = appProcesses.iterator();
    ActivityManager.RunningAppProcessInfo appProcess;
    do
    {
      if (!iterator.hasNext())
        return false;
      appProcess = (ActivityManager.RunningAppProcessInfo)iterator.next();
    }
    while (!appProcess.processName.equals(context.getPackageName()));
    // Any other importance counts as foreground.
    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
    {
      Log.i("后台", appProcess.processName);
      return true;
    }
    Log.i("前台", appProcess.processName);

    return false;
  }

  /**
   * True while the keyguard restricts input, i.e. while the lock screen is showing.
   */
  public static boolean isScreenLocked(Context context)
  {
    KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    return mKeyguardManager.inKeyguardRestrictedInputMode();
  }

  public static HttpClient getThreadSafeClient()
  {
    return QihuVideoApplication.getInstance().getHttpClient();
  }

  /**
   * Opens, but does not connect, a connection with the 50 s connect timeout and the cached user
   * agent; getUserAgent must have been called earlier or mUserAgent is null here.
   */
  public static HttpURLConnection getHttpURLConnection(String url)
    throws MalformedURLException, IOException
  {
    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
    connection.setConnectTimeout(httpRequestTimeOut);
    String ver = android.os.Build.VERSION.RELEASE;
    if (ver != null)
      ver = URLEncodeing.uRLEncode(ver).replaceAll("\\+", "%20");
    String userAgent = mUserAgent.replace("OSVer", ver);
    connection.setRequestProperty("User-Agent", userAgent);
    return connection;
  }

  public static String encodeLiveParams(String param)
  {
    String tmpParam = null;
    try
    {
      // Base64.DEFAULT can insert line breaks. The result is URL-encoded so that
      // '+', '/', '=' and newlines survive in a query. Returns null if encoding fails.
      tmpParam = java.net.URLEncoder.encode(Base64.encodeToString(param.getBytes(), Base64.DEFAULT), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Log.d("liveparams", "encodeLiveParams: " + tmpParam);
    return tmpParam;
  }

  /**
   * Builds the header once and caches it; later calls return the cached string. The "OSVer"
   * placeholder becomes the URL-encoded release: release "4.4 W" encodes to "4.4+W" and then
   * "4.4%20W", giving "... Android/4.4%20W SAMPLE".
   */
  public static String getUserAgent()
  {
    if (TextUtils.isEmpty(mUserAgent))
    {
      String userAgent = "Sample Video App/" + verCode + " Android/OSVer SAMPLE";
      mUserAgent = userAgent;

      String androidOsVer = android.os.Build.VERSION.RELEASE;
      if (null != androidOsVer) {
        try {
          String urlencode = java.net.URLEncoder.encode(androidOsVer, "UTF-8").replaceAll("\\+", "%20");
          androidOsVer = urlencode;
        }
        catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }

      mUserAgent = mUserAgent.replace("OSVer", androidOsVer);
    }

    return mUserAgent;
  }

  /**
   * Returns the boolean meta-data value for key from the app's manifest; a missing key gives
   * false, and so does any exception, such as the app having no meta-data bundle at all.
   */
  public static boolean getManifestParameter(String key) {
      boolean result = false;
      try {
          Context context = QihuVideoApplication.getInstance().getApplicationContext();
          ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          result = info.metaData.getBoolean(key);
      } catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }
}
