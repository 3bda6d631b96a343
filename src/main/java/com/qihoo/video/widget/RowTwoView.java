/*
 * A row of two video tiles. It inflates row_two_view and registers itemone and itemtwo, in that
 * order, with the inherited view list. setContentData fills only WideVideoItemView tiles.
 * setPromotionVisiblity shows or hides the promotion mark on both tiles together.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.user.R;

public class RowTwoView extends SubjectItemTableLayout {
    public RowTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RowTwoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_two_view, this);
        addViewList(findViewById(R.id.itemone));
        addViewList(findViewById(R.id.itemtwo));
    }

    @Override
    protected void setContentData(View view, HomeItemVideo data) {

        if (view instanceof WideVideoItemView) {
            ((WideVideoItemView)view).setContentData(data);
        }
    }

    public void setPromotionVisiblity(Boolean isShow) {
        // This runs only when exactly two views are registered. Both views are cast to
        // WideVideoItemView, and a null isShow throws when unboxed.
        if (mViewList != null && mViewList.size() == 2) {
            if (isShow) {
                ((WideVideoItemView)mViewList.get(0)).setPromotionVisiblity(true);
                ((WideVideoItemView)mViewList.get(1)).setPromotionVisiblity(true);
            } else {
                ((WideVideoItemView)mViewList.get(0)).setPromotionVisiblity(false);
                ((WideVideoItemView)mViewList.get(1)).setPromotionVisiblity(false);
            }
        }
    }
}
