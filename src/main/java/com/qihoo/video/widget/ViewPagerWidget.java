/*
 * Declares four abstract callbacks, on top of NetWorkUnableReachableWidget, that every concrete
 * subclass must implement; both constructors only forward to the superclass.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class ViewPagerWidget extends NetWorkUnableReachableWidget {
    public ViewPagerWidget(Context context) {
        this(context, null);
    }

    public ViewPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void refresh();
    public abstract void onNetWorkContected();
    public abstract void OnAddView();
    public abstract void OnRemoveView();
}
