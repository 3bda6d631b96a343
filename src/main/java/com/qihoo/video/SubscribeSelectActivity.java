/*
 * A screen where the user subscribes to channels grouped by category, one RadioGroup tab per
 * category. The category number is the checked radio button's id minus sub_radio1 plus one. Each
 * category's items live in a node of the shared BigChannel cache; a node with no items triggers a
 * network fetch, and OnRecivedData stores the reply back into that node. Switching tabs saves the
 * old node's scroll position and restores the new one's. Toggling only changes each ChannelItem;
 * changeItems later merges the modified items into the shared subscribed-channel list and reports
 * whether anything changed.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qihoo.video.adapter.SubscribeSelectListviewAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.NetFetchSubscribeRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.ChannelItemManager;
import com.qihoo.video.model.BigChannel;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.utils.NetWorkState;

/**
 * 点播 全部栏目选择页面。
 */
public class SubscribeSelectActivity extends CustomActivity implements
		AsyncRequest.OnRecivedDataListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener,
		SubscribeSelectListviewAdapter.OnSubscribeSelectActivityListener {

	private ListView listView;
	private RadioGroup radioGroup;
	private SubscribeSelectListviewAdapter adapter;
	/**
	 * One Toast is kept and reused so rapid toggles replace its text rather than queue several
	 * toasts.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcribe);
		setTitle(R.string.all_subscribe);

		radioGroup = (RadioGroup) findViewById(R.id.sub_radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		listView = (ListView) findViewById(R.id.sub_listview);
		adapter = new SubscribeSelectListviewAdapter(this);
		listView.setAdapter(adapter);

		radioGroup.check(R.id.sub_radio1);
		requestSubscribe(1);

		adapter.setSubscribeSelectActivityListener(this);
		listView.setOnItemClickListener(this);

		// 清除各栏目缓存的列表位置
		CacheDataManager.getInstance().getNetFetchChannel()
				.cleanPositionCache();
	}

	/**
	 * 取对应节目栏目列表，无缓存时向服务端请求
	 */
	private void requestSubscribe(int catelog) {
		Log.d(this.getClass().toString(), "NetWorkState.isNetworkAvailable(this) = " + NetWorkState.isNetworkAvailable(this));
		BigChannel.BigChannelNode node = CacheDataManager.getInstance()
				.getNetFetchChannel().getChannelNode(catelog);
		// A missing node, a node without a manager, or an empty manager all count as "not cached":
		// a fetch starts and the adapter is cleared so the previous tab's rows are not shown
		// meanwhile.
		if (node == null || node.getChanneltemManager() == null ||
				node.getChanneltemManager().getCount() == 0) {
			requestNetFetchSubscribe(catelog);
			adapter.setBigChannelNode(null);
		} else if (node.getChanneltemManager().getCount() > 0) {
			// Before swapping nodes, the current scroll state is saved on the outgoing node: the
			// first visible row and its child's pixel top, or 0 if the list has no children.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			BigChannel.BigChannelNode oldNode = adapter.getBitChannelNode();
			if (oldNode != null) {
				oldNode.setFirstVisiblePosition(index);
				oldNode.setFirstVisibleOffset(top);
			}

			adapter.setBigChannelNode(node);
			// Restores the incoming node's saved position, so returning to a tab shows the same
			// rows as when it was left.
			listView.setSelectionFromTop(node.getFirstVisiblePosition(),
					node.getFirstVisibleOffset());
		} else {
			requestNetFetchSubscribe(catelog);
			adapter.setBigChannelNode(null);
		}
	}

	private void requestNetFetchSubscribe(int catalog) {
		if (NetWorkState.isNetworkAvailable(this)) {
			NetFetchSubscribeRequest request = null;
			request = new NetFetchSubscribeRequest(this, null, null);
			request.setOnRecivedDataListener(this);
			// The catalog number is the request argument; the reply arrives in OnRecivedData
			// carrying that catalog.
			request.executeOnPoolExecutor(catalog);
		} else {
			Toast.makeText(this, com.qihoo.video.user.R.string.network_invaild, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// A null reply means the request produced nothing usable; only a toast is shown and the
		// cached node is left unchanged.
		if (data == null) {
			Toast.makeText(this, R.string.loading_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		ChannelItemManager manager = (ChannelItemManager) data;
		BigChannel.BigChannelNode node = CacheDataManager.getInstance()
				.getNetFetchChannel().getChannelNode(manager.getCatelog());
		if (manager.getErrorCode() == 0) {
			if (node != null) {
				node.setChanneltemManager(manager);
				// Shown only if that catalog is still the checked tab, which relies on the radio
				// ids being consecutive from sub_radio1; for example, with the third button
				// checked a late reply for catalog 1 is cached but not displayed.
				if (manager.getCatelog() == radioGroup.getCheckedRadioButtonId() - R.id.sub_radio1 + 1) {
					adapter.setBigChannelNode(node);
				}
			}
		} else {
			Toast.makeText(this, R.string.loading_error, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * 电影，电视剧，综艺等类型切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: the button whose id is sub_radio1 + 1 selects catalog 2.
		requestSubscribe(checkedId - R.id.sub_radio1 + 1);
	}

	/**
	 * 接受手机返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, merges changes; super still handles the
		// key, so the activity closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			changeItems();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Walks every cached node and item; each item flagged as modified is added to the subscribed
	 * list if selected or removed if not. The list is saved only when at least one item was
	 * modified, and the flag is returned in the "isModified" extra. Both the back key and the
	 * title back button call this.
	 */
	public void changeItems() {
		boolean isModified = false;
		ChannelItemManager channeltemManager = CacheDataManager.getInstance()
				.getMyChannelItems();
		BigChannel bigChannel = CacheDataManager.getInstance()
				.getNetFetchChannel();
		int nodes = bigChannel.getCount();
		for (int i = 0; i < nodes; i++) {
			BigChannel.BigChannelNode node = bigChannel.getChannelNodeAt(i);
			if (node.getChanneltemManager() != null) {
				int count = node.getChanneltemManager().getCount();
				for (int j = 0; j < count; j++) {
					ChannelItem item = node.getChanneltemManager()
							.getChannelItemAt(j);
					if (item.getIsModified()) {
						if (item.getSelected()) {
							channeltemManager.addItem(item);
						} else {
							channeltemManager.deleteItem(item);
						}
						isModified = true;
					}
				}
			}
		}
		if (isModified) {
			channeltemManager.saveAll();
		}
		Intent intent = new Intent(SubscribeSelectActivity.this,
				QihuVideoMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isModified", isModified);
		intent.putExtras(bundle);
		// The result code is always RESULT_CANCELED; callers read the "isModified" extra instead.
		setResult(RESULT_CANCELED, intent);

	}

	@Override
	public void onBackClick() {
		changeItems();
		finish();
	}

	/**
	 * 更改订阅栏目
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.subscribe_channel_item_select_state);
		// The row's checkbox is flipped first and its new state is then pushed to the item; the
		// count check keeps getItem within range.
		checkBox.setChecked(!checkBox.isChecked());
		if (adapter.getCount() > position) {
			ChannelItem item = (ChannelItem) adapter.getItem(position);
			checkedStateChange(item, checkBox.isChecked());
		}
	}

	@Override
	public void checkedStateChange(ChannelItem item, boolean isChecked) {
		// Nothing happens when the item already has the requested state, so no toast repeats for a
		// state that did not change.
		if (item.getSelected().booleanValue() != isChecked) {
			item.setSelected(isChecked);
			String message = "";
			if (isChecked) {
				message = getResources().getString(R.string.sub_subscribe) + " " + item.getChannelName();
			} else {
				message = getResources().getString(R.string.cancel_subscribe) + " " + item.getChannelName();
			}
			Log.d(this.getClass().toString(), " item = " + item.getChannelName() + " checked = " + item.getSelected());

			if (toast == null) {
				toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}
}
