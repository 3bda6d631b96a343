/* Stand-in for the MIOP push library's LogUtils. */
package com.qihoo.miop.utils;

public class LogUtils {
    public static void setDebugMode(boolean debug) {
    }
}
