/*
 * Shows short videos two per row. setData cuts the incoming list into consecutive pairs and stores
 * one ShortVideoDetailInfo per pair in the inherited infos collection, and getView binds each pair
 * to a RowTwoView. Clicks on a video in a row come back through onClick, which builds a PlayerInfo
 * and hands it to the IShortVideo given at construction.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.IShortVideo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.ShortVideoDetailInfo;
import com.qihoo.video.model.ShortVideoDetailListInfo;
import com.qihoo.video.widget.HomeItemTableLayout;
import com.qihoo.video.widget.RowTwoView;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoDetailAdapter extends ListViewAdapter implements HomeItemTableLayout.OnTableItemClickListener {

	private Context mContext;
	private IShortVideo mShortVideo;
	
	public ShortVideoDetailAdapter(Context context, 
			IShortVideo shortVideo) {
		super(context);
		mContext = context;
		mShortVideo = shortVideo;
	}
	
	@Override
	protected void OnScrapHeap(View view) {
	}
	
	public void setData(ArrayList<HomeItemVideo> list) {
		// reset and addItems both run while the infos lock is held.
		synchronized (infos) {
			// Integer division drops a trailing odd item: 5 videos give 2 groups, [0,1] and [2,3],
			// and video 4 is not shown.
			int originalGroupNum = list.size()/2;
			ShortVideoDetailInfo[] data = new ShortVideoDetailInfo[originalGroupNum];
			for (int i = 0; i < originalGroupNum; i++) {
				List<HomeItemVideo> listInGrop = new ArrayList<HomeItemVideo>();
				// j runs from 2i to 2i+1, e.g. group 1 takes items 2 and 3.
				for (int j = i*2; j <= (i + 1) * 2 - 1; j++) {
					listInGrop.add(list.get(j));
				}

				ShortVideoDetailInfo shortVideoDetailInfo = new ShortVideoDetailInfo();
				// The cast holds because listInGrop was created as an ArrayList.
				shortVideoDetailInfo.list = (ArrayList<HomeItemVideo>) listInGrop;
				data[i] = shortVideoDetailInfo;
			}
			reset();
			addItems(data);
		}
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RowTwoView row;
		if (convertView == null) {
			row = new RowTwoView(mContext);	
		} else {
			row = (RowTwoView) convertView;
		}
				
		final ShortVideoDetailInfo detail = (ShortVideoDetailInfo)getItem(position);
		row.setContentData(detail.list);
		row.setOnItemClickListener(this);
	
		return row;
	}

	@Override
	public void onClick(int pos, HomeItemVideo homeItemVideo) {
		// Items of any other HomeItemVideo type are ignored.
		if (!(homeItemVideo instanceof ShortVideoDetailListInfo))
			return;
		ShortVideoDetailListInfo info = (ShortVideoDetailListInfo)homeItemVideo;
		PlayerInfo playerInfo = new PlayerInfo();
		playerInfo.setVideoTitle(info.title);
		playerInfo.setXstmUrl(info.xstm);
		playerInfo.setEnableAd(info.mSupportAd);
		mShortVideo.newIntent(playerInfo);
	}

}
