/*
 * Shows locally stored videos in a grid and lets the user rescan, play, and multi-select videos
 * for deletion. On creation the views are bound first. A scanner from LocalVideoScannerFactory
 * then supplies the initial list through query() and reports later scans through the
 * ScannerListener callbacks, which switch the progress spinner, the empty-view text and whether
 * the edit toggle and refresh area can be used. Checking the edit box puts the adapter into
 * selection mode, and choices come back through onSelect, which keeps selectList and the button
 * labels in step. Deleting removes the chosen entries from data, saves the list through
 * LocalVideoManager and, unless the files are kept, deletes them on disk in a background task.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.adapter.LocalVideoAdapter;
import com.qihoo.video.database.LocalVideoManager;
import com.qihoo.video.localvideo.LocalVideoScanner;
import com.qihoo.video.localvideo.LocalVideoScannerFactory;
import com.qihoo.video.model.LocalVideoMode;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.ObjectPool;
import com.qihoo.video.widget.LocalVideoDeleteDialog;
import com.qihoo.video.widget.StorageStateBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频播放列表
 */
public class LocalVideoListActivity extends FrameActivity implements LocalVideoScanner.ScannerListener,
		View.OnClickListener, LocalVideoAdapter.RefreshCheckListener {
	private GridView mGridView;
	private LocalVideoAdapter mAdapter;

	private ImageView tvRefresh;

	private LinearLayout editLayout;
	private TextView tvAllSelect;
	private TextView tvDelete;

	private ProgressBar pbRefresh;

	private LocalVideoScanner videoScanner;

	/**
	 * Current video list: set from query() at start and from each finished scan, and edited in
	 * place by refresh and delete.
	 */
	private List<LocalVideoMode> data; 

	/**
	 * Entries picked in edit mode; replaced by the list handed to onSelect and read by both delete
	 * steps, including the background task.
	 */
	private List<LocalVideoMode> selectList = new ArrayList<LocalVideoMode>();

	private LocalVideoDeleteDialog mDialog;

	private CheckBox mEditCheckBox;

	private View emptyView;

	private TextView emptyTextView;

	private TextView emptyTextTipView;

	private LinearLayout bottomLayout;

	public StorageStateBar sdcardState;

	public RelativeLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; the title layout can
		// only be set after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.local_video_list_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.local_title_layout);
		initViews();
		initDatas();
	}

	private void initDatas() {
		videoScanner = LocalVideoScannerFactory.createVideoScanner(getBaseContext(), this, 10000);
		mAdapter = new LocalVideoAdapter(getBaseContext());
		mAdapter.setRefrshListener(this);
		// query() gives the list known before any scan runs; a null or empty result hides the edit
		// toggle below, so there is nothing to select.
		data = videoScanner.query();
		mGridView.setAdapter(mAdapter);
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
		findViewById(R.id.back).setOnClickListener(this);

		mEditCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAdapter.setEdit(isChecked);
				changeStatus(isChecked);
			}
		});
		if (data == null || data.isEmpty()) {
			mEditCheckBox.setVisibility(View.GONE);
			tvRefresh.requestLayout();
		}
	}

	/**
	 * Swaps the bottom bar for the edit bar and hides the refresh icon while editing. Only
	 * entering edit mode empties selectList; leaving it does not, so the delete task can still
	 * read the selection after the dialog unchecks the box.
	 */
	private void changeStatus(boolean edit) {
		if (edit) {
			editLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			tvRefresh.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.GONE);
			refreshView();
			selectList.clear();
		} else {
			editLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			tvRefresh.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tvRefresh = (ImageView) findViewById(R.id.refresh);
		mEditCheckBox = (CheckBox) findViewById(R.id.edit);

		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		tvAllSelect = (TextView) findViewById(R.id.all_select);
		tvDelete = (TextView) findViewById(R.id.delete);
		pbRefresh = (ProgressBar) findViewById(R.id.progress);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnClickListener(this);

		sdcardState = new StorageStateBar(this);
		bottomLayout.addView(sdcardState.getView());

		tvAllSelect.setOnClickListener(this);
		tvDelete.setOnClickListener(this);

		initEmptyView();
	}

	private void initEmptyView() {
		// Inflated without a parent and added to the grid's own parent, so setEmptyView can show
		// it in the grid's place whenever the adapter has no items.
		emptyView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
		emptyView.setVisibility(View.GONE);
		emptyTextView = (TextView) emptyView.findViewById(R.id.load_text);
		emptyTextView.setText(getString(R.string.no_local_video));
		emptyTextTipView = (TextView) emptyView.findViewById(R.id.local_load_text);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) mGridView.getParent()).addView(emptyView);
		mGridView.setEmptyView(emptyView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a showing dialog so its window does not outlive the activity.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	@Override
	public void onStartScan() {
		tvRefresh.setVisibility(View.INVISIBLE);
		pbRefresh.setVisibility(View.VISIBLE);
		emptyTextView.setText(getString(R.string.no_local_video_loading));
		emptyTextTipView.setVisibility(View.INVISIBLE);
		mEditCheckBox.setEnabled(false);
		refreshLayout.setEnabled(false);
	}

	@Override
	public void onFinishScan(List<LocalVideoMode> list) {
		data = list;
		mAdapter.notifyDataSetChanged();
		tvRefresh.setVisibility(View.VISIBLE);
		pbRefresh.setVisibility(View.INVISIBLE);
		emptyTextView.setText(getString(R.string.no_local_video));
		emptyTextTipView.setVisibility(View.VISIBLE);
		mEditCheckBox.setEnabled(true);
		refreshLayout.setEnabled(true);
		if (data == null || data.isEmpty()) {
			mEditCheckBox.setVisibility(View.GONE);
		} else {
			mEditCheckBox.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onFindFile(LocalVideoMode fileList) {
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() { // 保证在主线程
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh_layout) {
			// Refresh empties the list and redraws before scanning, so results arrive into an
			// empty grid.
			data.clear();
			mAdapter.notifyDataSetChanged();
			videoScanner.startScan();
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.all_select) {
			if (data != null) {
				// Acts as a toggle: with 3 of 3 selected the click selects none, while 1 of 3
				// selects all; an empty grid never takes the deselect branch.
				if (selectList.size() == mAdapter.getCount() && mAdapter.getCount() > 0) {
					mAdapter.selectAll(false);
				} else {
					mAdapter.selectAll(true);
				}
			}
		} else if (v.getId() == R.id.delete) {
			showDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, any key leaves edit mode and is not passed to the superclass, so Back
		// exits edit mode instead of closing the screen.
		if (mEditCheckBox.isChecked()) {
			mEditCheckBox.setChecked(false);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSelect(List<LocalVideoMode> list) {
		selectList = list;
		refreshView();
	}

	/**
	 * Sets the button labels from selectList. With 3 of 3 selected, delete reads delete(3) and
	 * select-all shows the none-select text. With nothing selected, delete is disabled, and
	 * select-all is disabled too when the grid is empty.
	 */
	private void refreshView() {
		if (selectList.isEmpty()) {
			tvDelete.setEnabled(false);
			tvDelete.setText(getString(R.string.delete));
			tvAllSelect.setText(getString(R.string.all_select));
			tvAllSelect.setEnabled(true);
			tvAllSelect.setText(getString(R.string.all_select));
			if (mAdapter.getCount() == 0) {
				tvAllSelect.setEnabled(false);
			}
		} else {
			tvDelete.setEnabled(true);
			tvAllSelect.setEnabled(true);
			tvAllSelect.setText(getString(R.string.all_select));
			tvDelete.setText(getString(R.string.delete) + "(" + selectList.size() + ")");

			if (selectList.size() == mAdapter.getCount()) {
				tvAllSelect.setText(getString(R.string.none_select));
			} else {
				tvAllSelect.setText(getString(R.string.all_select));
			}
		}
	}

	private void showDialog() {
		// The dialog is built once and reused; its listener is replaced on each call.
		if (mDialog == null) {
			mDialog = new LocalVideoDeleteDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setOnClickListener(new LocalVideoDeleteDialog.onClickListener() {

			@Override
			public void onSure(boolean isRawDelete) {
				// Deletion runs before the box is unchecked, and unchecking leaves edit mode
				// through changeStatus.
				deleteFileTask(isRawDelete);
				mDialog.dismiss();
				mEditCheckBox.setChecked(false);
			}

			@Override
			public void onCancel() {
				mDialog.dismiss();
			}
		});
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * Removes every selected entry from data, saves the shortened list and updates the edit
	 * toggle; only when isRetain is false are the files removed, by DeleteFileTask.
	 */
	private void deleteFileTask(boolean isRetain) {
		for (LocalVideoMode lv : selectList) {
			if (data != null && data.contains(lv)) {
				data.remove(lv);
			}
		}
		mAdapter.notifyDataSetChanged();
		LocalVideoManager.getInstance().saveData(data);
		if (data == null || data.isEmpty()) {
			mEditCheckBox.setVisibility(View.GONE);
		} else {
			mEditCheckBox.setVisibility(View.VISIBLE);
		}
		if (!isRetain) {
			DeleteFileTask task = new DeleteFileTask();
			task.execute();
		}
	}

	/**
	 * On a background thread, deletes the file at each selected entry's url if it exists; an
	 * exception ends the loop silently and leaves the remaining files.
	 */
	public class DeleteFileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				synchronized (selectList) {
					for (LocalVideoMode l : selectList) { // 删除文件
						File file = new File(l.url);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {

			}

			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(int position) {
		// Copies data, collects each url, and hands the paths and tapped position to
		// LocalPlayerActivity through ObjectPool; e.g. three videos and position 1 give a
		// three-path list and index 1.
		List<LocalVideoMode> dataList = new ArrayList<LocalVideoMode>(data);
		List<String> pathList = new ArrayList<String>(dataList.size());
		for (LocalVideoMode bean : dataList) {
			pathList.add(bean.url);
		}
		ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_PATHLIST", pathList);
		ObjectPool.put("com.qihoo.video.LocalPlayerActivity.KEY_INDEX", position);

		startActivity(new Intent(getApplicationContext(), LocalPlayerActivity.class));
	}
}
