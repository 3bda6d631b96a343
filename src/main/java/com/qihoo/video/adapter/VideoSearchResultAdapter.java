/*
 * Backs a search-result list of DetailInfo entries, drawn either as thumbnail items (type 0) or as
 * short-video items (type 1), with the type fixed at construction. setEpisodeInfo replaces the
 * content and addEpisodeInfo appends to it, and neither notifies the list. The current search word
 * is handed to every row as it binds.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.widget.ShortVideoSearchResultItem;
import com.qihoo.video.widget.VideoThumbnailListItem;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchResultAdapter extends BaseAdapter {

	private int listviewtype = 0;
	private String searchWord = null;
	protected Context mContext = null;
	protected List<DetailInfo> detailInfo = null;
	protected ListView mListView = null;

	public VideoSearchResultAdapter(Context context, int viewtype) {
		detailInfo = new ArrayList<DetailInfo>();
		listviewtype = viewtype;
		mContext = context;
	}

	public void setEpisodeInfo(DetailInfo[] episodeInfo) {

		detailInfo.clear();
		// episodeInfo must be non-null. Its entries are added in order, including any null
		// entries.
		for (int i = 0; i < episodeInfo.length; i++) {
			detailInfo.add(episodeInfo[i]);
		}
	}

	public void addEpisodeInfo(DetailInfo[] episodeInfo) {
		for (int i = 0; i < episodeInfo.length; i++) {
			detailInfo.add(episodeInfo[i]);
		}
	}

	public void removeEpisodeInfo() {
		// Empties the old list and swaps in a fresh one, so getCount becomes 0.
		detailInfo.removeAll(detailInfo);
		detailInfo = new ArrayList<DetailInfo>();
	}

	public void setListView(ListView l) {
		mListView = l;
	}

	@Override
	public int getCount() {
		return detailInfo == null ? 0 : detailInfo.size();
	}

	public int getListViewType() {
		return listviewtype;
	}

	public void setSearchWord(String word) {

		searchWord = word;
	}

	@Override
	public Object getItem(int position) {

		if (detailInfo != null && detailInfo.size() > position)
			return detailInfo.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout searchItem = null;

		// View type 0: thumbnail items, 1: short video result items
		if (convertView == null) {
			if (listviewtype == 0) {
				searchItem = new VideoThumbnailListItem(mContext);
			} else if (listviewtype == 1) {
				searchItem = new ShortVideoSearchResultItem(mContext);
			}

		} else {
			searchItem = (LinearLayout) convertView;
		}
		// Binding uses the same type test as creation, and the type never changes after
		// construction, so a recycled view always has the class being cast to.
		if (listviewtype == 0) {
			VideoThumbnailListItem thumbmailItem = (VideoThumbnailListItem) searchItem;
			DetailInfo item = (DetailInfo) getItem(position);
			// getItem returns null past the end, in which case the row is returned without new
			// data.
			if (item != null) {
				thumbmailItem.setSearchWord(searchWord);
				thumbmailItem.setDetailInfo(item);
			}
		} else {
			ShortVideoSearchResultItem searchResItem = (ShortVideoSearchResultItem) searchItem;
			DetailInfo item = (DetailInfo) getItem(position);
			if (item != null) {
				searchResItem.setSearchWord(searchWord);
				searchResItem.setEpisodeInfo(detailInfo.get(position));
			}
		}
		return searchItem;
	}

}
