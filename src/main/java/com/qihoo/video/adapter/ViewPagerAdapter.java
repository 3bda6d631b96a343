/*
 * Pages through a fixed list of prebuilt views, adding and removing the same instances as pages
 * come and go. Views that implement IListView have their state saved on removal and restored when
 * they return, keyed by the view's hashCode.
 */
package com.qihoo.video.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.widget.IListView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	protected List<View> mViewLists = null;
    private SparseArray<Parcelable> mStateArray = new SparseArray<Parcelable>();
	public ViewPagerAdapter(List<View> mViewLists){
		this.mViewLists = mViewLists;
		Log.d("mViewLists ", "mViewLists " + this.mViewLists.size());
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = mViewLists.get(position);
		if (view instanceof IListView) {
            // The key is the hash of the same view instance that instantiateItem later looks up,
            // so saved state comes back to the page it left.
            mStateArray.put(view.hashCode(), ((IListView) view).onSaveState());
		}
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mViewLists.get(position);
		container.addView(view, 0);
        if(view instanceof IListView){
            IListView lv = (IListView)view;
            Parcelable p = mStateArray.get(view.hashCode());
            if(p != null){
                lv.onRestoreState(p);
            }
            lv.invalidateViews();
        }
		return view;
	}
	
	@Override
	public int getCount() {
		return mViewLists == null ? 0 : mViewLists.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so an identity comparison matches a page to its
		// key object.
		return arg0 == arg1;
	}

}
