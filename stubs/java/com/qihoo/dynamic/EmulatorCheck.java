/* Stand-in for the native EmulatorCheck helper; it reports a real device (0). */
package com.qihoo.dynamic;

import android.content.Context;

public class EmulatorCheck {
    public static int isEmulator(Context context) {
        return 0;
    }
}
