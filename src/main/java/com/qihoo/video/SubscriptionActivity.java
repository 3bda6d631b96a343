/*
 * A "my subscriptions" screen that lists the shared subscribed-channel list from CacheDataManager,
 * with an empty layout when that list has no items. On creation it shows the cached list at once,
 * then sends every subscribed id in one ChannelUpdateRequest; the reply supplies new big covers,
 * which are matched by id and applied in place before the adapter redraws. The modify button and
 * the empty-state text open SubscribeSelectActivity for a result, and onActivityResult reloads the
 * list afterwards. Tapping a row opens ChannelTvActivity for that channel.
 */
package com.qihoo.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelUpdateRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.ChannelItemManager;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.model.ChannelUpdate;
import com.qihoo.video.model.ChannelUpdateItem;
import com.qihoo.video.utils.StringUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的订阅
 * 
 */
public class SubscriptionActivity extends CustomActivity implements
		CustomActivity.OnRightButtonClickListener, AsyncRequest.OnRecivedDataListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Matched in onActivityResult to recognise a return from SubscribeSelectActivity.
	 */
	public static final int REQUEST_CODE = 1;

	private ChannelItemManager mManager;
	private SubscriptionAdapter mAdapter;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);

		initTitle();
		initView();
		ListView listView = (ListView) findViewById(R.id.listview);
		mManager = CacheDataManager.getInstance().getMyChannelItems();
		mAdapter = new SubscriptionAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The cached list is shown before the network call, which only refreshes covers for the
		// items already listed.
		refreshData();
		updateNetData();
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.emptytext);
		tv.setText(Html
				.fromHtml("<font color='#999999'>点击</font>"
						+ "<font color='#26bf2f'>修改订阅</font><font color='#999999'> 打造个性化订制服务</font>"));
		tv.setOnClickListener(this);
		findViewById(R.id.emptybutton).setOnClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
	}

	private void initTitle() {
		setTitle(R.string.subscription);
		setSecondButtonBackgroundDrawable(R.drawable.title_add_button);
		setSecondButtonText(getString(R.string.modify),
				getString(R.string.modify));
		setOnRightButtonClickListener(this);
	}

	private void updateNetData() {
		// Collects the ids in list order; with no subscriptions the request is still sent, with an
		// empty array.
		int length = mManager.getCount();
		String[] cids = new String[length];
		for (int i = 0; i < length; i++) {
			ChannelItem channelItem = mManager.getChannelItemAt(i);
			cids[i] = String.valueOf(channelItem.getId());
		}
		ChannelUpdateRequest cur = new ChannelUpdateRequest(this, null, null);
		cur.setOnRecivedDataListener(this);
		cur.executeOnPoolExecutor(StringUtils.StringArray2String(cids));
	}

	private void refreshData() {
		// Re-fetched on each call so that changes saved by SubscribeSelectActivity are picked up
		// after it returns.
		mManager = CacheDataManager.getInstance().getMyChannelItems();
		if (mManager.getAllData() == null
				|| mManager.getAllData().length == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			mAdapter.setData(mManager.getAllData());
		}
	}

	/**
	 * 网络数据回调
	 */
	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// A null reply is ignored, and the existing covers stay as they are.
		if (data == null) {
			return;
		}
		ChannelUpdate channelUpdate = (ChannelUpdate) data;
		HashMap<String, ChannelUpdateItem> updateMap = new HashMap<String, ChannelUpdateItem>();
		int length = channelUpdate.items != null ? channelUpdate.items.length
				: 0;
		for (int i = 0; i < length; i++) {
			ChannelUpdateItem cui = channelUpdate.items[i];
			// Indexes updates by cid; if two entries share a cid, the later one wins.
			updateMap.put(cui.cid, cui);
		}
		for (int i = 0; i < mManager.getCount(); i++) {
			ChannelItem item = mManager.getChannelItemAt(i);
			// The id is turned into a string to match the cid keys; items with no matching update
			// keep their current cover.
			ChannelUpdateItem cItem = updateMap.get(String.valueOf(item.getId()));
			if (cItem != null) {
				item.setBigCover(cItem.cover);
			}
		}
		// Redraws the rows so getView loads the new cover URLs.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onFirstButtonClick() {

	}

    @Override
    public void onSecondButtonClick() {
    	//页面跳到订阅栏目
		Intent intent = new Intent(this, SubscribeSelectActivity.class);
    	startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code is, since SubscribeSelectActivity always returns
		// RESULT_CANCELED.
		if (requestCode == REQUEST_CODE) {
			//编辑栏目后，刷新页面。
			refreshData();
		}
	}

	private class SubscriptionAdapter extends BaseAdapter {

		private Context mContext;
		private ChannelItem[] mDataList;

		public SubscriptionAdapter(Context context) {
			mContext = context;
		}

		public void setData(ChannelItem[] list) {
			// A null list is ignored, so the previous array stays in use, but the adapter is still
			// notified.
			if (list != null) {
				mDataList = list;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (mDataList == null) {
				return 0;
			}
			return mDataList.length;
		}

		@Override
		public Object getItem(int position) {
			if (mDataList == null) {
				return null;
			}
			return mDataList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view that has no ViewHolder tag is inflated again instead of being
			// reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(mContext,
						R.layout.subscription_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.channelname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChannelItem channelItem = mDataList[position];
			viewHolder.titleText.setText(channelItem.getChannelName());
			// The cover is loaded into the image view with a placeholder drawable and the view's
			// current width and height.
			FinalBitmap.getInstance().display(viewHolder.imageView,
					channelItem.getBigCover(), null, R.drawable.public_image_bg,
					viewHolder.imageView.getWidth(),
					viewHolder.imageView.getHeight());
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView titleText;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.emptybutton || id == R.id.emptytext) {
			Intent intent = new Intent(SubscriptionActivity.this, SubscribeSelectActivity.class);
	    	startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexes mManager directly, which relies on the adapter showing mManager's getAllData in
		// the same order.
		ChannelItem item = mManager.getChannelItemAt(position);
		Intent intent = new Intent(this, ChannelTvActivity.class);
		Bundle bundle = new Bundle();
		// ChannelTvActivity gets the catalog as "tid", the channel id as "cat" and the channel
		// name as "title".
		bundle.putInt("tid", item.getCatalog());
		bundle.putInt("cat", item.getId());
		bundle.putString("title", item.getChannelName());
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
