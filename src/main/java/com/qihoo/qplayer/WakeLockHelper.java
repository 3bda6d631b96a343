/*
 * Both methods have empty bodies, so calling them changes no wake mode and keeps nothing awake.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.view.SurfaceHolder;

public class WakeLockHelper {
    
    @SuppressWarnings("deprecation")
    public void setWakeMode(final Context context, final int mode) {
    }
    
    public void stayAwake(final boolean awake, SurfaceHolder sh) {
      
    }
    
}
