/*
 * Shows the download queue held by the CommonProvider singleton as list rows, and turns a tap on a
 * row's button into a start or stop request. getView builds or reuses a row holder and fills in
 * title, size, progress, speed and cover from a DownloadInfo. onUpdateDownloadStatus and
 * setItemDownloading then restyle the row for its status. onStatusChanged and onStatusUpdate post
 * their work to the main-thread handler and patch only the visible row found by
 * getDownloadItemViewHolder, instead of rebinding the whole list. Edit mode lives on the adapter
 * and checked flags live on each DownloadInfo; setEditing and changeSelectedAllStatus change them
 * and redraw.
 */
package com.qihoo.video.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.playertool.NetWorkChecker;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.FormatData;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import net.tsz.afinal.FinalBitmap;

public class DownloadingAdapter extends ListViewAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Copied into every bound row's holder by getView; changed only through setEditing, which
	 * redraws the list.
	 */
	private boolean editing = false;

	/**
	 * Source of all rows: getCount, getItem and index lookups all go through it, so a list
	 * position is always a provider index.
	 */
	private CommonProvider provider = null;

	public void setSelectedListener(onSelectedChangedListener aListener) {
		selectedListener = aListener;
	}

	/**
	 * May be null; told to refresh its count after checked flags change.
	 */
	private onSelectedChangedListener selectedListener = null;

	/**
	 * Per-row view cache stored as the row's tag. status keeps the last status drawn, so
	 * updateView can tell a paused row apart without the DownloadInfo.
	 */
	public static class DownloadItemViewHolder {
		/** 电视剧的标题 **/
		TextView videoName;
		/** 已下载大小 / 总大小 **/
		TextView videoSize;
		/** 电视剧或动漫下载的总数 **/
		TextView videoDownloadTotal;
		/** 下载的电视剧或动漫的海报图片 **/
		ImageView posterImageView;
		/** 下载按钮（开始 / 暂停） **/
		ImageView downloadButton;

		ImageView downloadNewFlag = null;

		/** 下载的编辑checkbox **/
		CheckBox downloadCheckBox;
		/** 海报下方的文本(就绪 等待 缓存 错误) **/
		TextView downloadStatusTextView;
		/** 可以播放文件的下载状态图标 **/
		ImageView downloadCanPlayImageView;
		/** 已经下载画面显示 **/
		boolean isDownloaded;
		/** 进度条 **/
		ProgressBar videoProgressbar;

		ImageView downloadVideoPosterImageView_two;
		/** 下载速度 **/
		TextView speedtext;

		FrameLayout frame_folder_new = null;

		/** 下载状态 **/
		DownloadStatus status;

		/**
		 * The checkbox shows only while editing. The download button is hidden while editing and
		 * shown otherwise, unless isDownloaded is set, in which case its visibility is left alone;
		 * getView always clears isDownloaded, so here the button always toggles.
		 */
		public void setEditing(boolean isEditing) {
			int checkboxVisibility = isEditing ? View.VISIBLE : View.GONE;
			downloadCheckBox.setVisibility(checkboxVisibility);
			if (!isDownloaded) {
				int downloadButtonVisibility = isEditing ? View.GONE
						: View.VISIBLE;
				downloadButton.setVisibility(downloadButtonVisibility);
			}
		}
	}

	public DownloadingAdapter(Context context) {
		super(context);

		provider = CommonProvider.getInstance();
	}

	@Override
	public int getCount() {

		return provider.getCount();
	}

	@Override
	public Object getItem(int position) {
		return provider.getAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadItemViewHolder dHolder = null;
		// When info is null, a recycled row keeps its old content; only the speed text and
		// progress bar are made visible.
		DownloadInfo info = (DownloadInfo) getItem(position);
		FinalBitmap finalBitmap = null;
		// The views are looked up once, when the row is inflated; later binds reuse them through
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_download_list, null);

			dHolder = new DownloadItemViewHolder();
			/** 电视剧的标题 **/
			dHolder.videoName = (TextView) convertView
					.findViewById(R.id.downloaded_poster_textview);
			dHolder.videoName.setVisibility(View.VISIBLE);
			/** 已下载大小 / 总大小 **/
			dHolder.videoSize = (TextView) convertView
					.findViewById(R.id.downloaded_progress_textview_two);
			dHolder.videoSize.setVisibility(View.VISIBLE);
			/** 进度条 **/
			dHolder.videoProgressbar = (ProgressBar) convertView
					.findViewById(R.id.downloaded_progressbar);
			dHolder.videoProgressbar.setVisibility(View.VISIBLE);
			/** 下载的电视剧或动漫的海报图片 **/
			dHolder.posterImageView = (ImageView) convertView
					.findViewById(R.id.downloaded_poster_imageview);
			/** 海报下方的文本(就绪 等待 缓存 错误) **/
			dHolder.downloadStatusTextView = (TextView) convertView
					.findViewById(R.id.downloaded_progress_textview);
			/** 可以播放文件的下载状态图标 **/
			dHolder.downloadCanPlayImageView = (ImageView) convertView
					.findViewById(R.id.downloaded_playable_imageview);
			// With a maximum of 100, every progress value set below is a whole percentage.
			dHolder.videoProgressbar.setMax(100);
			/** 下载按钮（开始 / 暂停） **/
			dHolder.downloadButton = (ImageView) convertView
					.findViewById(R.id.downloaded_clear_imageview);
			dHolder.downloadCheckBox = (CheckBox) convertView
					.findViewById(R.id.downloaded_checkbox);
			dHolder.frame_folder_new = (FrameLayout) convertView
					.findViewById(R.id.frame_folder_new);
			dHolder.frame_folder_new.setVisibility(View.GONE);
			/** 下载速度 **/
			dHolder.speedtext = (TextView) convertView
					.findViewById(R.id.downloaded_progress_speed);

			convertView.setTag(dHolder);
		} else {
			dHolder = (DownloadItemViewHolder) convertView.getTag();
		}
		// Reset on every bind because STATUS_FINISHED hides the speed text, and a recycled row
		// would otherwise keep it hidden.
		dHolder.speedtext.setVisibility(View.VISIBLE);

		dHolder.videoProgressbar.setVisibility(View.VISIBLE);
		if (info != null) {

			// Status styling runs first; the size, speed and progress set below then overwrite the
			// same views.
			onUpdateDownloadStatus(dHolder, info);
			// For catelog 1 the title is always used; for other values the subtitle is used when
			// it is non-empty, else the title.
			if (info.getDownloadKey().catelog != 1) {
				String name = (info.getSubTitle() != null && info.getSubTitle()
						.length() > 0) ? info.getSubTitle() : info.getTitle();
				dHolder.videoName.setText(name);
			} else {
				dHolder.videoName.setText(info.getTitle());
			}
			// A positive total guards the division. The percentage is multiplied before dividing
			// so integer math keeps precision; for example, 250 of 1000 gives 25000 / 1000 = 25.
			if (info.getTotal() > 0) {
				String totalsize = FormatData.FormatDownloadSize(info
						.getTotal());
				String downloadedSize = FormatData.FormatDownloadSize(info
						.getDownloaded());
				if (totalsize != null) {
					dHolder.videoSize.setText(downloadedSize + " / "
							+ totalsize);
				}

				int progress = (int) (info.getDownloaded() * 100 / info
						.getTotal());
				dHolder.videoProgressbar.setProgress(progress);
				String speed = FormatData.FormatDownloadSpeed(info.getSpeed());
				// An empty formatted speed falls back to the waiting text.
				if (TextUtils.isEmpty(speed)) {
					dHolder.speedtext.setText(R.string.common_wait_download);
				} else {
					dHolder.speedtext.setText(speed);
				}

			} else {
				// An unknown total shows the not-begun size and an empty bar.
				dHolder.speedtext.setText(R.string.common_wait_download);
				dHolder.videoSize.setText(R.string.common_not_begin_size);
				dHolder.videoProgressbar.setProgress(0);
			}
			ImageView downloadImageView = dHolder.posterImageView;

			String cover = info.getDownloadKey().coverImage;
			// With no cover the default image is set directly. Otherwise FinalBitmap loads the
			// cover, using the default image as a placeholder, sized to the view's current width
			// and height, which are 0 before the first layout.
			if (TextUtils.isEmpty(cover)) {
				downloadImageView
						.setImageResource(R.drawable.default2_135_180);
			} else {
				finalBitmap = FinalBitmap.getInstance();
				finalBitmap
						.display(downloadImageView, cover, null,
								R.drawable.default2_135_180,
								downloadImageView.getWidth(),
								downloadImageView.getHeight());

			}
			// onCheckedChanged casts this tag back to the DownloadInfo.
			dHolder.downloadCheckBox.setTag(info);
			dHolder.isDownloaded = false;

			dHolder.setEditing(editing);
			// The check state is taken from the DownloadInfo on every bind, so a recycled row does
			// not carry over the previous item's tick.
			dHolder.downloadCheckBox.setChecked(info.getChecked());

			// The checkbox can't be clicked or focused on its own; its state follows the
			// DownloadInfo flag.
			dHolder.downloadCheckBox.setClickable(false);
			dHolder.downloadCheckBox.setFocusable(false);
			dHolder.downloadButton.setOnClickListener(this);
			// onClick reads this tag to find the task for the start/pause toggle.
			dHolder.downloadButton.setTag(info);

		}
		return convertView;
	}

	/**
	 * 更新下载中状态
	 * 
	 * @param info
	 *            下载任务信息
	 * 
	 */
	private void onUpdateDownloadStatus(DownloadItemViewHolder views,
			DownloadInfo info) {
		// Each status picks a progress drawable, a text color, a status text and a button icon.
		// The DOWNLOADING, WAITING and MERGING states use the green style; PAUSED uses yellow;
		// TERMINAL and ERROR use red with the task's error text. Any other status leaves the
		// styling as it was.
		DownloadStatus status = info.getStatus();
		info.getTaskType();

		switch (status) {
		case STATUS_WAITING:
			setItemDownloading(views, R.drawable.progressbar_download,
					R.color.green_06ad93, mContext.getString(R.string.waiting),
					R.drawable.app_download_start);

			break;
		case STATUS_DOWNLOADING:
			int msgStringId;
			// A downloading task with zero speed that is still requesting segments shows the
			// segment-fetch text instead of the plain downloading text.
			if (info.getSpeed() == 0 && info.isRequestSegment) {
				msgStringId = R.string.get_segment;
			} else {
				msgStringId = R.string.downloading;
			}
			setItemDownloading(views, R.drawable.progressbar_download,
					R.color.green_06ad93, mContext.getString(msgStringId),
					R.drawable.app_download_start);
			break;
		case STATUS_MERGING:
			Log.e("zj", "onUpdateDownloadStatus info: " + info.getSubTitle()
					+ ",status: " + status);
			setItemDownloading(views, R.drawable.progressbar_download,
					R.color.green_06ad93, mContext.getString(R.string.merging),
					R.drawable.app_download_start);
			break;
		case STATUS_PAUSED:
			setItemDownloading(views, R.drawable.progressbar_pause,
					R.color.yellow_ffcc00, mContext.getString(R.string.paused),
					R.drawable.app_download_pause);
			break;
		case STATUS_FINISHED:
			// A finished task hides its speed and calls notifyDataSetChanged, so getView rebinds
			// the whole list.
			views.speedtext.setVisibility(View.GONE);
			notifyDataSetChanged();
			break;
		case STATUS_TERMINAL:
			setItemDownloading(views, R.drawable.progressbar_pause,
					R.color.red_ff3333, info.getError(),
					R.drawable.app_download_pause);
			break;
		case STATUS_ERROR:
			// Unlike TERMINAL, an error shows the retry icon on the button.
			setItemDownloading(views, R.drawable.progressbar_error,
					R.color.red_ff3333, info.getError(),
					R.drawable.app_download_retry);
			break;
		default:
			break;
		}

		// Runs for every status, including the default case.
		views.downloadCanPlayImageView.setVisibility(info.canPlay() ? View.VISIBLE : View.GONE);

		// Saved so updateView can show the waiting text while the task is paused.
		views.status = status;
	}

	private void setItemDownloading(DownloadItemViewHolder views,
			int progressBackResId, int statusColorResId, String statusText,
			int downloadButtonResId) {
		Drawable bottom_drawable = mContext.getResources().getDrawable(
				progressBackResId);
		// The new drawable's bounds are set to the bar's current size, so the swapped drawable
		// fills the bar.
		bottom_drawable.setBounds(0, 0, views.videoProgressbar.getWidth(),
				views.videoProgressbar.getHeight());
		views.videoProgressbar.setProgressDrawable(bottom_drawable);

		// Nudging the value down and back up makes the bar redraw with the new drawable at the
		// same level; for example, 40 becomes 39 and then 40. At 0, the first call is clamped to 0
		// and the second leaves the bar at 1 until the next setProgress.
		views.videoProgressbar.setProgress(views.videoProgressbar.getProgress() - 1);
		views.videoProgressbar.setProgress(views.videoProgressbar.getProgress() + 1);
		int color = mContext.getResources().getColor(statusColorResId);
		views.downloadStatusTextView.setTextColor(color);
		views.downloadStatusTextView.setText(statusText);
		views.downloadButton.setImageResource(downloadButtonResId);
	}

	public void onStatusChanged(final DownloadInfo info) {
		Log.i("wcbd", "Adapter onStatusChanged " + info.getTitle());
		Log.d("jy", "onStatusChanged info title : " + info.getSubTitle()
				+ ", status: " + info.getStatus() + ", size: "
				+ info.getDownloadedSize());
		// The index is looked up when the runnable runs, so it follows the provider's order at
		// that moment. Rows that are off screen are not touched here; they pick up the status when
		// getView binds them.
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				int index = provider.getDownloadingOnIndex(info);
				DownloadItemViewHolder views = getDownloadItemViewHolder(index);
				if (null != views) {
					onUpdateDownloadStatus(views, info);
				}

			}
		});

	}

	/**
	 * Maps an adapter position to a child view by subtracting the first visible position; for
	 * example, with first 5 and last 12, index 7 gives child 2. An index below first, such as the
	 * -1 the provider lookup may return, gives null. A negative last position skips the
	 * upper-bound check, leaving getChildAt to return null.
	 */
	private DownloadItemViewHolder getDownloadItemViewHolder(int index) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		DownloadItemViewHolder holder = null;
		if (index >= first && (last < 0 || index <= last)) {
			View view = mListView.getChildAt(index - first);
			if (view != null) {
				Object tag = view.getTag();
				// The tag is returned only when it is a DownloadItemViewHolder; otherwise the
				// method returns null and the caller skips the row.
				if ((tag != null) && (tag instanceof DownloadItemViewHolder)) {
					holder = (DownloadItemViewHolder) tag;
				}
			}
		}
		return holder;
	}

	private void updateView(int position, DownloadInfo info, long progress,
			long total, int speed) {
		// The arguments are copied into final locals so the anonymous Runnable can read them on
		// the main thread.
		final long aProgress = progress;
		final long aTotal = total;
		final int aSpeed = speed;
		final int index = position;
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				DownloadItemViewHolder views = getDownloadItemViewHolder(index);
				if (mListView != null && views != null) {
					String totalsize = FormatData
							.FormatDownloadSize(aTotal);
					String downloadSize = FormatData
							.FormatDownloadSize(aProgress);
					if (totalsize != null && downloadSize != null) {
						views.videoSize.setText(downloadSize + " / " + totalsize);
					}
					// A zero total shows an empty bar instead of dividing; otherwise, for example,
					// 300 of 1200 gives 30000 / 1200 = 25.
					if (aTotal != 0) {
						int progress = (int) (aProgress * 100 / aTotal);
						views.videoProgressbar
								.setProgress(progress);
					} else {
						views.videoProgressbar.setProgress(0);
					}
					// A paused row shows the waiting text whatever speed is reported, based on the
					// status saved by the last onUpdateDownloadStatus.
					if (views.status==DownloadStatus.STATUS_PAUSED) {
						views.speedtext.setText(R.string.common_wait_download);
					}
					else {
						String speeds = FormatData
								.FormatDownloadSpeed(aSpeed);
						if (TextUtils.isEmpty(speeds)) {
							views.speedtext
									.setText(R.string.common_wait_download);
						} else {
							views.speedtext.setText(speeds);
						}					}
					
				}

			}
		});
	}

	public void onStatusUpdate(DownloadInfo info, long progress, long total,
			int speed) {
		// Only rows the provider can place get updated; a negative index is dropped.
		int index = provider.getDownloadingOnIndex(info);
		if (index >= 0) {
			updateView(index, info, progress, total, speed);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the new checked state into the DownloadInfo stored in the checkbox tag, then asks
		// the listener to recount.
		if (buttonView.getId() == R.id.downloaded_checkbox) {
			((DownloadInfo) buttonView.getTag()).setChecked(isChecked);
			if (selectedListener != null) {
				selectedListener.refreshSelectedCount();
			}
		}
	}

	@Override
	protected void OnScrapHeap(View view) {
		DownloadItemViewHolder holder = (DownloadItemViewHolder) view.getTag();

	}

	/**
	 * One Toast is kept and reused, so repeated taps replace the message instead of queueing new
	 * ones.
	 */
	private Toast toast = null;

	/**
	 * OK switches to the default SD card and then goes through the normal network-checked start.
	 * Cancel does nothing.
	 */
	private void showChangeSDCardAlert(final DownloadInfo info) {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.change_sd_card)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								SDCardManager.getInstance().setDefaultSDCard();
								requestStartTask(info);
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void requestStartTask(final DownloadInfo info) {
		// The start is requested only from the onNetWorkOk callback, which passes its is3G flag on
		// to the provider.
		NetWorkChecker.checkNetWorkDownload(mContext,
				new NetWorkChecker.NetWorkCheckListener() {
					@Override
					public void onNetWorkOk(boolean is3G) {
						CommonProvider.getInstance().requestStart(info, is3G);
					}
				});
	}

	/**
	 * Acts as a start/pause toggle. DOWNLOADING and WAITING tasks are stopped. PAUSED, TERMINAL
	 * and ERROR tasks are restarted after the SD card checks. Any other status, such as FINISHED
	 * or MERGING, is ignored.
	 */
	public void changeStatus(DownloadInfo info) {
		if (info != null) {
			DownloadStatus status = info.getStatus();
			switch (status) {
			case STATUS_DOWNLOADING:
			case STATUS_WAITING:
				CommonProvider.getInstance().requestStop(info);
				break;
			case STATUS_PAUSED:
			case STATUS_TERMINAL:
			case STATUS_ERROR:
				if (!SDCardManager.getInstance().haveSDCardUsable()) {
					String tip = mContext.getResources().getString(
							R.string.sd_card_usable);
					// Any toast still on screen is cancelled first, then the same object is
					// refilled and shown again.
					if (toast != null) {
						toast.cancel();
					}
					if (toast == null) {
						toast = Toast.makeText(mContext, tip,
								Toast.LENGTH_SHORT);
					} else {
						toast.setText(tip);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
					return;
				}

				// When no card is selected, the user is asked to switch before the start;
				// otherwise the start goes ahead at once.
				if (SDCardManager.getInstance().getSelectedSdCardInfo() == null) {
					showChangeSDCardAlert(info);
				} else {
					requestStartTask(info);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.downloaded_checkbox) {
			DownloadItemViewHolder holder = (DownloadItemViewHolder) v.getTag();
			holder.downloadCheckBox.setChecked(!holder.downloadCheckBox
					.isChecked());

		} else if (v.getId() == R.id.downloaded_clear_imageview) {

			Object tag = v.getTag();
			// The download button's tag is set to its DownloadInfo in getView; any other tag is
			// ignored.
			if ((tag != null) && (tag instanceof DownloadInfo)) {
				DownloadInfo info = (DownloadInfo) tag;
				changeStatus(info);
			}

		}

	}

	/**
	 * Sets the flag on every provider item, notifies the listener, then redraws so each checkbox
	 * picks up its item's flag.
	 */
	public void changeSelectedAllStatus(boolean aSelectedAll) {

		int count = getCount();
		for (int i = 0; i < count; i++) {
			DownloadInfo info = provider.getAt(i);
			info.setChecked(aSelectedAll);
		}
		if (selectedListener != null) {
			selectedListener.refreshSelectedCount();
		}
		notifyDataSetChanged();
	}

	public interface onSelectedChangedListener {
		public void refreshSelectedCount();
	}

	/**
	 * Does nothing when the mode is unchanged. Leaving edit mode also clears every checked flag,
	 * which redraws the list; entering edit mode only redraws.
	 */
	public void setEditing(boolean isEditing) {
		if (this.editing == isEditing) {
			return;
		}
		this.editing = isEditing;
		if (!this.editing) {
			changeSelectedAllStatus(false);
		} else {
			notifyDataSetChanged();
		}
	}

}
