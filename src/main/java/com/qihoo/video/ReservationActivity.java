/*
 * Lists reservation entries from ReservationAdapter and lets the user open one or enter an edit
 * mode to select and delete entries. The inherited second title button toggles edit mode through
 * onSecondButtonChecked, which shows the bottom pane with select-all and delete controls. Item
 * clicks, adapter check callbacks and the select-all button all feed setDelCounts, so the delete
 * label and its enabled state follow the number of checked items. While resumed, a time broadcast
 * receiver refreshes the list, and onPause must unregister it because each onResume registers it
 * again.
 */
package com.qihoo.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.adapter.ReservationAdapter;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.listener.OnListItemCheckedChangeListener;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;

import java.util.List;

public class ReservationActivity extends CustomActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener,OnListItemCheckedChangeListener,CustomActivity.OnRightButtonCheckedListener{
	
	/**
	 * Declared here but not implemented by this activity, which listens through
	 * OnListItemCheckedChangeListener instead.
	 */
	interface OnHistoryCheckedChangeListener {
		void HistoryCheckedChange(boolean isChecked);
	}

	ReservationAdapter adapter = null;
	private ListView mListView = null;
	private TextView selectAll = null;
	private TextView mDeleteButton = null;
	private FrameLayout noHistoryResultCover = null;
	private LinearLayout mBottomPane;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_listview);
		
		String title = getResources().getString(R.string.history);
		setTitle(title);
		
		mListView = (ListView)findViewById(R.id.list);
		noHistoryResultCover = (FrameLayout)findViewById(R.id.history_list_no_result_cover);
		mBottomPane = (LinearLayout) findViewById(R.id.bottom_pane);
		mBottomPane.setVisibility(View.GONE);
		
		selectAll = (TextView)mBottomPane.findViewById(R.id.select_all);
		selectAll.setOnClickListener(this);
		mDeleteButton = (TextView)mBottomPane.findViewById(R.id.delete);
		mDeleteButton.setOnClickListener(this);
		
		adapter = new ReservationAdapter(this);
		adapter.setOnListItemCheckedChangeListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		// Sets the inherited checkedListener field to this activity, which implements
		// OnRightButtonCheckedListener.
		checkedListener = this;
		setSecondButtonDrawable(R.drawable.item_del, 
				getResources().getString(R.string.del));
		setSecondButtonMargins(0, 0, 10, 0);
	}
	
	/**
	 * With zero items the empty cover replaces the list and the edit button is disabled, so edit
	 * mode cannot be entered on an empty list; returns whether any items exist.
	 */
	private boolean setChildViewDisplay(int count) {
		if(count == 0) {
			setSecondButtonEnabled(false);
			noHistoryResultCover.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			return false;
		}else {
			noHistoryResultCover.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			setSecondButtonEnabled(true);
			return true;
		}
	}
	
	private void updateListView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Rebuilds rows when the clock ticks or the time or zone changes, so rows that depend on the
	 * current time stay correct.
	 */
	private  BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onResume(){
		super.onResume();
		adapter.onResume();
		// Leaving edit mode on resume resets the delete label, so a stale selection count is not
		// shown after returning.
		setChildViewDisplay(adapter.getCount());
		if(getSecondButtonIsChecked()) {
			setSecondButtonChecked(false);
			setDelCounts(0);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// Must stay paired with the unregister in onPause; registering twice or unregistering an
		// unregistered receiver would fail.
		registerReceiver(timeReceiver, filter);
	}
	@Override
	protected void onPause(){
		super.onPause();
		unregisterReceiver(timeReceiver);
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press while editing only leaves edit mode; held-key repeats are ignored,
		// and otherwise normal Back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0 && getSecondButtonIsChecked()) {
			setSecondButtonChecked(false);
			setDelCounts(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void ListItemCheckedChange(boolean isChecked) {
		ChangeSelectAllButtonText(adapter.isSelectedAll());
		List<LiveProgram> items = adapter.getAllSelectedItems();
		if(items != null && items.size() > 0) {
			mDeleteButton.setEnabled(true);
			setDelCounts(items.size());
		}else {
			mDeleteButton.setEnabled(false);
			setDelCounts(0);
		}
		
		
	}

	@Override
	public void onRefresh() {
			// Leaves edit mode and re-evaluates the empty state after the adapter's data may have
			// changed.
			setSecondButtonChecked(false);
		    setChildViewDisplay(adapter.getCount());
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			String title = getResources().getString(R.string.finish);
			buttonView.setText(title);
		}else {
			String title = getResources().getString(R.string.edit);
			buttonView.setText(title);
		}
		
	}


	@Override
	public void onFirstButtonChecked(boolean checked) {
		
	}


	@Override
	public void onSecondButtonChecked(boolean checked) {
		// Every switch into or out of edit mode clears the delete count; entering it also unchecks
		// all rows so no earlier selection carries over.
		adapter.setEditing(checked);
		setDelCounts(0);
		if (adapter.isEditing()) {
			adapter.setCheckStates(false);
			ChangeSelectAllButtonText(false);
			mBottomPane.setVisibility(View.VISIBLE);
		}else {
			mBottomPane.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap toggles the row's checked flag and recounts the selection instead of
		// opening the item.
		if (adapter.isEditing()) {
			LiveProgram program= (LiveProgram)(adapter.getItem(position));
			program.setChecked(!program.isChecked());
			List<LiveProgram> items = adapter.getAllSelectedItems();
			setDelCounts(items.size());
			adapter.notifyDataSetChanged();
		}else {
			LiveProgram program = (LiveProgram) adapter.getItem(position);
			// Entries with no program or a negative tvId cannot be mapped to a channel and are
			// ignored.
			if(program == null || program.tvId < 0) {
				return; 
			}else {
				// Opens the detail page only when TVManager finds the channel that owns this
				// program.
				LiveStationInfo object =  TVManager.getInstance(getApplicationContext()).getChannelByPrograms(program);
				if(null != object){
					Intent intent =new Intent(this,LiveDetailPageActivity.class);
					intent.putExtra("liveInfo", object);
					startActivity(intent);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		boolean _needCheckBox = false;
		if(v.getId() == R.id.delete) {
			// After deleting, edit mode ends and the empty cover is shown if nothing remains.
			adapter.removeSelectedItem();
			setSecondButtonChecked(false);
			setChildViewDisplay(adapter.getCount());
		} else if(v.getId() == R.id.select_all) {
			_needCheckBox = true;
			// Select-all toggles: if every row is already checked it unchecks all, otherwise it
			// checks all, then recounts.
			boolean isSelectAll = adapter.isSelectedAll();
			adapter.setCheckStates(!isSelectAll);
			ChangeSelectAllButtonText(adapter.isSelectedAll());
			List<LiveProgram> items = adapter.getAllSelectedItems();
			int count = items.size();
			setDelCounts(count);
		}
		// Only the select-all path changes check marks without a later refresh, so only it redraws
		// the list here.
		if(_needCheckBox) {
			updateListView();
		}
	}
	private void ChangeSelectAllButtonText(boolean isSelectAll) {
		if (isSelectAll) {
			String title = getResources().getString(R.string.select_cancel);
			selectAll.setText(title);
		}else {
			String title = getResources().getString(R.string.select_all);
			selectAll.setText(title);
		}
	}
	private void setDelCounts(int count) {
		// A count of 3 gives the suffix "(3)" in the delete label; zero or less gives no suffix
		// and disables the button.
		String allCnt = (count < 1)? "" : "(" + count +")";
		mDeleteButton.setText(getString(R.string.delete,allCnt));
		mDeleteButton.setEnabled(count > 0?true : false);
	}
	
	@Override
	public void onBackClick() {
		// Leaving edit mode before finishing lets the button listener reset the adapter's editing
		// state.
		if(getSecondButtonIsChecked()) {
			setSecondButtonChecked(false);
		}
		this.finish();
		return;
	}
	
	
	
}
