/*
 * A support-library ViewPager subclass that keeps the base paging and supplies only the code and
 * layout-inflation constructors.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed screens (favourites, offline centre).
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the pager is inflated from XML.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
