/*
 * A ScrollView subclass with the two usual constructors and a nested listener contract. The
 * contract reports scroll positions together with the view they came from.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view whose listener is told of scroll changes.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollViewListener {
        /**
         * Both callbacks get the view itself, so one listener can serve several scroll views, plus
         * the new and old x and y offsets.
         */
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollEnded(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
