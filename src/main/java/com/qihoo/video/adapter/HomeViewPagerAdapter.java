/*
 * Pages through a fixed list of ViewPagerWidget views, attaching each to the pager container when
 * the pager requests its position and detaching it when the page is destroyed.
 */
package com.qihoo.video.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.widget.ViewPagerWidget;

import java.util.List;

public class HomeViewPagerAdapter extends ViewPagerAdapter {

    public HomeViewPagerAdapter(List<View> viewLists) {
        super(viewLists);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPagerWidget view = (ViewPagerWidget) mViewLists.get(position);
        view.OnRemoveView();
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPagerWidget view = (ViewPagerWidget) mViewLists.get(position);
        // Each page is added at index 0, and OnAddView runs only after the page is attached; the
        // view itself is returned as the key later passed to destroyItem.
        container.addView(view, 0);
        view.OnAddView();
        return view;
    }
}
