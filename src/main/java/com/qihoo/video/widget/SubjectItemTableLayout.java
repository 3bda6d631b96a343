/*
 * An abstract table of home-page item views that binds a list of videos onto the view list from
 * HomeItemTableLayout, one view per position.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.video.model.HomeItemVideo;

import java.util.ArrayList;

public abstract class SubjectItemTableLayout extends HomeItemTableLayout implements View.OnClickListener {
    
    public SubjectItemTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectItemTableLayout(Context context) {
        super(context);
    }
    
    /**
     * A null or empty list returns early and leaves the views and mDataList as they were. Views
     * past the end of the data are made invisible, so they keep their space; the others get the
     * matching video through the per-view overload.
     */
    public void setContentData(ArrayList<HomeItemVideo> playVideoList, boolean bLastChannelTableLayout){
        if (playVideoList == null || playVideoList.size() == 0) {
            return;
        }
        
        mDataList = playVideoList;
        for (int i = 0; i < mViewList.size(); i++) {
            if (i >= mDataList.size()) {
                setViewItemVisibility(mViewList.get(i), View.INVISIBLE);
            } else {
                setViewItemVisibility(mViewList.get(i), View.VISIBLE);
                setContentData(mViewList.get(i), playVideoList.get(i));
            }
            
            if (bLastChannelTableLayout) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewList.get(i).getLayoutParams();
                // On the last table, each cell's bottom margin becomes its top margin plus a third
                // of it, using integer math: a top margin of 30 gives 30 + 10 = 40.
                layoutParams.bottomMargin = layoutParams.topMargin + layoutParams.topMargin / 3;
            }
            
        }
        
    }

    /**
     * Items that are not Views are skipped without error.
     */
    private void setViewItemVisibility(Object obj, int visibility) {
        if(obj instanceof View){
            ((View)obj).setVisibility(visibility);
        }
    }
    
}
