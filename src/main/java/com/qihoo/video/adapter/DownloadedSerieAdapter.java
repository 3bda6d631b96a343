/*
 * Lists the individual DownloadInfo entries of one DownloadGroup, with edit-mode checkboxes.
 * getCount and getItem read the group passed to the constructor directly, so changes to it show
 * after notifyDataSetChanged. Check state lives on each DownloadInfo: toggles, select-all and
 * leaving edit mode update it, then call refreshSelectedCount on the listener.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.FormatData;

public class DownloadedSerieAdapter extends ListViewAdapter implements CompoundButton.OnCheckedChangeListener {

	public interface onSelectedChangedListener {
		void refreshSelectedCount();
	}

	private boolean editing = false;
	private DownloadGroup downloadGroup;
	private onSelectedChangedListener selectedListener = null;


	public void setSelectedListener(onSelectedChangedListener aListener) {
		selectedListener = aListener;
	}

	@Override
	public int getCount() {
		// The group from the constructor must be non-null, since nothing here checks it.
		return downloadGroup.getCount();
	}

	public DownloadedSerieAdapter(Context context, DownloadGroup downloadGroup) {
		super(context);
		this.downloadGroup = downloadGroup;
	}

	@Override
	public Object getItem(int position) {
		return downloadGroup.getAt(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = (DownloadInfo) getItem(position);
		DownloadItemViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_serie, null);
			viewHolder = new DownloadItemViewHolder();

			viewHolder.videoName = (TextView) convertView.findViewById(R.id.downloaded_name);
			viewHolder.videoName.setVisibility(View.VISIBLE);

			viewHolder.videoSize = (TextView) convertView.findViewById(R.id.downloaded_size);
			viewHolder.videoSize.setVisibility(View.VISIBLE);
			viewHolder.new_imageView = (ImageView) convertView.findViewById(R.id.downloaded_serie_new);
            viewHolder.img_play = (ImageView) convertView.findViewById(R.id.img_play);
			viewHolder.downloadCheckBox = (CheckBox) convertView.findViewById(R.id.downloaded_select_imageview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownloadItemViewHolder) convertView.getTag();
		}

		if (downloadInfo != null) {
			// The title is used only when the subtitle is null; an empty subtitle is still shown.
			if (downloadInfo.getSubTitle() != null) {
				viewHolder.videoName.setText(downloadInfo.getSubTitle());
			} else {
				viewHolder.videoName.setText(downloadInfo.getTitle());
			}

			String downloadVideoSize = FormatData.FormatDownloadSize(downloadInfo.getTotal());

			// The checkbox, edit state and unplayed marker are bound only inside this branch, so a
			// null formatted size leaves those views as they were.
			if (downloadVideoSize != null) {
				if (downloadVideoSize != null) {
					viewHolder.videoSize.setText(downloadVideoSize);
				}

				// The tag is set before setChecked so that a listener still attached from a
				// previous binding sees this entry, whose state already matches.
				viewHolder.downloadCheckBox.setTag(downloadInfo);
				viewHolder.setEditing(editing);
				viewHolder.downloadCheckBox.setChecked(downloadInfo.getChecked());
				viewHolder.downloadCheckBox.setOnCheckedChangeListener(this);
				// The marker stays visible until the entry is flagged as played.
				viewHolder.new_imageView.setVisibility(downloadInfo.played ? View.GONE : View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Row views are found once per inflated row and kept in the row's tag.
	 */
	public static class DownloadItemViewHolder {
		TextView videoName;
		TextView videoSize;
		TextView downloadStatusTextView;
		ImageView new_imageView;
		ImageView img_play;
		CheckBox downloadCheckBox;
		DownloadStatus status;

		public void setEditing(boolean isEditing) {
            // 8 and 0 are the values of View.GONE and View.VISIBLE: while editing the checkbox
            // shows and the play icon hides, otherwise the reverse.
            int visisble = !isEditing ? 8 : 0;

            int visisble2 = !isEditing ? 0 : 8;
            downloadCheckBox.setVisibility(visisble);
            img_play.setVisibility(visisble2);
        }
	}

	@Override
	protected void OnScrapHeap(View aView) {
		DownloadItemViewHolder holder = (DownloadItemViewHolder) aView.getTag();
	}

	/**
	 * Checks or unchecks every entry of the group, tells the listener, then redraws.
	 */
	public void changeSelectedAllStatus(boolean elect_all) {
		int count = this.getCount();
		for (int i = 0; i < count; ++i) {
			DownloadInfo downloadInfo = downloadGroup.getAt(i);
			downloadInfo.setChecked(elect_all);
		}
		if (selectedListener != null) {
			selectedListener.refreshSelectedCount();
		}
		notifyDataSetChanged();
	}

	/**
	 * A repeated value does nothing. Leaving edit mode also clears every check, and entering it
	 * only redraws so the checkboxes appear.
	 */
	public void setEditing(boolean isEditing) {
		if (editing == isEditing) {
			return;
		}
		editing = isEditing;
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
			Object tag = buttonView.getTag();

			if (tag == null) {
				return;
			}

			if (tag instanceof DownloadInfo) {

				DownloadInfo downloadInfo = (DownloadInfo) tag;
				// A matching state means the event came from binding in getView, so no change is
				// made and the listener is not called.
				if (isChecked == downloadInfo.getChecked()) {
					return;
				}

				downloadInfo.setChecked(isChecked);

				if (selectedListener != null) {
					selectedListener.refreshSelectedCount();
				}
			}

		}

	}

}
