/*
 * Pages through a drama's episode ranges, one DramaAnthologyWidget per DramaBean start/end pair,
 * each also given the shared site info, catlog and play index. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged from setDatas or setDramaInfo makes the pager
 * destroy and rebuild every page with the new values.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.widget.DramaAnthologyWidget;

import java.util.ArrayList;
import java.util.Stack;

public class DramaAdapter extends PagerAdapter {

	public static final class DramaBean {

		public int startIndex = 0;
		public int endIndex = 0;

		public DramaBean(int aStart, int aEnd) {
			startIndex = aStart;
			endIndex = aEnd;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public WebsiteInfo mWebSiteInfo = null;
	public byte catlog = 0;
	public int playIndex = 0;
	private Context mContext = null;
	/**
	 * instantiateItem takes a widget from here when the stack holds one, else it builds a new
	 * widget.
	 */
	private Stack<DramaAnthologyWidget> mStack = new Stack<DramaAnthologyWidget>();
	private ArrayList<DramaBean> mDataList = new ArrayList<DramaBean>();

	public DramaAdapter(Context aContext) {
		mContext = aContext;

	}

	/**
	 * The old list is cleared before the null check, so passing null empties the pages' data
	 * without calling notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<DramaBean> aDatas) {
		mDataList.clear();
		if (aDatas == null) {
			return;
		}
		mDataList.addAll(aDatas);
		notifyDataSetChanged();
	}

	public void setDramaInfo(WebsiteInfo aWebSiteInfo, byte aCatlog, int aPlayIndex) {
		catlog  = aCatlog;
		playIndex  = aPlayIndex;
		mWebSiteInfo = aWebSiteInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		if (arg0 == arg1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		DramaAnthologyWidget widget = null;
		if (mStack.size() > 0) {
			widget = mStack.pop();
		}
		if (widget == null) {
			widget = new DramaAnthologyWidget(mContext);
		}
		// Settings are applied on every instantiation. The site info is set only when it is
		// non-null, so a reused widget keeps its previous value in that case.
		widget.setCatlog(catlog);
		widget.setPlayIndex(playIndex);
		if (mWebSiteInfo != null)
			widget.setWebsiteInfo(mWebSiteInfo);
		Log.i("wlc", "pos:" + pos+";mDataList.get(position).startIndex:"+mDataList.get(pos).startIndex+";mDataList.get(position).endIndex:"+mDataList.get(pos).endIndex);
		widget.setAdapterStartAndEnd(mDataList.get(pos).startIndex,
				mDataList.get(pos).endIndex);
		container.addView(widget);
		return widget;
	}

	@Override
	public void destroyItem(ViewGroup container, int pos, Object arg2) {

		DramaAnthologyWidget widget = (DramaAnthologyWidget) arg2;
		container.removeView(widget);
	}
}
