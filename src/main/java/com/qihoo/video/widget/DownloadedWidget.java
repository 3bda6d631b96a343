/*
 * Shows finished downloads as one list row per video group, and shows an empty-state view in place
 * of the list when there are no rows. In edit mode a tap toggles the row's check mark. Otherwise a
 * group with at most one item plays its local file directly, and a larger group opens a series
 * screen. onResumeView registers with CommonProvider and OfflineVideoReloadManager, and
 * onPauseView removes both, so notifications reach update only between those two calls. Deleting
 * removes checked downloaded tasks and checked external videos, then refreshes the list and counts
 * in a completion callback.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.DownloadedSerieActivity;
import com.qihoo.video.FrameActivity;
import com.qihoo.video.MiniOffLineActivity;
import com.qihoo.video.R;
import com.qihoo.video.adapter.DownloadedAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.manager.ExternalVideoManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.manager.OfflineVideoReloadManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppInfo;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DownloadedWidget extends OffLineWidget implements AdapterView.OnItemClickListener,
		DownloadedAdapter.onSelectedChangedListener, Observer {
	private View emptyView = null;
	private TextView emptyTextView = null;
	private DownloadedAdapter adapter = null;
	/**
	 * Tab index passed to editListener and refreshDeleteTextView to identify this tab;
	 * DownloadingWidget uses 1.
	 */
	public static final int DOWNLOADED_POS = 0;
	
	public DownloadedWidget(Context context) {
		super(context);
		adapter = new DownloadedAdapter(context);
		// Giving the adapter the list view and this widget as selection listener lets selection
		// changes inside the adapter be reported back here.
		adapter.setListView(mListView);
		adapter.setSelectedListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this); 
		
		// Inflated without a parent and hidden at first; updateEditTitleBarButtonEnabled decides
		// later whether it shows.
		emptyView = LayoutInflater.from(context).inflate(R.layout.ui_view, null);
		emptyView.setVisibility(View.GONE);
		emptyTextView = (TextView)emptyView.findViewById(R.id.empty_tv);
		emptyTextView.setText(context.getResources().getString(R.string.video_download_no_download));
		// The view fills its parent and is added to the list's own parent, so setEmptyView can
		// swap it in beside the list once the adapter has no rows.
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT));
		((ViewGroup) mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);
	}
	
	/**
	 * Keeps the empty view and the edit button in step with the adapter's row count. With rows,
	 * the empty view is INVISIBLE and the button is enabled. With none, the view shows, the button
	 * is disabled and edit mode is turned off. Does nothing while adapter is still null.
	 */
	protected void updateEditTitleBarButtonEnabled() {
		if(adapter == null) {
			return;
		}
		if(adapter.getCount() > 0 ){
			emptyView.setVisibility(View.INVISIBLE);
			if(editListener != null) {
				editListener.setEditTitleBarButtonEnabled(true, DOWNLOADED_POS);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			if(editListener != null) {
				editListener.setEditTitleBarButtonEnabled(false, DOWNLOADED_POS);
			}
			// Turning editing off when the last row goes means an empty list never stays in edit
			// mode.
			setEditing(false);
		}
	}
	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
		Log.d(getClass().toString(), "onDataChanged");
	}
	public void setExternalVideoList(List<DownloadGroup> list){
		adapter.setExternalVideoList(list);
	}

	@Override
	public void onClick(View v) {
		
		// Select-all toggles. If the checked count equals the row count, every row is cleared;
		// otherwise every row is checked. For example, 3 of 5 checked gives allSelected false, so
		// all become checked. With 0 rows, 0 == 0 counts as all selected.
		if(v.getId() == R.id.editor_selectAll) {
			int total = adapter.getCheckedCount();
			int count = adapter.getCount();
			boolean allSelected = total == count;
			refreshDeleteTextView(count, total, DOWNLOADED_POS);
			adapter.changeSelectedAllStatus(!allSelected);
		} else if(v.getId() == R.id.editor_Delete) {
			deleteCheckedTasks();
		}
		// The superclass handler runs after either button, and also for any other view id.
		super.onClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(adapter != null) {
			// In edit mode the tap flips the row's check box and copies its new state onto the
			// DownloadGroup. The position check skips groups beyond the adapter's count.
			if(editing) {
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.downloaded_select_imageview);
				checkBox.setChecked(!checkBox.isChecked());
				if(adapter.getCount() > position) {
					((DownloadGroup)adapter.getItem(position)).setChecked(checkBox.isChecked());
					refreshSelectedCount();
				}
			} else {

				DownloadGroup info = ((DownloadGroup) adapter.getItem(position));
				if (info != null) {
					Log.e(getClass().toString(), "((DownloadInfo) adapter.getItem(position)).getSerieTotal()  = "
							+ ((DownloadGroup) adapter.getItem(position))
									.getCount());
					// A single-item group still flagged new that has a poster is marked seen
					// before playback: isNew is cleared, its first entry is marked played, and the
					// group is saved.
					if (info.getCount() <= 1 && info.isNew
							&& info.posterImage != null) {
						info.isNew = false;
						info.getDownloadGroupInfos().get(0).played = true;
						info.saveGroup();
					}
					// Groups with count 0 or 1 play directly; anything larger opens the series
					// screen.
					if (info.getCount() <= 1) {
						startVideoPlayUtil(info.getFirstDownloadInfo());
					} else {
						startSeriesActivity(info);
					}
				}
			}
		}
	}
	private long getWatchHistory(DownloadKey key) {

		if (key.catelog == 3) {
			return 0;
		}
		WatchHistory history = HistoryManager.getInstance().getPalyIndexBy(
				key.id, key.catelog, key.episode);
		if (history == null) {
			return 0;
		}
		return history.getWatchTime();
		
	}
	/**
	 * Plays a downloaded item from disk and requires a non-null info and download key. When the
	 * host FrameActivity reports getLaunchFrom() == 1, a toast is shown, with different text if
	 * AppInfo.getAppCloneInfo() is non-empty. The checks below still run. An empty path or a
	 * missing file shows an error toast and returns.
	 */
	private void startVideoPlayUtil(DownloadInfo info) {
		if(info == null || info.getDownloadKey() == null)
			return;
		if(getContext() instanceof FrameActivity){
			FrameActivity activity = (FrameActivity)getContext();
			if(activity != null && activity.getLaunchFrom() == 1){
				if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
					showToast(activity,R.string.miniq_toast_fail_dual_apk);
				}else{
					showToast(activity,R.string.miniq_toast_fail_play);
				}
			}
		}
		if(TextUtils.isEmpty(info.getLocalFile())) {
			Log.e("offline", "info title: " + info.getSubTitle() + ", localPath: " + info.getLocalFile());
			showToast(mContext, R.string.download_video_error_url_not_exists);
			return;
		}
		File file = new File(info.getLocalFile());
		if(file == null || !file.exists()) {
			showToast(mContext, R.string.download_video_error_url_not_exists);
			return;
		}
		// Items whose key has a non-empty id start through the DownloadInfo overload; others start
		// by absolute file path.
		if(info.getDownloadKey() != null && !TextUtils.isEmpty(info.getDownloadKey().id))
			PlayerStarter.getInstance(mContext).startPlayLocalVideo(info);
		else
			PlayerStarter.getInstance(mContext).startPlayLocalVideo(file.getAbsolutePath());

	}
	
	/**
	 * A single Toast is reused, so a new message replaces the text of the current one instead of
	 * queuing another.
	 */
	private Toast mToast;

	/**
	 * Resource ids of 0 or below are ignored. Only the first call's context is used to build the
	 * toast; later calls just change its text.
	 */
	private void showToast(Context ctx, int strId) {
		if (strId <= 0) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(ctx, strId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(strId);
		}
		mToast.show();
	}
	
	/**
	 * Passes the group's video id, catalog and title to DownloadedSerieActivity, plus startfrom=1
	 * when hosted in MiniOffLineActivity. The cast needs mContext to be an Activity; request code
	 * is 0.
	 */
	private void startSeriesActivity(DownloadGroup group) {
		Intent intent = new Intent(mContext, DownloadedSerieActivity.class);
		intent.putExtra("id", group.videoId);
		intent.putExtra("catalog", group.catlog);
		intent.putExtra("title", group.getTitle());
		if(mContext instanceof MiniOffLineActivity) {
			intent.putExtra("startfrom", 1);
		}
		((Activity)mContext).startActivityForResult(intent, 0);
	}

	/**
	 * The superclass result is discarded; the button is enabled exactly when the adapter has at
	 * least one row.
	 */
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
	 * The local flag and the adapter switch modes before the superclass call, so the adapter is
	 * already in the new mode when super.setEditing runs.
	 */
	@Override
	public void setEditing(boolean editing) {
		this.editing = editing;
		adapter.setEditing(editing);
		super.setEditing(editing);
	}
	
	
	/**
	 * Observers added here are removed in onPauseView. The state re-sync and redraw below catch up
	 * on changes made while paused.
	 */
	@Override
	public void onResumeView() {
		super.onResumeView();
		CommonProvider.getInstance().addObserver(this);
		OfflineVideoReloadManager.getInstance().addObserver(this);
		updateEditTitleBarButtonEnabled();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPauseView() {
		super.onPauseView();
		CommonProvider.getInstance().deleteObserver(this);
		OfflineVideoReloadManager.getInstance().deleteObserver(this);
	}
	/**
	 * Counts come from the adapter. The delete label is updated for this tab, then the empty view
	 * and edit button are re-synced.
	 */
	@Override
	public void refreshSelectedCount() {
		int total = adapter.getCheckedCount();
		int count = adapter.getCount();
		refreshDeleteTextView(count, total, DOWNLOADED_POS);
		updateEditTitleBarButtonEnabled();
	}
	/**
	 * Downloaded tasks are deleted through the provider's group manager. External videos picked by
	 * adapter.deleteExternalVideo go to ExternalVideoManager, whose callback refreshes the list
	 * and counts after that delete.
	 */
	public void deleteCheckedTasks() {
		
		CommonProvider.getInstance().getDownloadedGroupManager().deleteDownloadedTask();
		ExternalVideoManager.getInstance().delete(adapter.deleteExternalVideo(), new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				refreshSelectedCount();
			}
		});
	}
	@Override
	public void checkedSdCard() {
		
	}

	@Override
	public void onChangeAdapter() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			Log.d(getClass().toString(), "onChangeAdapter");
			updateEditTitleBarButtonEnabled();
		}
	}

	/**
	 * A DownloadInfo payload re-checks the edit button only for a normal download that reached
	 * FINISHED. Notifications from OfflineVideoReloadManager without such a payload always
	 * re-check it. Both paths refresh the SD-card state and the list; other notifications are
	 * ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof DownloadInfo) {
			DownloadInfo info = (DownloadInfo) data;
			if (info.getStatus() == DownloadStatus.STATUS_FINISHED && info.getDownloadType() == DownloadType.TYPE_NORMAL) {
				updateEditTitleBarButtonEnabled();
			}
			sdcardState.update();
			adapter.notifyDataSetChanged();
		}else if(observable instanceof OfflineVideoReloadManager){
			updateEditTitleBarButtonEnabled();
			sdcardState.update();
			adapter.notifyDataSetChanged();
		}
	}

}
