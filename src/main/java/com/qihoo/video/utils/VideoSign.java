/*
 * Hashes the first signing certificate of the app's package with MD5 and compares the 16 digest
 * bytes one by one against CODE_SIGN. The local value ends as 1 on a full match, and as 0 on a
 * mismatch, a length difference or any exception. The method returns early when the context is
 * null or the stack frame at index 2 is named getSignMd5.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class VideoSign
{
  private static final int[] CODE_SIGN = { -121, 41, 74, -103, -36, -2, -47, -11, -96, -5, 33, -31, 77, 68, 59, -24 };

  public static void getSignMd5(Context context)
  {
    StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
    String methodName = caller.getMethodName();
    if (("getSignMd5".equals(methodName)) || (context == null))
      return;
    PackageManager pm = context.getPackageManager();

      int value= 1;
    try
    {
      String packageName = context.getPackageName();
      PackageInfo info = pm.getPackageInfo(packageName, 64);
      byte[] sign = info.signatures[0].toByteArray();
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(sign);
      byte[] digest = md.digest();
      if ((digest == null) || (digest.length != CODE_SIGN.length)) {
        value = 0;
      }
      if (value != 0) {
          int i= 0;
        while (i< digest.length)
        {
          if (digest[i] != CODE_SIGN[i])
          {
            value = 0;
            break;
          }
          i += 1;
        }
      }
    }
    catch (Exception e)
    {
      value = 0;
      e.printStackTrace();
    }
  }
}
