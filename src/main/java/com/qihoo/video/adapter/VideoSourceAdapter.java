/*
 * Renders the video source list, where each WebsiteInfo row shows a name-and-quality label, an
 * icon and a status indicator. The status drives the look: failed rows are greyed, loading rows
 * swap the status image for a progress bar, and selected rows turn green. Any other status uses
 * the default colour list. The mIsPlay flag, fixed at construction, picks an alternate layout, a
 * background and a pressed-colour text list. getCount reads the inherited infos list.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.model.WebsiteStatus;
import com.qihoo.video.user.R;

public class VideoSourceAdapter extends ListViewAdapter {
	/**
	 * Decides the layout only when a row is first inflated. It never changes afterwards, so
	 * recycled rows always use the same layout.
	 */
	protected boolean mIsPlay = false;
	static class ViewHolder {
		ImageView sourceImage;
		TextView sourceTextView;
		ImageView statusImage;
		ProgressBar loadingProgressBar;
	}

	public VideoSourceAdapter(Context context,boolean isPlay) {
		super(context);
		mIsPlay = isPlay;
	}
	
	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	protected void OnScrapHeap(View view) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if(mIsPlay){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.video_source_list_item_paly, null);
				convertView.setBackgroundResource(R.drawable.one_line_play);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.video_source_list_item, null);
			}
			
			holder = new ViewHolder();
			holder.sourceImage = (ImageView) convertView
					.findViewById(R.id.iv_source);
			holder.sourceTextView = (TextView) convertView
					.findViewById(R.id.tv_source);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.iv_source_status_image);
			holder.loadingProgressBar = (ProgressBar) convertView
					.findViewById(R.id.loadingProgressBar);
			// Keeps the label from taking touches, so presses reach the row itself.
			holder.sourceTextView.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WebsiteInfo webSiteInfo = (WebsiteInfo) getItem(position);
		if (webSiteInfo != null) {
			// The progress bar is hidden on every bind, and only the loading branch shows it
			// again, so a recycled row does not keep a spinner.
			holder.loadingProgressBar.setVisibility(View.GONE);
			String websiteNameAndQuality = webSiteInfo.getWebsiteNameAndQuality();
			holder.sourceTextView.setText(websiteNameAndQuality);
			Log.d("VideoSource", "getStatus"+webSiteInfo.getStatus());
			// Each status branch sets both the text colour and the status image visibility,
			// overwriting whatever a recycled row held.
			if (webSiteInfo.getStatus() == WebsiteStatus.STATUS_FAILED) {
				holder.statusImage.setVisibility(View.VISIBLE);
				holder.statusImage.setBackgroundResource(webSiteInfo
						.getDrawableWithWebsiteStatus());
				holder.sourceTextView.setTextColor(mContext.getResources()
						.getColor(R.color.gary_play_default));
			} else if (webSiteInfo.getStatus() == WebsiteStatus.STATUS_LOADING) {
				// While loading, the status image is hidden and the progress bar takes its place.
				holder.statusImage.setVisibility(View.GONE);
				holder.loadingProgressBar.setVisibility(View.VISIBLE);
				holder.sourceTextView.setTextColor(Color.BLACK);
			} else if (webSiteInfo.getStatus() == WebsiteStatus.STATUS_SELECTED) {
				holder.statusImage.setVisibility(View.VISIBLE);
				holder.statusImage.setBackgroundResource(webSiteInfo
						.getDrawableWithWebsiteStatus());
				holder.sourceTextView.setTextColor(mContext.getResources()
						.getColor(R.color.green));
			} else {
				Resources resource = mContext.getResources();
				ColorStateList defalutColors = resource.getColorStateList(R.color.item_title_color);
				if(mIsPlay){
					ColorStateList colors = resource.getColorStateList(R.color.text_color_pressed);
					// Falls back to item_title_color when the pressed colour list is null.
					if(colors != null){
						holder.sourceTextView.setTextColor(colors);
					}else{
						holder.sourceTextView.setTextColor(defalutColors);
					}
				}else{
					holder.sourceTextView.setTextColor(defalutColors);
				}
				holder.statusImage.setVisibility(View.VISIBLE);
				holder.statusImage.setBackgroundResource(webSiteInfo
						.getDrawableWithWebsiteStatus());
			}

			int iconId = webSiteInfo.getIcon();
			// The icon is set only for a positive resource id. Otherwise the ImageView is left as
			// it is.
			if (iconId > 0) {
				holder.sourceImage.setImageResource(iconId);
			}
		}
		return convertView;
	}

}
