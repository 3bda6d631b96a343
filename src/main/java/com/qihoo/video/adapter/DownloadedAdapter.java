/*
 * Lists finished downloads merged with externally imported videos, with edit-mode checkboxes for
 * selecting several at once. The constructor and every notifyDataSetChanged call rebuild
 * mDownloadedList from mExternalList plus the groups held by the DownloadedGroupManager, then sort
 * it. getCount, getItem and getView all read that rebuilt list. Check state lives on each
 * DownloadGroup: checkbox toggles, select-all and leaving edit mode change it, then call
 * refreshSelectedCount on the listener. A new external list or a deletion shows only after the
 * next notifyDataSetChanged.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.FormatData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;

public class DownloadedAdapter extends ListViewAdapter implements DownloadedGroupManager.OnNewDownloadedListener,
		CompoundButton.OnCheckedChangeListener, Observer {

	/**
	 * Called after check states change so the host can re-read getCheckedCount.
	 */
	public interface onSelectedChangedListener {
		void refreshSelectedCount();
	}

	DownloadedGroupManager mDownloadedManager = null;

	private boolean mIsEditing = false;
    //外部导入的视频列表
	private List<DownloadGroup> mExternalList = new ArrayList<>();
    //所有下载完成的视频列表
	private List<DownloadGroup> mDownloadedList = new ArrayList<>();
    
	private onSelectedChangedListener mSelectedListener = null;

    /**
     * Keeps the given list itself rather than a copy, and a null becomes a new empty list. The
     * visible list is not rebuilt here, so callers need notifyDataSetChanged afterwards.
     */
    public void setExternalVideoList(List<DownloadGroup> downloadGroups) {
        if (downloadGroups == null) {
            mExternalList = new ArrayList<>();
            return;
        }

        mExternalList = downloadGroups;
    }

    /**
     * 初始化所有下载完成视频列表
     */
    private void initVideoList() {
        // Clearing first keeps repeated rebuilds from duplicating entries. External groups go in
        // before the manager's groups, and the sort then fixes the final order by DownloadGroup's
        // natural ordering.
        mDownloadedList.clear();
        mDownloadedList.addAll(mExternalList);

        int size = mDownloadedManager.getCount();
        for (int i = 0; i < size; ++i) {
            DownloadGroup downloadGroup = mDownloadedManager.getAt(i);
            mDownloadedList.add(downloadGroup);
        }

        Collections.sort(mDownloadedList);
    }

    /**
     * 外部导入视频和下载完成视频列表有数据修改，需要重新初始化列表
     */
    @Override
    public void notifyDataSetChanged() {
        // The rebuild must come before super so that rows redrawn by the notification read the new
        // contents.
        initVideoList();
        super.notifyDataSetChanged();
    }

    /**
     * Scans every visible group, external ones included, so an empty list gives 0.
     */
    public int getCheckedCount() {
		int checkedCount = 0;
		for (int i = 0, size = mDownloadedList.size(); i < size; ++i) {
			DownloadGroup downloadGroup = mDownloadedList.get(i);
			checkedCount += downloadGroup.getChecked() ? 1 : 0;
		}
		return checkedCount;
	}

	/**
	 * Removes checked groups from mExternalList only and returns the local file path of each
	 * removed group's first DownloadInfo. A group without one is still removed but adds no path.
	 * mDownloadedList keeps the removed groups until notifyDataSetChanged rebuilds it.
	 */
	public List<String> deleteExternalVideo() {
		List<String> deleteSuccessList = new ArrayList<String>();
		int size = mExternalList.size();
		// Walking backwards lets remove(i) run without shifting entries not yet visited. With
		// checked items at 1 and 3, removing 3 first leaves index 1 where it was.
		for (int i = size - 1; i >= 0; --i) {
			DownloadGroup downloadGroup = mExternalList.get(i);
			if (downloadGroup.getChecked()) {
				DownloadInfo firstDownloadInfo = downloadGroup.getFirstDownloadInfo();
				if (firstDownloadInfo != null) {
					deleteSuccessList.add(firstDownloadInfo.getLocalFile());
				}

				mExternalList.remove(i);
			}
		}

		return deleteSuccessList;
	}

	public void setSelectedListener(onSelectedChangedListener aListener) {
		mSelectedListener = aListener;
	}

	@Override
	public int getCount() {
		return mDownloadedList.size();
	}

	public DownloadedAdapter(Context context) {
		super(context);
		// The manager must be set before initVideoList, which reads its count.
		mDownloadedManager = CommonProvider.getInstance().getDownloadedGroupManager();

		initVideoList();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadedList.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadGroup downloadInfo = (DownloadGroup) getItem(position);
		DownloadingAdapter.DownloadItemViewHolder viewHolder = null;
		// A new row builds the holder type shared with DownloadingAdapter and stores it in the
		// tag, and a recycled row takes it back from there.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_download, null);
			viewHolder = new DownloadingAdapter.DownloadItemViewHolder();
			viewHolder.videoName = (TextView) convertView.findViewById(R.id.downloading_describe);
			viewHolder.videoName.setVisibility(View.VISIBLE);

			viewHolder.videoDownloadTotal = (TextView) convertView.findViewById(R.id.downloading_video_downloadTotal);
			viewHolder.videoDownloadTotal.setVisibility(View.VISIBLE);

			viewHolder.videoSize = (TextView) convertView.findViewById(R.id.downloading_video_size);

			viewHolder.videoProgressbar = (ProgressBar) convertView.findViewById(R.id.qihu_progressbar);
			viewHolder.posterImageView = (ImageView) convertView.findViewById(R.id.download_video_imageView);
			viewHolder.downloadButton = (ImageView) convertView.findViewById(R.id.downloaded_delete_imageview);
			viewHolder.downloadVideoPosterImageView_two = (ImageView) convertView
					.findViewById(R.id.download_video_imageView_two);
			viewHolder.downloadNewFlag = (ImageView) convertView.findViewById(R.id.downloaded_new);
			viewHolder.downloadCheckBox = (CheckBox) convertView.findViewById(R.id.downloaded_select_imageview);

			viewHolder.frame_folder_new = (FrameLayout) convertView.findViewById(R.id.frame_folder_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownloadingAdapter.DownloadItemViewHolder) convertView.getTag();
		}

		if (downloadInfo != null) {

			viewHolder.videoDownloadTotal.setVisibility(View.VISIBLE);

			// A group with more than one entry shows as a folder: the group title, a count text,
			// the size hidden, the folder frame shown and the single poster hidden.
			if (downloadInfo.getCount() > 1) {
				if (downloadInfo.getTitle() != null) {
					viewHolder.videoName.setText(downloadInfo.getTitle());
				} else {
					viewHolder.videoName.setText("");
				}

				String downloadCollectString = QihuVideoApplication.getContextString(R.string.downloaded_collect_string);
				// Every literal $ in the resource string is replaced with the entry count, so for
				// a group of 3 each $ becomes 3.
				String collectString = downloadCollectString.replaceAll("\\$", String.valueOf(downloadInfo.getCount()));
				viewHolder.videoDownloadTotal.setText(collectString);

				viewHolder.videoSize.setVisibility(View.INVISIBLE);
				viewHolder.frame_folder_new.setVisibility(View.VISIBLE);
				viewHolder.posterImageView.setVisibility(View.GONE);
			} else {

				// A single entry shows its formatted total size in videoDownloadTotal, and its
				// name prefers the subtitle over the title.
				DownloadInfo downloadVideo = downloadInfo.getFirstDownloadInfo();
				if (downloadVideo != null) {
					String downloadVideoSize = FormatData.FormatDownloadSize(downloadVideo.getTotal());
					if (downloadVideoSize != null) {
						viewHolder.videoDownloadTotal.setText(downloadVideoSize);
					}

					// Clearing the poster keeps a recycled row from showing the previous item's
					// image while the new one loads.
					viewHolder.posterImageView.setImageDrawable(null);

					if (!TextUtils.isEmpty(downloadVideo.getSubTitle())) {
						viewHolder.videoName.setText(downloadVideo.getSubTitle());
					} else if (downloadVideo.getTitle() != null) {
						viewHolder.videoName.setText(downloadVideo.getTitle());
					}
				}
				viewHolder.frame_folder_new.setVisibility(View.GONE);
				viewHolder.posterImageView.setVisibility(View.VISIBLE);
			}

			viewHolder.downloadNewFlag.setVisibility(downloadInfo.isNew ? View.VISIBLE : View.GONE);// 新功能提示
			ImageView downloadImageView = viewHolder.posterImageView;
			// When the folder frame is visible, the poster goes into the second image view,
			// because the main poster view was hidden above.
			if (viewHolder.frame_folder_new.getVisibility() == View.VISIBLE) {
				downloadImageView = viewHolder.downloadVideoPosterImageView_two;
			}
			FinalBitmap.getInstance().display(downloadImageView, downloadInfo.posterImage, null,
					R.drawable.default_video_icon, downloadImageView.getWidth(), downloadImageView.getHeight());
			viewHolder.isDownloaded = true;
			// The tag is set before setChecked. On a recycled row whose listener is still
			// attached, onCheckedChanged then sees this row's group, finds its state already
			// matches and returns without calling refreshSelectedCount.
			viewHolder.downloadCheckBox.setTag(downloadInfo);
			viewHolder.setEditing(mIsEditing);
			viewHolder.downloadCheckBox.setChecked(downloadInfo.getChecked());
			viewHolder.downloadCheckBox.setOnCheckedChangeListener(this);

			viewHolder.downloadButton.setVisibility(View.GONE);

		}
		return convertView;
	}

	@Override
	public void OnNewDownloadedFinished(DownloadInfo info) {
		// A download newly finished by the manager triggers a full rebuild and redraw.
		notifyDataSetChanged();
	}

	@Override
	protected void OnScrapHeap(View aView) {
		DownloadingAdapter.DownloadItemViewHolder holder = (DownloadingAdapter.DownloadItemViewHolder) aView.getTag();
	}

	/**
	 * Sets the flag on every visible group, external ones included, tells the selection listener,
	 * then rebuilds and redraws.
	 */
	public void changeSelectedAllStatus(boolean elect_all) {
		int count = this.getCount();
		for (int i = 0; i < count; ++i) {
			DownloadGroup downloadGroup = mDownloadedList.get(i);
			downloadGroup.setChecked(elect_all);
		}
		if(mSelectedListener != null){
			mSelectedListener.refreshSelectedCount();
		}
		notifyDataSetChanged();
	}

	/**
	 * A repeated value does nothing. Leaving edit mode clears all checks through
	 * changeSelectedAllStatus, which already redraws; entering edit mode only redraws so rows show
	 * their checkboxes.
	 */
	public void setEditing(boolean isEditing) {
		if (mIsEditing == isEditing) {
			return;
		}
		mIsEditing = isEditing;
		if (!isEditing) {
			changeSelectedAllStatus(false);
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.downloaded_select_imageview) {
			// The tag is the DownloadGroup bound to this row in getView.
			Object tag = buttonView.getTag();

			if (tag == null) {
				return;
			}

			if (tag instanceof DownloadGroup) {

				DownloadGroup downloadGroup = (DownloadGroup) tag;
				// A matching state means the event came from binding in getView rather than from
				// the user, so nothing changes and the listener is not called.
				if (isChecked == downloadGroup.getChecked()) {
					return;
				}

				downloadGroup.setChecked(isChecked);

				if (mSelectedListener != null) {
					mSelectedListener.refreshSelectedCount();
				}
			}

		}

	}

	@Override
	public void update(Observable object, Object o) {
	}
}
