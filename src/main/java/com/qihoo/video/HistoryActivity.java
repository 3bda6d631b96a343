/*
 * Shows the user's watch history as a list grouped into one section per day, and lets the user
 * either reopen an entry or switch into an edit mode to select and delete entries. Entries come
 * from the shared HistoryManager and are rebuilt into HistoryAdapter sections by loadHistory,
 * which runs on resume and after each delete. The second title-bar button toggles the adapter's
 * editable flag and the bottom pane holding the select-all and delete controls. Checkbox changes
 * flow from the adapter back through ListItemCheckedChange, which keeps the select-all label and
 * the delete button's count and enabled state in step with the selection.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dynamic.DotCount;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.ZhuShouUtils;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class HistoryActivity extends CustomActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, HistoryAdapter.OnListItemCheckedChangeListener, CustomActivity.OnRightButtonCheckedListener {
	
	/**
	 * Package-private, and checked for null before use in loadHistory, updateListView and the
	 * posted reload in onResume.
	 */
	HistoryAdapter adapter = null;
	private ListView mListView = null;
	private TextView selectAll = null;
	private TextView mDeleteButton = null;
	
	private FrameLayout noHistoryResultCover = null;
	
	protected HistoryManager manager = null;
	/**
	 * Milliseconds in one minute, the unit used to turn a stored watch time into whole minutes.
	 */
	private final int minute = 1000 * 60;

	private String deleteString = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_historylist);

		mListView = (ListView) findViewById(R.id.historylist);
		
		deleteString = getResources().getString(R.string.delete);
		
		noHistoryResultCover = (FrameLayout)this.findViewById(R.id.nohistoryresultcover);
		
		String historyTitle = getResources().getString(R.string.history);
		
		setTitle(historyTitle);
		
		manager = CacheDataManager.getInstance().getHistoryManager();
		
		selectAll = (TextView) this.findViewById(R.id.selectall);
		
		selectAll.setOnClickListener(this);
		
		mDeleteButton = (TextView) findViewById(R.id.delete);
		mDeleteButton.setOnClickListener(this);
		
		LinearLayout bottomPane = (LinearLayout) findViewById(R.id.bottompane);
		// Hidden until edit mode is turned on by onSecondButtonChecked.
		bottomPane.setVisibility(View.GONE);
		
			
		adapter = new HistoryAdapter(this);
		
		adapter.setOnListItemCheckedChangeListener(this);
		
		
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(this);
		// Registers this activity for the title-bar button callbacks, onFirstButtonChecked and
		// onSecondButtonChecked.
		checkedListener = this;
		
		setSecondButtonDrawable(R.drawable.common_btddefaultcolor, getResources().getString(R.string.edit));
		
		setSecondButtonMargins(0, 0, 10, 0);
		
		// Records a page-view event with the action and page keys before sending it.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("actionType", "click");
		hashMap.put("page", "watchHistory");
		DotCount.sendCount(this, AppInfo.getAntiCheatString(hashMap));


	}


	/**
	 * Shows the empty-history cover and disables the edit button when total is zero, otherwise
	 * shows the list; the result tells loadHistory whether to build sections.
	 */
	private boolean setChildViewDisplay(int total) {
		if (total == 0) {
			setSecondButtonEnabled(false);
			noHistoryResultCover.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			return false;
		} else {
			noHistoryResultCover.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			setSecondButtonEnabled(true);
		}
		return true;
	}

	/**
	 * Fills the entry's detail line from its watch time in milliseconds: under 60000 gives the
	 * less-than-a-minute text, otherwise the whole minutes are put into the minutes string, e.g.
	 * 150000 ms gives 2, replacing every literal dollar sign.
	 */
	private void setHistoryDetail(WatchHistory watchHistory, History history) {
		long interval = watchHistory.getWatchTime();
		
		{
			if (interval < minute) {
				history.setDetail(getString(R.string.leftlessoneminute));
			} else {
				int time = (int) (interval / minute);
				String watchTime = getString(R.string.leftminutes);
				String upinfo = String.valueOf(time);
				watchTime = watchTime.replaceAll("\\$", upinfo);
				history.setDetail(watchTime);
			}
		}
	}

	/**
	 * Rebuilds all sections from the manager, starting a new section each time an entry falls on a
	 * different day from the previous section's date, so only consecutive same-day entries share a
	 * header.
	 */
	private void loadHistory() {
		if (!setChildViewDisplay(manager.getCount())) {
			return;
		}

		if (adapter == null) {
			return;
		}
		
		// Starts at zero, so the first entry normally opens a new section with a date header.
		long timestamp = 0;

				HistorySection section = new HistorySection();
					
				adapter.removeAllSection();
			
				for (int i = 0; i < manager.getCount(); i++) {
			
					WatchHistory info = manager.getWatchHistoryAt(i);
					if (!DateUtil.isSameDay(timestamp, info.getCreated())) {
						// addSection ignores a section whose header or list is null, so passing
						// the placeholder section here adds nothing.
						if (section != null) {
							adapter.addSection(section.getSection(), section
									.getHistories());
						}
			
						section = new HistorySection();
						History history = new History();
						// The header row is itself a History carrying only the formatted date as
						// its title.
						history.setTitle(DateUtil.formaterTime(info.getCreated()));
						section.setSection(history);
						history = new History();
						history.setWatchHistory(info);
						setHistoryDetail(info, history);
						section.getHistories().add(history);
						timestamp = info.getCreated();
			
					} else {
						History history = new History();
						history.setWatchHistory(info);
						setHistoryDetail(info, history);
						section.getHistories().add(history);
					}
			
				}
							
				// Adds the last section, which the loop leaves pending because sections are only
				// flushed when the day changes.
				adapter.addSection(section.getSection(), section.getHistories());			

		
		adapter.notifyDataSetChanged();
	}
	
	private void updateListView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the list's adapter for the lookup, which is the same object as the adapter field
		// set in onCreate.
		HistoryAdapter adapter = (HistoryAdapter) mListView.getAdapter();
		
		History historyEntry = (History) adapter.getItem(position);
		
		// getItem returns null past the last row.
		if(historyEntry != null){
			// In edit mode a tap toggles the entry's check and, when the tapped row's holder is
			// available, updates its checkbox directly so the change shows without a full refresh.
			if(this.adapter.isEditable() == true){
				
				historyEntry.setChecked(!historyEntry.isChecked());
				
				Object tag = view.getTag();
				if(tag != null && tag instanceof ViewHolderHistoryCell){
					ViewHolderHistoryCell cell = (ViewHolderHistoryCell)tag;
					cell.switchControl.setChecked(historyEntry.isChecked());
			
				}
				
			}else{
				WatchHistory info = historyEntry.getWatchHistory();
				
				if(info == null){
					return;
				}
				
				// Opens the detail page when the entry asks for it or has no stream value;
				// otherwise the stored stream is played directly.
				if(info.getGoingToType() == WatchHistory.GOINGTO_DETAILPAGE){
					goingToDetailPage(info);
				}else if(TextUtils.isEmpty(info.getXstm())){
					goingToDetailPage(info);
				}
				else{
					PlayerInfo playerInfo = new PlayerInfo();
					
					playerInfo.setFromPage(WatchHistory.GOINGTO_PLAYERVIEW);
					// The stored watch time is handed to the player as the playback position.
					playerInfo.setPlayTimeStamp(info.getWatchTime());
					playerInfo.setPlayUrlType(info.getXstmType());
					playerInfo.setXstmUrl(info.getXstm());
					playerInfo.setVideoId(info.getId());
					playerInfo.setCatlog((byte) info.getCatalog());
					playerInfo.setVideoTitle(info.getTitle());
					info.getXstmType();
					PlayerStarter.getInstance(this).startPlayer(playerInfo);

					
				}
				

				
			}
		}
	}
	
	protected void goingToDetailPage(WatchHistory info){
		// VideoDetailPageActivity is kept as the target for catalog values other than 1 to 4.
		Intent detailpageIntent = new Intent(this, VideoDetailPageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoid", info.getId());
		bundle.putString("title", info.getTitle());
		
		bundle.putByte("cat", (byte) info.getCatalog());
		
		// catalog: 1 movie, 2 and 4 series-style pages, 3 variety
		switch (info.getCatalog()) {

		case 1: {
			detailpageIntent.setClass(this, MovieDetailActivity.class);							
			break;
		}

		case 2:
		case 4: {						
			detailpageIntent.setClass(this, TVDetailActivity.class);								
			break;
		}

		case 3: {							
			detailpageIntent.setClass(this, VarietyDetailActivity.class);
			break;
		}

		default:
			break;

		}
		detailpageIntent.putExtras(bundle);
		// launchFrom is inherited from CustomActivity and passed on unchanged.
		detailpageIntent.putExtra("startfrom",launchFrom);
		detailpageIntent.putExtra("zhushouParams", ZhuShouUtils.getInstance().zsParams);
		startActivity(detailpageIntent);
	}


	@Override
	public void onClick(View v) {
		boolean adapterChange = false;
		// Delete removes every checked entry from the adapter, marks each as deleted, then hands
		// the array to the manager and reloads the list.
		if (v.getId() == R.id.delete) {
			History[] historys = adapter.getAllSelectedHistorys();
						
			// Sized to the selection; index only advances for non-null entries.
			WatchHistory[] detailInfos = new WatchHistory[historys.length];
			
			int index = 0;		
			for (History history : historys) {
				if (history != null) {					
					adapter.deleteHistory(history);
					detailInfos[index] = history.getWatchHistory();
					detailInfos[index].setStatus(WatchHistory.WATCHHISORY_STATUS_DELETED);
					adapterChange = true;
					index++;
				}
			}		
			
			if (adapterChange){
				deleteHistoryByWatchHistory(detailInfos);
				// Leaves edit mode once something has been deleted.
				setSecondButtonChecked(false);
			}
							
		}else if (v.getId() == R.id.selectall) {
			// Select all flips the current state: the label is set to the new state first, then
			// setCheckStates applies it to every entry and stores it as the adapter's selectedAll
			// flag.
			adapterChange = true;
			
			ChangeSelectAllButtonText(!adapter.isSelectedAll());
			
			adapter.setCheckStates(!adapter.isSelectedAll());	
			
			int historyCounts = adapter.getAllSelectedCounts();
			
			setDelCounts(historyCounts);
			
		}		
		if (adapterChange)
			updateListView();
	}

	
	private void ChangeSelectAllButtonText(boolean allChecked){
		if (allChecked){
			String title = getResources().getString(R.string.cancelselectall);
			selectAll.setText(title);
		}else{
			String title = getResources().getString(R.string.selectall);
			selectAll.setText(title);			
		}
	}


	
	/**
	 * The manager applies the deleted status set by onClick; loadHistory then redraws from what it
	 * reports.
	 */
	public void deleteHistoryByWatchHistory(WatchHistory[] watchHistories) {

		manager.deleteMake(watchHistories);
		loadHistory();
		
	}


	@Override
	public void onResume(){
		super.onResume();
		
		// Returning to the screen drops any edit mode left from before and resets the delete
		// count.
		if(getSecondButtonIsChecked()){
			setSecondButtonChecked(false);

			setDelCounts(0);
		}
		
		// Skips the reload only while the adapter is in edit mode with rows, so a selection in
		// progress is kept; the reload is posted to run after onResume returns.
		if(adapter == null || adapter.getCount() == 0 || !adapter.isEditable()){
	            new Handler().post(new Runnable() {
	                @Override
	                public void run() {
	        			if (adapter != null) {	
	        				adapter.removeAllSection();
	        				loadHistory();
	        			}
	                }
	            });

		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Labels the button with the edit or done text according to its checked state.
		if(isChecked){
			String buttonLabel = getResources().getString(R.string.editYes);	
			buttonView.setText(buttonLabel);
		}else{
			String buttonLabel = getResources().getString(R.string.editNo);		
			buttonView.setText(buttonLabel);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    // A first back press while editing only leaves edit mode; held-key repeats and presses
	    // outside edit mode go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    	if(getSecondButtonIsChecked()){
	    		setSecondButtonChecked(false);
	    		setDelCounts(0);
	    		return true;
	    	}
	    }
	    
	    return super.onKeyDown(keyCode, event);
	
	}

	/**
	 * Called by the adapter after any row checkbox changes; uses the adapter's recomputed
	 * selectedAll flag for the label.
	 */
	@Override
	public void ListItemCheckedChange(boolean checked) {
		ChangeSelectAllButtonText(adapter.isSelectedAll());
		
		History[] historys = adapter.getAllSelectedHistorys();
		
		
		// The delete button is usable only while at least one entry is checked.
		if (historys != null && historys.length > 0){
			mDeleteButton.setEnabled(true);
			mDeleteButton.setClickable(true);
			mDeleteButton.setPressed(true);

			
			setDelCounts(historys.length);			

		}else {
			mDeleteButton.setClickable(false);
			mDeleteButton.setPressed(false);
			mDeleteButton.setEnabled(false);
			
			setDelCounts(0);				
		}
	}
	
	/**
	 * Shows the plain delete text for zero, or appends the count, e.g. 3 selected gives the delete
	 * text followed by (3).
	 */
	private void setDelCounts(int historyCounts){
		if (historyCounts < 1){
			mDeleteButton.setText(deleteString);
		}else{
			mDeleteButton.setText(deleteString + "(" + historyCounts + ")");			
		}
	}


	@Override
	public void onFirstButtonChecked(boolean isChecked) {
		
	}


	/**
	 * Toggles the adapter's flag from its own state rather than from isChecked.
	 */
	@Override
	public void onSecondButtonChecked(boolean isChecked) {
		adapter.setEditable(!adapter.isEditable());

		setDelCounts(0);

		if(adapter.isEditable()){
			
			// Entering edit mode always starts with nothing checked.
			adapter.setCheckStates(false);
			ChangeSelectAllButtonText(false);		
					
			LinearLayout bottomPane = (LinearLayout) findViewById(R.id.bottompane);
			bottomPane.setVisibility(View.VISIBLE);
			
			
		}else{
			LinearLayout bottomPane = (LinearLayout) findViewById(R.id.bottompane);
			
			bottomPane.setVisibility(View.GONE);
			
			// Leaving edit mode disables delete so it cannot act on a stale selection.
			mDeleteButton.setEnabled(false);
		}
	}


	@Override
	public void onBackClick() {
		// Unchecks the edit button before closing the screen.
		if(getSecondButtonIsChecked()){
    		setSecondButtonChecked(false);
    	}
		
		finish();
	}
	
	
	
}
