/*
 * Shows in-progress downloads in a list with an empty-state view. Row counts and checked counts
 * come from CommonProvider rather than from the adapter. In edit mode a tap toggles the task's
 * checked flag. Otherwise it plays a playable task, ignores a merging one, or asks the adapter to
 * change the task's status. While resumed it observes CommonProvider and posts each DownloadInfo
 * notification to the main thread, where the adapter receives progress or status changes.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.adapter.DownloadingAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.util.Observable;
import java.util.Observer;

public class DownloadingWidget extends OffLineWidget implements AdapterView.OnItemClickListener, Observer,
		DownloadingAdapter.onSelectedChangedListener {
	
	private DownloadingAdapter adapter = null;
	private View emptyView = null;
	private TextView emptyTextView = null;
	/**
	 * Tab index passed to editListener and refreshDeleteTextView to identify this tab;
	 * DownloadedWidget uses 0.
	 */
	public static final int DOWNLOADING_POS = 1;

	public DownloadingWidget(Context context) {
		super(context);
		// Sets the inherited deleteString to the downloading-tab text.
		deleteString = context.getResources().getString(R.string.video_delete_downloading);
		adapter = new DownloadingAdapter(context);
		adapter.setListView(mListView);
		adapter.setSelectedListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Blocking focus for row children keeps focusable views inside a row from taking the row
		// click that onItemClick handles.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		emptyView = LayoutInflater.from(context).inflate(R.layout.ui_view,null);
		emptyTextView = (TextView)emptyView.findViewById(R.id.empty_tv);
		emptyTextView.setText(context.getResources().getString(R.string.video_download_no_downloading));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(emptyView);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT));
		mListView.setEmptyView(emptyView);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
	
	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean isEditButtonEnabled() {
		super.isEditButtonEnabled();
		if(adapter.getCount() > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Unlike DownloadedWidget, the superclass runs first, and the local flag and adapter follow.
	 */
	@Override
	public void setEditing(boolean editing) {
		super.setEditing(editing);
		this.editing = editing;
		adapter.setEditing(editing);
	}
	@Override
	public void onResumeView() {
		super.onResumeView();
		CommonProvider.getInstance().addObserver(this);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPauseView() {
		super.onPauseView();
		CommonProvider.getInstance().deleteObserver(this);
	}
	
	/**
	 * Decides from CommonProvider's task count. With tasks, the empty view hides and the edit
	 * button is enabled. With none, the adapter leaves edit mode, the empty view shows and the
	 * button is disabled.
	 */
	private void setEditTitleBarButtonEnabled() {
		int total = CommonProvider.getInstance().getCount();
		if(total > 0) {
			emptyView.setVisibility(View.INVISIBLE);
			if(editListener != null) {
				editListener.setEditTitleBarButtonEnabled(true, DOWNLOADING_POS);
			}
		} else {
			adapter.setEditing(false);
			emptyView.setVisibility(View.VISIBLE);
			if(editListener != null) {
				editListener.setEditTitleBarButtonEnabled(false,DOWNLOADING_POS);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// In edit mode a tap flips the task's checked flag, then refreshes counts and redraws;
		// positions beyond the adapter's count are skipped.
		if(editing) {
			if(adapter.getCount() > position) {
				DownloadInfo info = ((DownloadInfo) adapter.getItem(position));
				info.setChecked(!info.getChecked());
				refreshSelectedCount();
				adapter.notifyDataSetChanged();
			}
		} else {
			Object infoObj = adapter.getItem(position);
			if(infoObj == null)
				return;
			
			if(infoObj instanceof DownloadInfo) {
				DownloadInfo info = (DownloadInfo) infoObj;
				// A playable task is marked playing and opened in the player. A MERGING task is
				// left alone. Any other task goes to adapter.changeStatus.
				if (info.canPlay()) {
					info.setPlaying(true);
					PlayerStarter.getInstance(mContext).startPlayLocalVideo(info);
				} else if(info.getStatus() == DownloadStatus.STATUS_MERGING) {
					// merging tasks can't be played or paused
					return;
				} else {
					adapter.changeStatus(info);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Same toggle as the downloaded tab, using provider counts. If the checked count equals
		// the total count, everything is cleared; otherwise everything is checked.
		if(v.getId() == R.id.editor_selectAll) {
			int total = CommonProvider.getInstance().getDownloadingTaskCheckedCount();
			int count = CommonProvider.getInstance().getCount();
			boolean allSelected = total == count;
			refreshDeleteTextView(count, total, DOWNLOADING_POS);
			adapter.changeSelectedAllStatus(!allSelected);
		} else if(v.getId() == R.id.editor_Delete) {
			deleteCheckedTasks();
		}
		super.onClick(v);
	}
	
	@Override
	public void refreshSelectedCount() {
		int total = CommonProvider.getInstance().getDownloadingTaskCheckedCount();
		int count = CommonProvider.getInstance().getCount();
		refreshDeleteTextView(count, total, DOWNLOADING_POS);
		setEditTitleBarButtonEnabled();
	}
	
	/**
	 * The provider deletes the checked tasks first, so the redraw and recount that follow see the
	 * reduced list.
	 */
	private void deleteCheckedTasks() {
		CommonProvider.getInstance().deleteDownloadingTask();
		adapter.notifyDataSetChanged();
		refreshSelectedCount();
	}
	@Override
	public void checkedSdCard() {
		
	}

	@Override
	public void onChangeAdapter() {
		
	}

	/**
	 * All adapter and view work is posted to the main-thread handler, so it runs on the UI thread
	 * whichever thread calls update. Only TYPE_NORMAL tasks update the adapter: DOWNLOADING passes
	 * downloaded size, total size and speed, and other statuses go to onStatusChanged.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof DownloadInfo) {
			final DownloadInfo info = (DownloadInfo) data;
			MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					if (info.getDownloadType() == DownloadType.TYPE_NORMAL) {
						if (info.getStatus() == DownloadStatus.STATUS_DOWNLOADING) {
							adapter.onStatusUpdate(info, info.getDownloadedSize(), info.getTotalSize(),
									info.getSpeed());
						} else {
							adapter.onStatusChanged(info);
						}
						setEditTitleBarButtonEnabled();
					}
					adapter.notifyDataSetChanged();
					sdcardState.update();
				}
				
			});
			// This runs on the calling thread, outside the posted runnable, and only while
			// editing.
			if(isEditing()) {
				refreshSelectedCount();
			}
		}
	}
	
}
