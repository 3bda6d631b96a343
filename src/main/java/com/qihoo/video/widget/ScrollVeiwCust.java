/*
 * A ScrollView that ignores the measure modes. It takes the sizes from both specs, measures every
 * child at exactly that width and height, and reports the same size for itself. As a result,
 * children are never taller than the view, so there is nothing to scroll. The specs are logged on
 * each pass.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ScrollVeiwCust extends ScrollView {
    public ScrollVeiwCust(Context context) {
        super(context);
    }

    public ScrollVeiwCust(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("scrollVeiw", "widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec" + heightMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("scrollVeiwonMeasure", "mode:" + mode + "h: " + h + ", w: " + w);

        // Both specs are forced to EXACTLY. For example, an UNSPECIFIED height spec of size 0
        // measures every child 0 pixels tall.
        int childSpecW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childSpecH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpecW, childSpecH);
        }
        setMeasuredDimension(w, h);
    }

}
