/*
 * Fills a two-row header of eight channel tiles, a bottom channel strip and a history strip from
 * cached data, and can refetch the channel list. Construction inflates the layout, builds the
 * tiles and then fills everything from ChannelCacheManager and ChannelHistoryManager. A network
 * request runs only when OnReLoad or onNetWorkContected asks for it. When a list result arrives,
 * the tiles are refilled from the cache rather than from the result. A tile click reads the
 * position stored in the tile's tag, looks it up in the same major list, opens that channel's uri
 * and logs an event.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.database.ChannelHistoryManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelCategoryRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.manager.ChannelCacheManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.Channel;
import com.qihoo.video.utils.StartActivityUriUtils;

import java.util.ArrayList;

public class ChannelsWidget extends ViewPagerWidget implements AsyncRequest.OnRecivedDataListener, View.OnClickListener {
	
	/**
	 * Non-null only while a request is in flight. requestData checks it so a second request is not
	 * started, and OnRecivedData clears it.
	 */
	private ChannelCategoryRequest mRequest;
	private LinearLayout mHeadLayout1;
	private LinearLayout mHeadLayout2;
	private ChannelHistoryTabView mHistoryLayout;
	private ChannelBottomTabView mBottomView;
	
	private Context mContext;
	/**
	 * Becomes true once a response with a list arrives. After that, a network reconnect no longer
	 * triggers a reload.
	 */
	private boolean mHasRequestData;

	public ChannelsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ChannelsWidget(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The order matters: the layout must be inflated and the eight tiles created before
	 * setChannelCacheData looks up their children and fills them.
	 */
	private void init(Context context) {
		mContext = context;
		inflate(mContext, R.layout.channels_widget, this);
		initView();
		setChannelCacheData();
		setChannelHistory();
	}
	
	private void initView() {		
		//初始化主频道的布局
		initHeadChannelLayout();
		
		mHistoryLayout = (ChannelHistoryTabView)findViewById(R.id.favorite_view);		
		mBottomView = (ChannelBottomTabView)findViewById(R.id.bottom_view);
	}
	
	/**
	 * 初始化主频道的布局
	 */
	private void initHeadChannelLayout() {		
		mHeadLayout1 = (LinearLayout)findViewById(R.id.head_channel_view1);	
		mHeadLayout2 = (LinearLayout)findViewById(R.id.head_channel_view2);		
		View item = null;
		// Eight tiles are built: i from 0 to 3 go to the first row and 4 to 7 go to the second.
		// setHeadChannel relies on the second row starting at index 4.
		for (int i=0; i< 8; i++) {
			item = inflate(mContext, R.layout.channel_grid_item, null);	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the tiles in a row share its width equally.
			params.weight = 1;
			item.setLayoutParams(params);
			View imageLayout = item.findViewById(R.id.image_layout);
			// The listener goes on the inner image_layout, which is the same view setChannelValue
			// tags with the position that onClick reads back.
			imageLayout.setOnClickListener(this);
			
			if (i<4){
				mHeadLayout1.addView(item);
			} else {
				mHeadLayout2.addView(item);
			}
		}
	}
	
	/**
	 * 请求频道的数据.
	 */
	private void requestData(){
		if (mRequest == null) {
			// The cast requires mContext to be an Activity. Any other context throws
			// ClassCastException here.
			mRequest = new ChannelCategoryRequest((Activity)mContext , null, null);
			mRequest.setOnRecivedDataListener(this);
			mRequest.executeOnPoolExecutor();
		}
	}

	@Override
	public void OnAddView() {
		
	}

	@Override
	public void OnRemoveView() {

	}

	@Override
	public void onNetWorkContected() {		
		if (!mHasRequestData){
			OnReLoad();
		}
	}
	
	@Override
	public void refresh() {		
		
	}
	
	@Override
	public void OnReLoad() {		
		requestData();
	}
	
	@Override
	public void OnRecivedData(AsyncRequest request, Object result) {
		// Only an ArrayList result counts as success. The result object itself is not read; the
		// tiles are refilled from the cache.
		if (result != null && result instanceof ArrayList) {
			setChannelCacheData();
			mHasRequestData = true;
		}
		
		// The field is cleared on every outcome, so a later OnReLoad can start a fresh request,
		// including after a failure.
		mRequest = null;
	}
	
	@Override
	public void onClick(View view) {
		Integer index = (Integer)view.getTag();
		// The tag stays null until setChannelValue has filled the tile, so clicks on unfilled
		// tiles do nothing.
		if (index == null) {
			return;
		}
		ArrayList<Channel> channels = ChannelCacheManager.getInstance().getMajorChannelList();
		// The index is checked against the current list, which may have changed since the tiles
		// were filled.
		if (channels != null && index < channels.size()) {
			Channel channel = channels.get(index);
			Uri uri = Uri.parse(channel.uri);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
			
			//记录频道的点击事件
			ActionMarkerInfoMap infoMap = new ActionMarkerInfoMap();
			infoMap.addPage("channels_widget");
			infoMap.addType(channel.title);
			infoMap.addUrl(channel.uri);
			ActionMarkerManager.onEvent(mContext, "channel_box_click", infoMap);
		}		
	}
	
	private void setChannelCacheData() {
		//set header channel
		ArrayList<Channel> headChannels = ChannelCacheManager.getInstance().getMajorChannelList();		
		setHeadChannel(headChannels);
		
		//set bottom channel
		ArrayList<Channel> bottomChannels = ChannelCacheManager.getInstance().getMinorChannelList();
		setBottomChannel(bottomChannels);
	}
	
	/**
	 * 填充主频道.
	 * @param mChannelList
	 */
	private void setHeadChannel(ArrayList<Channel> mChannelList) {
		if (mChannelList == null || mChannelList.size() == 0){
			return;
		}		

		int count1 = mHeadLayout1.getChildCount();
		int count2 = mHeadLayout2.getChildCount();
		// With 4 plus 4 tiles, a list of fewer than 8 channels leaves every tile unchanged instead
		// of filling them partially. Channels beyond the eighth are ignored.
		if (mChannelList.size() < count1+count2) {
			return;
		}
		
		for (int i=0; i<count1; i++) {
			setChannelValue(mHeadLayout1.getChildAt(i), mChannelList, i);
		}
		
		for (int i=0; i<count2; i++) {
			// The offset 4 matches the first row's size from initHeadChannelLayout. If the row
			// sizes change, this constant must change with them.
			setChannelValue(mHeadLayout2.getChildAt(i), mChannelList, i+4);
		}
	}
	
	private void setChannelValue(View view, ArrayList<Channel> mChannelList, int position) {
		
		final Channel mChannelEntry = mChannelList.get(position);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setContentDescription(mChannelEntry.title);
		TextView titleTextView = (TextView) view.findViewById(R.id.tvChannelTitle); 
		View imageLayout = view.findViewById(R.id.image_layout);

		titleTextView.setText(mChannelEntry.title);			

		//设置图片
		Bitmap bmp = ChannelCacheManager.getInstance().readImage(mChannelEntry.icon, position);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		} else {
			imageView.setImageResource(R.drawable.channel_default_icon);
		}
		
		imageLayout.setClickable(true);	
		// This tag is the index into the major channel list that onClick uses.
		imageLayout.setTag(position);
	}
	
	/**
	 * 填充底部频道.
	 * @param mChannelList
	 */
	private void setBottomChannel(ArrayList<Channel> mChannelList) {
		 mBottomView.setData(mChannelList);
	}
	
	/**
	 * 填充历史纪录.
	 */
	private void setChannelHistory(){
		mHistoryLayout.setData(ChannelHistoryManager.getInstance().getChannelHistoryList());	
	}
	
	/**
	 * Only history is refreshed on resume. The channel tiles change only at construction or after
	 * a successful request.
	 */
	public void onResume() {
		setChannelHistory();
	}

}
