/*
 * Callers may invoke onResume from any activity's resume at no cost, since the method body is
 * empty.
 */
package com.qihoo.video.privateutils;

import android.app.Activity;

/**
 * Stands for the product's private activation report, which is not part of these sources; a
 * resume reports nothing here.
 */
public class ActivatingAgent {

    public static void onResume(Activity activity) {
    }
}
