/*
 * Feeds search suggestion strings into a drop-down list, one VideoSearchDropListItem per row. The
 * style fixed at construction and the selection listener are pushed onto every row as it binds.
 * Rows alternate between two backgrounds by position parity. setSearchResult replaces the array
 * without notifying the list, so the caller refreshes it.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.widget.VideoSearchDropListItem;

public class VideoDropListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Passed to each row through setDropStyle and exposed through getListStyle.
	 */
	private int liststyle = 0;
	private String[] searchResult = null;
	private VideoSearchDropListItem.OnSelectedSearchResultListener l = null;

	public VideoDropListAdapter(Context context, int style) {
		mContext = context;
		liststyle = style;
	}

	public int getListStyle() {
		return liststyle;
	}

	public void setOnSelectedSearchResultListener(
			VideoSearchDropListItem.OnSelectedSearchResultListener listener) {
		l = listener;
	}

	public void setSearchResult(String[] obj) {
		searchResult = obj;
	}

	@Override
	public int getCount() {
		return searchResult == null ? 0 : searchResult.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end, or any position while the array is null, yield an empty string,
		// so the String cast in getView holds.
		if (getCount() > position)
			return searchResult[position];
		else
			return "";
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoSearchDropListItem droplistitem = null;
		if (convertView == null) {
			droplistitem = new VideoSearchDropListItem(mContext);
			droplistitem.setPadding(5, 0, 5, 0);
		} else {
			droplistitem = (VideoSearchDropListItem) convertView;
		}
		// Alternate row backgrounds
		if (position % 2 == 0) {
			// Even positions (0, 2, 4) get list_item_bg and odd ones list_item_bg2. The background
			// is set on every bind because a recycled row may come from the other parity. A row
			// without item_bg keeps its background.
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.list_item_bg);
			LinearLayout bglayout = (LinearLayout) droplistitem
					.findViewById(R.id.item_bg);
			if (bglayout != null)
				bglayout.setBackgroundDrawable(drawable);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.list_item_bg2);
			LinearLayout bglayout = (LinearLayout) droplistitem
					.findViewById(R.id.item_bg);
			if (bglayout != null)
				bglayout.setBackgroundDrawable(drawable);
		}
		// Style and listener are reapplied on each bind, so a recycled row always reflects the
		// current settings.
		droplistitem.setDropStyle(liststyle);
		droplistitem.setOnSelectedSearchResultListener(l);
		droplistitem.setSearhResultString((String) getItem(position));
		return droplistitem;
	}

}
