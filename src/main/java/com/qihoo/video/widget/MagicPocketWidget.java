/*
 * Shows the magic pocket download list on an offline tab. It wires a MagicPocketAdapter to the
 * inherited list view and swaps in an inflated tip layout whenever the adapter has no rows. State
 * comes from MagicProvider's task list, the AppSettings start flag and the network and SD card
 * checks, and setMagicPockerState turns it into the start button's look and the visible tip
 * layout. The widget observes MagicProvider from onResumeView until onPauseView, and hears fetch
 * results from MagicPocketDownloadUtils until onDestory clears that listener. Clicks start or
 * close the feature, run edit-mode select-all and delete, or play finished files, which are then
 * dropped from the list on the next resume.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.video.adapter.MagicPocketAdapter;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.downloadutils.MagicPocketDownloadUtils;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.services.MagicPocketService;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.NetWorkState;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Suppresses the lint check on Toast.makeText calls whose show() comes on a later line, as with
 * the cached toast built in onClick.
 */
@SuppressLint("ShowToast")
public class MagicPocketWidget extends OffLineWidget implements View.OnClickListener, AdapterView.OnItemClickListener, Observer, MagicPocketAdapter.onSelectedListener {

	/** 点击开启魔法口袋 */
	private Button startMagicPocker = null;

	/** 适配器 */
	private MagicPocketAdapter adapter = null;

	/** 已下载播放过的信息 */
	private DownloadInfo playedInfo = null;

	/** 有视频提示线条布局和无视频提示线条布局 */
	private LinearLayout havaVideoLayout = null;
	private LinearLayout noVideoLayout = null;

	/** 弹出式toast提示 */
	private Toast toast = null;

	/** 无网络提示布局 */
	private LinearLayout layerNetUnalbe = null;

	public final static int MAGICPOCKER_POS = 2;// 主tab页中魔法口袋位置

	public MagicPocketWidget(Context context) {
		super(context);

		adapter = new MagicPocketAdapter(context);

		// The adapter keeps its own reference to the list view as well as being set as that view's
		// adapter.
		adapter.setListView(mListView);
		mListView.setAdapter(adapter);
		adapter.setSelectedListener(this);
		setShowOrHideClosedMagicPocker(View.GONE);

		// This inflated layout becomes the list's empty view, so the ListView itself switches
		// between the rows and these tips as the adapter count moves to and from zero.
		View view = LayoutInflater.from(context).inflate(R.layout.magicpocket_item, null);
		view.setVisibility(View.GONE);
		layerNetUnalbe = (LinearLayout) view.findViewById(R.id.layer_net_unavale);
		
		havaVideoLayout = (LinearLayout) view.findViewById(R.id.id_have_video_tips);
		noVideoLayout = (LinearLayout) view.findViewById(R.id.id_no_video);

		((ViewGroup) mListView.getParent()).addView(view);
		// The params are applied after addView so the tip view fills its parent rather than
		// wrapping its content.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		mListView.setEmptyView(view);

		startMagicPocker = (Button) view.findViewById(R.id.id_no_video_button);
		startMagicPocker.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		
		// Starts the download service if the feature is already on, then syncs the button and tips
		// with the stored tasks.
		todayPlayed();
		
		// Closing makes the same setBoolean call as startMagic with false instead of true, then
		// clears the stored tasks through setMagicPockerDatas.
		setClosedMagicPockerListener(new OnClosedMagicPockerListener() {
			
			@Override
			public void callBackClosed() {
				AppSettings appSettings = AppSettings.getInstance();
				appSettings.setBoolean(false, 4);
				setMagicPockerDatas();
				
			}
		});

		// The singleton holds this anonymous listener, and with it the widget, until onDestory
		// sets it back to null.
		MagicPocketDownloadUtils.getInstance_2().setSuccessListener(new MagicPocketDownloadUtils.DownloadMagicSuccessListener() {
			
			@Override
			public void onSucess() {
				// The closed-magic-pocket bar is shown after a successful fetch only when the
				// widget is not editing and the list has rows.
				if (layerNetUnalbe != null) {
					layerNetUnalbe.setVisibility(View.GONE);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					setEditTitleBarButtonEnabled(true);
					if(editing){
						setShowOrHideClosedMagicPocker(View.GONE);
					} else if (isEmpty()) {
						setShowOrHideClosedMagicPocker(View.GONE);
					}else{
						setShowOrHideClosedMagicPocker(View.VISIBLE);
					}
				}
				
			}
			
			@Override
			public void onFail(boolean isLimit) {
				if (layerNetUnalbe != null) {
					layerNetUnalbe.setVisibility(View.GONE);
				}
				// Trace: with isLimit true the no-video tip shows, the bar is first set VISIBLE
				// and stays VISIBLE; with isLimit false the have-video tip shows, the bar is set
				// GONE, then VISIBLE only if the list has rows.
				noVideoLayout.setVisibility(isLimit ? View.VISIBLE : View.GONE);
				havaVideoLayout.setVisibility(isLimit ? View.GONE : View.VISIBLE);
				if(linear_closed_magicPocker != null){
					boolean isHaveVideo = havaVideoLayout.getVisibility() == View.VISIBLE;
					linear_closed_magicPocker.setVisibility(isHaveVideo ? View.GONE : View.VISIBLE);
					if(!isHaveVideo){
						boolean isNoVideo = noVideoLayout.getVisibility() == View.VISIBLE;
						linear_closed_magicPocker.setVisibility(isNoVideo ? View.VISIBLE : View.GONE);
					}else {
						if (isEmpty()) {
							setShowOrHideClosedMagicPocker(View.GONE);
						} else {
							setShowOrHideClosedMagicPocker(View.VISIBLE);
						}
					}
					
				}
		
			}
			
		});
		
		
		
		// Initial bar state, since no fetch callback has fired yet.
		if (isEmpty()) {
			setShowOrHideClosedMagicPocker(View.GONE);
		} else {
			setShowOrHideClosedMagicPocker(View.VISIBLE);
		}
	}

	/**
	 * 通过标识来判断noVideoLayout,即魔法口袋布局是否正常显示
	 * 
	 * @return
	 */
	public boolean getNoVideoLayout() {
		// True only when the layout exists and is currently visible.
		if (noVideoLayout != null) {
			if (noVideoLayout.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 获取今天魔法口袋所下载和播放的视频信息,做展示之用
	 * 
	 */
	private void todayPlayed() {
	
		// The service is started before the state refresh so both read the same start flag.
		openMagicPocker();
		setMagicPockerState();

	}

	/**
	 * 当关闭魔法口袋时会触发此方法,删除魔法口袋下载
	 */
	public void setMagicPockerDatas() {
		// The Handler posts to the current thread's Looper, so the task removal and list refresh
		// run on a later pass, after the edit-mode teardown below has already run.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MagicProvider.getInstance().removeAll();
				adapter.notifyDataSetChanged();
				setMagicPockerState();
			}
		});
		
		if (editListener != null) {
			editListener.setEditTitleBarButton(false);
		}
		setEditing(false);
		
		setEditTitleBarButtonEnabled(false);
		setShowOrHideClosedMagicPocker(View.GONE);
	}

	/**
	 * 判断当前页面是否有数据展示
	 * 
	 * @return true表示没数据项展示，false表示有数据项展示
	 */
	public boolean isEmpty() {
		// A null adapter counts as not empty, so the callers' empty-only branches are skipped in
		// that case.
		if (adapter != null && adapter.getCount() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 主tab页关闭魔法口袋按钮的状态
	 * 
	 * @param flag
	 *            View的可见性值
	 */
	private void setShowOrHideClosedMagicPocker(int flag) {
		// Does nothing while the inherited bar view is null.
		if (linear_closed_magicPocker != null) {
			linear_closed_magicPocker.setVisibility(flag);
		}

	}

	/**
	 * 主tab页编辑按钮状态
	 * 
	 * @param flag 是否可用
	 */
	private void setEditTitleBarButtonEnabled(boolean flag) {
		if (editListener != null) {
			// Passes 2, the same value as MAGICPOCKER_POS and the page argument given to
			// refreshDeleteTextView in this class.
			editListener.setEditTitleBarButtonEnabled(flag, 2);
		}
	}

	/*
	 * 按钮的状态
	 */
	private void setMagicPockerState() {
		// The edit button is enabled only when MagicProvider holds at least one task. With the
		// feature on, the start button is disabled, and the have-video tip shows only when there
		// are no tasks and either the SD card cannot take downloads or the device is not on Wi-Fi:
		// zero tasks on mobile data shows it, zero tasks on Wi-Fi with a usable card hides it.
		if (startMagicPocker != null) {
			AppSettings appSettings = AppSettings.getInstance();
			boolean flag = appSettings.getStartMagicPocker();
			int count = MagicProvider.getInstance().getCount();
			setEditTitleBarButtonEnabled(count == 0 ? false : true);
			if (flag) {
				startMagicPocker.setEnabled(false);
				startMagicPocker.setText(R.string.home_dialog);

				if (count < 1 && (!SDCardManager.getInstance().isCanDownload() || !NetWorkState.isWifi(mContext))) {
					havaVideoLayout.setVisibility(View.VISIBLE);
				} else {
					havaVideoLayout.setVisibility(View.GONE);

				}
	
		
			} else {
				noVideoLayout.setVisibility(View.GONE);
				havaVideoLayout.setVisibility(View.VISIBLE);
				startMagicPocker.setEnabled(true);
				startMagicPocker.setText(R.string.openMagixPokcer);
			}
		}
	}

	private void setIs3GFlag(boolean is3G) {
	}

	@Override
	public void onDataChanged() {
	}

	/**
	 * 开启魔法口袋的下载功能
	 */
	private void openMagicPocker() {
		// The service is started only while the stored start flag is set, so calling this with the
		// feature off does nothing.
		if (AppSettings.getInstance().getStartMagicPocker()) {
			Intent intent = new Intent(mContext, MagicPocketService.class);
			mContext.startService(intent);
		}
	}

	/*
	 * 没符合条件的SD卡 改变存储SD是否修改存储空间
	 */
	private void showChangeSDCardAlert() {
		// OK selects the default SD card and continues with startMagic; Cancel only dismisses the
		// dialog.
		new AlertDialog.Builder(mContext).setMessage(R.string.change_sdcard_tip)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 此消息框点确定会选择默认SD卡作为存储卡
						SDCardManager.getInstance().setDefaultSDCard();
						startMagic();

					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 开启魔法口袋按钮弹出按钮
	 */
	private void startMagic() {
		AppSettings appSettings = AppSettings.getInstance();
		// Written before openMagicPocker and setMagicPockerState, which both read the start flag
		// from AppSettings.
		appSettings.setBoolean(true, 4);

		openMagicPocker();
		setMagicPockerState();

		boolean is3G = NetWorkState.is3G(mContext);
		if (is3G) {
			Toast.makeText(getContext(), R.string.dialog_speedup_small, Toast.LENGTH_SHORT).show();
		}
		// On Wi-Fi the no-network layer is shown until a fetch callback hides it again in onSucess
		// or onFail.
		if (NetWorkState.isWifi(getContext()) && AppSettings.getInstance().getStartMagicPocker() && layerNetUnalbe != null) {
			layerNetUnalbe.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// With a usable card the feature starts at once. If no card is selected but cards exist,
		// the user is asked to switch cards. Otherwise a single cached Toast is reused for the
		// no-space message.
		if (v.getId() == R.id.id_no_video_button) {
			if (SDCardManager.getInstance().isCanDownload()) {
				startMagic();
			} else {
				if (SDCardManager.getInstance().getSelectedSdCardInfo() == null && SDCardManager.getInstance().getCount() != 0) {
					showChangeSDCardAlert();
				} else {
					String noCanSaveSize = mContext.getResources().getString(R.string.nospace);
					if (toast == null) {
						toast = Toast.makeText(mContext, noCanSaveSize, Toast.LENGTH_SHORT);
					} else {
						toast.setText(noCanSaveSize);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					Log.e("wcbd", "magicPocketWidget toast show");
					toast.show();
				}
			}
			Log.i("offlinePush", "openMP");
		} else if (v.getId() == R.id.editor_selectAll) {
			// The all-selected test uses the counts from before the toggle: with 3 of 3 checked,
			// changeSelectedAllStatus(false) clears every check.
			int checkedNum = MagicProvider.getInstance().getDownloadingTaskCheckedCount();
			int totalNum = MagicProvider.getInstance().getCount();
			boolean isAllSelected = (checkedNum == totalNum);
			refreshDeleteTextView(totalNum, checkedNum, 2);

			adapter.changeSelectedAllStatus(!isAllSelected);

			setShowOrHideClosedMagicPocker(View.GONE);

		} else if (v.getId() == R.id.editor_Delete) {
			// After removing the checked tasks the widget leaves edit mode and resets the title
			// bar button.
			deleteCheckedTasks();
			setEditing(false);
			if (editListener != null) {
				editListener.setEditTitleBarButton(false);
			}
			setMagicPockerState();
			setShowOrHideClosedMagicPocker(View.GONE);

		} else if (v.getId() == R.id.closed_magicPocker_tv) {
			// Delegates to the listener registered in the constructor, which clears every task.
			if (closedListener != null) {
				closedListener.callBackClosed();
			}
			setIs3GFlag(false);
			Log.i("offlinePush", "closeMP");
		}

		// Runs for every click, after this class has handled any of its own ids.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
		if (adapter != null) {
			// In edit mode a tap toggles the row's check. Otherwise only finished rows with an
			// existing local file are played and remembered in playedInfo; a finished row whose
			// file is gone is removed at once.
			DownloadInfo downloadingInfo = (DownloadInfo) adapter.getItem(index);
			if (editing) {
				downloadingInfo.setChecked(!downloadingInfo.getChecked());
				refreshTextView();
				adapter.notifyDataSetChanged();
			} else {
				if (downloadingInfo.getStatus() == DownloadStatus.STATUS_FINISHED) {
					Log.i("offlinePush", "openMPVideo");
					String localFile = downloadingInfo.getLocalFile();
					if (localFile != null) {
						
						File file = new File(localFile);
						if (file.exists()) {
							PlayerStarter.getInstance(getContext()).startPlayLocalVideo(localFile);
							playedInfo = downloadingInfo;
						} else {
							Toast.makeText(mContext, R.string.ani_file_not_exits, Toast.LENGTH_SHORT).show();
							deletedMagic(downloadingInfo,true);
							setMagicPockerState();

						}
					}
				}
			}
		}
	}

	@Override
	public boolean isEditButtonEnabled() {
		// The superclass result is ignored, and the button is enabled exactly when the adapter has
		// rows.
		super.isEditButtonEnabled();
		if (adapter.getCount() > 0) {

			return true;
		}
		return false;
	}

	@Override
	public void onResumeView() {

		super.onResumeView();

		// playedInfo is cleared before the post, so one played video is removed only once even if
		// the widget resumes again before the Runnable runs.
		if (playedInfo != null) {
			final DownloadInfo info = playedInfo;
			playedInfo = null;
			final Handler mHandler = new Handler();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					deletedMagic(info, true);
					if (isEmpty()) {
						setShowOrHideClosedMagicPocker(View.GONE);
						setEditTitleBarButtonEnabled(false);
						havaVideoLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			// With no played video pending, the service is restarted when MagicProvider reports
			// that more downloads are needed.
			boolean flag = MagicProvider.getInstance().needRequestDownloadMagic();
			if (flag) {
				setIs3GFlag(false);
				todayPlayed();
			}
		}
		// Paired with deleteObserver in onPauseView, so progress updates arrive only while the
		// view is resumed.
		MagicProvider.getInstance().addObserver(this);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// An empty list always shows the have-video tip; with a network it also disables the edit
		// button and hides the bar.
		if (NetWorkState.isNetworkAvailable(mContext)) {
			if (isEmpty()) {
				havaVideoLayout.setVisibility(View.VISIBLE);
				setEditTitleBarButtonEnabled(false);
				setShowOrHideClosedMagicPocker(View.GONE);
			}
		} else {
			if (isEmpty()) {
				havaVideoLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onPauseView() {
		super.onPauseView();
		MagicProvider.getInstance().deleteObserver(this);
	}

	@Override
	public void setEditing(boolean editing) {
		super.setEditing(editing);
		// Also updates the inherited editing field that onItemClick and the fetch callbacks read.
		this.editing = editing;
		adapter.setEditing(editing);
	}

	@Override
	public void getSelectedCount() {

		// Adapter callback: refreshes the delete counter and starts the service if MagicProvider
		// needs more downloads.
		int checkedNum = MagicProvider.getInstance().getDownloadingTaskCheckedCount();
		int totalNum = MagicProvider.getInstance().getCount();
		refreshDeleteTextView(totalNum, checkedNum, 2);

		boolean flag = MagicProvider.getInstance().needRequestDownloadMagic();
		if (flag) {
			openMagicPocker();

		}

	}
	/**
	 * 删除已经加载好的列表视频
	 * @param downInfo
	 */
	private synchronized void deletedMagic(DownloadInfo downInfo,boolean isPlayed) {

		// The task leaves the visible list and is handed to the played manager, after which a
		// refill is requested if needed.
		MagicProvider magicProvider = MagicProvider.getInstance();
		// 在魔法口袋列表中删除
		magicProvider.remove(downInfo);
		magicProvider.getDownloadMagicPlayedManager().addTask(downInfo);

		boolean flag = MagicProvider.getInstance().needRequestDownloadMagic();
		if (flag) {
			openMagicPocker();

		}

		adapter.notifyDataSetChanged();

	}

	public void deleteCheckedTasks() {
		// Refreshes the counter through getSelectedCount once the checked tasks are gone.
		MagicProvider.getInstance().deleteDownloadingTask();
		adapter.notifyDataSetChanged();
		getSelectedCount();

	}

	@Override
	public void onChangeAdapter() {
	}

	@Override
	public void refreshCheched() {
		refreshTextView();

	}

	private void refreshTextView() {
		int checkedNum = MagicProvider.getInstance().getDownloadingTaskCheckedCount();
		int totalNum = MagicProvider.getInstance().getCount();
		refreshDeleteTextView(totalNum, checkedNum, 2);
	}

	@Override
	public void update(Observable observable, Object object) {
		// Only DownloadInfo payloads refresh the list. Magic tasks that are downloading report
		// progress, other statuses except errors report a status change, and errors get just the
		// general refresh. The button state is synced for every notification.
		if (object instanceof DownloadInfo) {
			DownloadInfo downInfo = (DownloadInfo) object;
			if (downInfo.getDownloadType() == DownloadType.TYPE_MAGIC) {
				if (downInfo.getStatus() == DownloadStatus.STATUS_DOWNLOADING) {
					adapter.onStatusUpdate(downInfo, downInfo.getDownloadedSize(), downInfo.getTotalSize(), downInfo.getSpeed());
				}else if(downInfo.getStatus() != DownloadStatus.STATUS_ERROR){
					adapter.onStatusChanged(downInfo);
				}
			}
			adapter.notifyDataSetChanged();
			this.sdcardState.update();
		}
		setMagicPockerState();

	}

	public void onDestory() {
		// Drops the singleton's reference to this widget's listener.
		MagicPocketDownloadUtils.getInstance_2().setSuccessListener(null);
	}

}
