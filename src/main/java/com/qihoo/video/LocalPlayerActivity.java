/*
 * Plays local video files and lets the user switch among files grouped with the chosen one. The
 * launcher puts a path list and a start index into ObjectPool; requestData reads them, narrows the
 * list with VideoNameFilter, passes the episode numbers to LocalPlayerView, and then loads the
 * saved position on a background task before playback starts. The position is saved on pause and
 * deleted when a file finishes, and completion either moves on to the next file or closes after
 * the last one. Background tasks and UI callbacks share mVideoList and mCurrentIndex.
 */
package com.qihoo.video;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.qihoo.qplayer.LocalVideoSource;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.video.database.LocalVideoHistoryTable;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.model.LocalVideoHistoryBean;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.player.LocalPlayerView;
import com.qihoo.video.utils.ObjectPool;
import com.qihoo.video.utils.VideoNameFilter;
import com.qihoo.video.utils.VideoNameFilter.NameBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPlayerActivity extends QihooPlayerActivity implements
		LocalPlayerView.LocalPlayerListener {

	/**
	 * Keys under which the launcher leaves the path list and the start index in ObjectPool.
	 */
	public static final String KEY_PATHLIST = "com.qihoo.video.LocalPlayerActivity.KEY_PATHLIST";
	public static final String KEY_INDEX = "com.qihoo.video.LocalPlayerActivity.KEY_INDEX";

	private LocalPlayerView mPlayerView;
	/**
	 * Starts empty, so the size checks in playWithHistory still hold when initData gives up before
	 * filtering.
	 */
	private List<VideoNameFilter.NameBean> mVideoList = new ArrayList<VideoNameFilter.NameBean>();
	/**
	 * Index into the filtered mVideoList, not into the path list from ObjectPool.
	 */
	private int mCurrentIndex = 0;

	@Override
	protected void requestData() {
		if (!checkSoLib()) {
			return;
		}
		playInfo = new PlayerInfo();
		playInfo.setIsLocalFile(true);
		initData();

		// If initData finished the activity before filtering, the list is empty, so the view gets
		// an empty array and playWithHistory plays nothing.
		int[] indexArray = new int[mVideoList.size()];
		for (int i = 0; i < indexArray.length; i++) {
			indexArray[i] = mVideoList.get(i).number;
		}

		mPlayerView.setPlayerData(indexArray);
		mPlayerView.setPlayIndex(mCurrentIndex);

		playWithHistory();
	}

	private void initData() {
		try {
			@SuppressWarnings("unchecked")
			List<String> pathList = (List<String>) ObjectPool.get(KEY_PATHLIST);
			// A missing entry fails while unboxing; the exception is caught below, which shows a
			// toast and closes.
			int index = (Integer) ObjectPool.get(KEY_INDEX);
			Log.i("jy", index + "");
			Log.i("jy", pathList.toString());

			String currentPath = pathList.get(index);
			if (!new File(currentPath).exists()) {// 1.视频文件是否存在
				Toast.makeText(getApplicationContext(), "视频文件不存在",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			VideoNameFilter filter = new VideoNameFilter();
			mVideoList = filter.filter(currentPath, pathList);
			// Gives -1 when no entry matches the current path, which the block below handles.
			mCurrentIndex = mVideoList.indexOf(new VideoNameFilter.NameBean(
					currentPath));

			// 过滤结果为空或找不到当前视频时，只播放当前视频
			if (mVideoList.size() == 0 || mCurrentIndex == -1) {
				mVideoList.clear();
				NameBean bean = new NameBean();
				bean.path = currentPath;
				bean.name = VideoNameFilter.getNameFromPath(currentPath);
				bean.number = 0;
				mVideoList.add(bean);
				mCurrentIndex = 0;
			}

			Log.i("jy", mVideoList.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	private void playWithHistory() {
		new ParallelAsyncTask<Void, Void, Long>() {

			@Override
			protected Long doInBackground(Void... params) {
				// Runs off the main thread; 0 means no saved position, so playback starts from the
				// beginning.
				if (mVideoList.size() > 0) {
					NameBean bean = mVideoList.get(mCurrentIndex);
					LocalVideoHistoryBean history = LocalVideoHistoryTable
							.get(bean.path);
					return history == null ? 0L : history.time;
				}
				return 0L;
			}

			protected void onPostExecute(Long time) {
				if (mVideoList.size() > 0) {
					play(mCurrentIndex, time);
				}
			};
		}.execute();
	}

	/**
	 * The index is passed in because onCompletion increments mCurrentIndex right after calling
	 * this.
	 */
	private void removeHistory(final int index) {
		new ParallelAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				NameBean bean = mVideoList.get(index);
				LocalVideoHistoryTable.delete(bean.path);
				return null;
			}
		}.execute();
	}

	private void addHistory() {
		new ParallelAsyncTask<Void, Void, Void>() {

			int position = 0;
			int duration = 0;

			protected void onPreExecute() {
				// Position and duration are read in onPreExecute, before the work moves off the
				// main thread.
				position = mVideoView.getCurrentPosition();
				duration = mVideoView.getDuration();
			};

			@Override
			protected Void doInBackground(Void... params) {
				/**
				 * 播放器没初始化完就进入后台，或者播放异常时，可能获取不到position和duration，
				 * 此种情况下不记录历史
				 */
				if (position > duration || duration - position <= 1.5) {
					return null;
				}

				// Uses mCurrentIndex as it stands when the background work runs.
				NameBean bean = mVideoList.get(mCurrentIndex);
				LocalVideoHistoryBean history = new LocalVideoHistoryBean();
				history.path = bean.path;
				history.time = position;
				history.accessTime = System.currentTimeMillis();

				LocalVideoHistoryTable.insertOrUpdate(history);
				LocalVideoHistoryTable.trim();

				return null;
			}
		}.execute();
	}

	private void play(int index, long timestamp) {
		NameBean bean = mVideoList.get(index);
		mPlayerView.setTitle(bean.name);
		// The resume time goes into playInfo before the new data source is set.
		playInfo.setPlayTimeStamp(timestamp);
		mVideoView.setDataSource(new LocalVideoSource(LocalVideoSource
				.getVideoList(bean.path)));
	}

	@Override
	protected void createControllView() {
		mPlayerView = new LocalPlayerView(this);
		// The same view serves as the generic control view and as this activity's listener.
		mPlayerControlView = mPlayerView;
		mPlayerView.setPlayViewListener(this);
		mViewContorller.addContorollerView(mPlayerView);

		LayoutParams fParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		fParams.gravity = Gravity.CENTER;
		mPlayerLayout.addView(mPlayerView, fParams);
		mPlayerView.setListener(this);
	}

	@Override
	public void onCompletion(QMediaPlayer mp) {
		// A finished file loses its saved position, so it opens from the start next time.
		removeHistory(mCurrentIndex);
		// With 3 files, index 2 >= 2, so the last file marks completion and closes; earlier files
		// move on from 0.
		if (mCurrentIndex >= mVideoList.size() - 1) {
			mIsComplete = true;
			finish();
		} else {
			mCurrentIndex++;
			play(mCurrentIndex, 0);
			mPlayerView.setPlayIndex(mCurrentIndex);
		}
	}

	@Override
	protected void onPause() {
		addHistory();
		super.onPause();
	}

	@Override
	public void onEpisodeChanged(int index) {
		// A picked episode always starts at 0 and ignores any saved position.
		mCurrentIndex = index;
		play(mCurrentIndex, 0);
	}
}
