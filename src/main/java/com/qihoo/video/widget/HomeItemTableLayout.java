/*
 * Provides a white base row that shows a fixed set of child views, each filled by position from a
 * list of HomeItemVideo. Subclasses register children through addViewList, which also makes this
 * layout their click handler, and implement the per-view setContentData. The public setContentData
 * pairs views and data by index, and a click is mapped back to that index before being forwarded.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.video.model.HomeItemVideo;

import java.util.ArrayList;
import java.util.List;

public abstract  class HomeItemTableLayout extends RelativeLayout implements View.OnClickListener {
	
	public HomeItemTableLayout(Context context) {
		super(context);
		
		setBackgroundColor(Color.WHITE);
	}

    public HomeItemTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.WHITE);
    }

	protected Context mContext;
	protected onTableItemShowLister mTableItemShowLister;
	/**
	 * Order of registration defines each child's position.
	 */
	protected ArrayList<View> mViewList = new ArrayList<View>();
	protected List<HomeItemVideo> mDataList;
	protected OnTableItemClickListener mListener;
	
	protected abstract void setContentData(View v,HomeItemVideo data);

	public interface OnTableItemClickListener{
		public abstract void onClick(int position , HomeItemVideo data);
	}

	public interface onTableItemShowLister{
		public abstract void onShow(HomeItemVideo data);
	}
	
	/**
	 * A null or empty list is ignored and the previous data is kept. Surplus items are skipped: 3
	 * views and 5 items bind only the first 3.
	 */
	public void setContentData(List<HomeItemVideo> dataList){
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		mDataList = dataList;
		
		for (int i = 0; i < dataList.size(); i++) {
			if(i == mViewList.size()) break;
			setContentData(mViewList.get(i), dataList.get(i));
		}
	}
	public void setOnItemClickListener(OnTableItemClickListener onTableItemClickListener){
		mListener = onTableItemClickListener;
	}

    public void setOnTableItemShowLister(onTableItemShowLister lister) {
        mTableItemShowLister = lister;
    }

	@Override
	public void onClick(View view) {
		if (mListener == null) {
			return;
		}
		// Positions past the data list report null, so 4 views with 2 items give (2, null) for the
		// third view.
		int pos = mViewList.indexOf(view);
		if (mDataList == null || pos >= mDataList.size()) {
			mListener.onClick(pos,null);
		}else{
			mListener.onClick(pos,mDataList.get(pos));
		}
	}


    protected void addViewList(View view) {
        mViewList.add(view);
        view.setOnClickListener(this);
    }
}
