/*
 * Pages through a fixed list of views and keeps the state of any page that implements IListView
 * across destroy and re-create. destroyItem saves onSaveState into a SparseArray keyed by the
 * view's hashCode. instantiateItem looks that state up, restores it, and has the list redraw.
 */
package com.qihoo.video.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.widget.IListView;

import java.util.List;

/**
 * ListView主分页适配器
 */
public class ChannelPagerAdapter extends PagerAdapter {

    private List<View> mViewLists = null;
    /**
     * Keyed by View.hashCode; since the same view instances come back, each page finds its own
     * saved state. Each destroy overwrites the page's entry, and entries are never removed.
     */
    private SparseArray<Parcelable> mStateArray = new SparseArray<Parcelable>();

    public ChannelPagerAdapter(List<View> viewLists) {
        mViewLists = viewLists;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = mViewLists.get(position);
        if (v instanceof IListView) {
            IListView lv = (IListView) v;
            mStateArray.put(v.hashCode(), lv.onSaveState());
        }
        container.removeView(v);
    }

    public Object instantiateItem(ViewGroup container, int position) {

        View view = mViewLists.get(position);
        container.addView(view, 0);

        if (view instanceof IListView) {
            IListView lv = (IListView) view;
            Parcelable parcelable = mStateArray.get(view.hashCode());
            // Null the first time a page is shown, so nothing is restored then.
            if (null != parcelable) {
                lv.onRestoreState(parcelable);
            }
            // Invalidating after the restore makes the list redraw its rows for the restored
            // state.
            lv.invalidateViews();
        }
        return view;
    }

    public int getCount() {
        return mViewLists == null ? 0 : mViewLists.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return (view == object) ? true : false;
    }
}
