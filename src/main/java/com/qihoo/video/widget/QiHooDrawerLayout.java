/*
 * A drawer layout that makes the scrim transparent whenever a drawer is closed through
 * closeDrawer(View). It also remembers the last scrim color set through setScrimColor, so
 * resetScrimColor can restore it later.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class QiHooDrawerLayout extends DrawerLayout {

    private static final int DEFAULT_SCRIM_TRANSPARENT_COLOR = 0x00000000;
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    /**
     * The last color passed to setScrimColor, starting at the default.
     */
    private int mCurrScrimColor = DEFAULT_SCRIM_COLOR;
    
    public QiHooDrawerLayout(Context context) {
        super(context);
        
    }

    public QiHooDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void closeDrawer(View arg0) {
        // Calling super directly bypasses the override, so the transparent color is not recorded.
        // The scrim stays transparent until resetScrimColor restores the remembered color.
        super.setScrimColor(DEFAULT_SCRIM_TRANSPARENT_COLOR);
        super.closeDrawer(arg0);
    }
    
    @Override
    public void setScrimColor(int color) {
        super.setScrimColor(color);
        mCurrScrimColor = color;
    }
    
    /**
     * 摘要: 恢复最近一次设置的背景遮罩颜色
     */
    public void resetScrimColor() {
        this.setScrimColor(mCurrScrimColor);
    }
}
