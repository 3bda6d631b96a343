/*
 * Shows episodes of EpisodeZyInfo one per row, each with a poster, a title line and a description,
 * and caps the list at 200 rows. The title line is hidden on each bind and shown only once that
 * row's poster finishes loading.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.EpisodeZyInfo;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

public class VarityShowAdapter extends ListViewAdapter {

	static class ViewHolder {
		TextView timeStamp, description;
		ImageView varityShowPoster;
	}

	/**
	 * getCount reports at most this many rows, e.g. 350 items still yield 200, so later items are
	 * never bound.
	 */
	private int MAX_LOADING_NUMBER = 200;

	public VarityShowAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (count > MAX_LOADING_NUMBER) {
			count = MAX_LOADING_NUMBER;
		}
		return count;
	}

	@Override
	protected void OnScrapHeap(View view) {

	}

	/* 一般的listview显示适配过程 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video_left_item, null);
			holder = new ViewHolder();
			holder.description = (TextView) convertView.findViewById(R.id.varity_description);
			holder.timeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
			holder.varityShowPoster = (ImageView) convertView.findViewById(R.id.varityShowPoster);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EpisodeZyInfo episode = (EpisodeZyInfo) getItem(position);

		final ImageView varityShowPoster = holder.varityShowPoster;
		final TextView timeStampView = holder.timeStamp;
		// Hidden on every bind, including recycled rows, and made visible only by the image
		// listener below; if loading never completes it stays hidden.
		timeStampView.setVisibility(View.INVISIBLE);

		FinalBitmap.getInstance().display(varityShowPoster, episode.getImageUrl(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data) {
				super.onLoadingComplete(imageUri, view, loadedImage, data);
				timeStampView.setVisibility(View.VISIBLE);
			}
		}, R.drawable.v_default, varityShowPoster.getWidth(), varityShowPoster.getHeight());

		/*timeStamp*/
		String timeStamp = episode.getTitle();
		// The episode title goes into the timeStamp view.
		if (timeStamp != null) {
			holder.timeStamp.setText(timeStamp);
		}

		/*description*/
		String description = episode.getDescription();
		if (description != null) {
			holder.description.setText(description);
		}

		return convertView;
	}
}
