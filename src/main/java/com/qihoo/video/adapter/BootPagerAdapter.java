/*
 * Pages through a fixed list of prebuilt views. Each page is added to the container when it is
 * instantiated and removed when it is destroyed, and the page object is the view itself, which
 * isViewFromObject matches by identity.
 */
package com.qihoo.video.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BootPagerAdapter extends PagerAdapter {

    private List<View> mViewLists = null;

    public BootPagerAdapter(List<View> viewLists) {
        mViewLists = viewLists;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view instances are reused: the view removed here is added again by
        // instantiateItem when its page comes back.
        container.removeView(mViewLists.get(position));
    }

    public Object instantiateItem(ViewGroup container, int position) {

        View view = mViewLists.get(position);
        container.addView(view, 0);

        return view;
    }

    public int getCount() {
        return mViewLists == null ? 0 : mViewLists.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return (view == object) ? true : false;
    }
}
