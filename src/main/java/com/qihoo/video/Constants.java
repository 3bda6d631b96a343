/*
 * Holds the package name, read at runtime, and a time-pick action.
 */
package com.qihoo.video;

public class Constants {
    public final static String PACKAGE_NAME = Constants.class.getPackage().getName();
    public final static String _ACTION_TIME_PICK = "com.qihoo.video.TIME_PICK";

}
