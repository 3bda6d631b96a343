/*
 * Lists variety-show episodes as button rows, greying out each episode whose URL matches, ignoring
 * case, an entry in a list of already-downloaded reference URLs held by the adapter. Callers seed
 * that list with setDownloadRefUrls and then grow or shrink it. Only a removal triggers a redraw,
 * and getView checks the whole list again on every bind.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.EpisodeZyInfo;

import java.util.ArrayList;

public class VarityShowOffLineAdapter extends ListViewAdapter {
	/**
	 * Starts null. getView tolerates that, but addDownloadUrl and deleteDownloadUrl dereference
	 * it, so setDownloadRefUrls must run before either.
	 */
	private ArrayList<String> downloadRefUrls;

	public static class ViewHolder {
		public Button nameTextView;
	}

	public VarityShowOffLineAdapter(Context context) {
		super(context);
	}

	public void setDownloadRefUrls(ArrayList<String> downloadRefUrls) {
		// The caller's list is stored by reference, not copied. A null argument becomes an empty
		// list.
		this.downloadRefUrls = downloadRefUrls;
		if (this.downloadRefUrls == null) {
			this.downloadRefUrls = new ArrayList<String>();
		}
	}

	public void addDownloadUrl(String downloadRefUrl) {
		// Duplicates are checked with exact equals, while getView matches ignoring case.
		if (!downloadRefUrls.contains(downloadRefUrl)) {
			downloadRefUrls.add(downloadRefUrl);
		}
	}

	public void deleteDownloadUrl(String downloadRefUrl) {
		if (downloadRefUrls.contains(downloadRefUrl)) {
			downloadRefUrls.remove(downloadRefUrl);
			notifyDataSetChanged();
		}
	}

	@Override
	protected void OnScrapHeap(View view) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.varity_show_picker_list_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (Button) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EpisodeZyInfo info = (EpisodeZyInfo) this.getItem(position);
		holder.nameTextView.setText(info.title + "   " + info.desc);

		// Reset on every bind because a recycled row may still carry the disabled state of its
		// previous episode.
		holder.nameTextView.setClickable(false);
		holder.nameTextView.setEnabled(true);

		// Episodes already downloaded are shown disabled
		if (downloadRefUrls != null) {
			for (String refUrl : downloadRefUrls) {
				// Both URLs must be non-null to match. The first match disables the button and
				// ends the scan.
				if (info.url != null && refUrl != null
						&& refUrl.equalsIgnoreCase(info.url)) {
					holder.nameTextView.setClickable(true);
					holder.nameTextView.setEnabled(false);
					break;
				}
			}
		}

		return convertView;
	}

}
