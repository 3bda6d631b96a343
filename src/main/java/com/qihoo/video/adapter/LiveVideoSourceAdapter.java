/*
 * Shows a list of source names as text rows, with one row marked as selected by a check image and
 * green text. getView inflates one of two layouts depending on mIsPlay from the parent adapter. It
 * hides the source icon and makes the text non-clickable so taps reach the row. The selected row
 * is whatever setSelectPosition last stored, compared against the position being drawn.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class LiveVideoSourceAdapter extends VideoSourceAdapter {
	public LiveVideoSourceAdapter(Context c, boolean isPlay) {
		super(c,isPlay);
	}

	@Override
	protected void OnScrapHeap(View view) {

	}

	/**
	 * Starts at 0, so the first row is drawn as selected until setSelectPosition is called.
	 */
	private int mSelectPosition;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			if (mIsPlay) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_video_play_source, null);
				convertView
						.setBackgroundResource(R.drawable.item_source_bg_selector);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_source_video_layout, null);
			}
			holder = new ViewHolder();
			holder.sourceImage = (ImageView) convertView
					.findViewById(R.id.iv_video_source);
			holder.sourceTextView = (TextView) convertView
					.findViewById(R.id.tv_video_source);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.sourceImage.setVisibility(View.GONE);
			holder.sourceTextView.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Items are expected to be Strings; a null item leaves the recycled row's previous text
		// and colours in place.
		String info = (String) getItem(position);
		if (info != null) {
			holder.sourceTextView.setText(info);
			if (position == mSelectPosition) {
				holder.statusImage.setBackgroundResource(R.drawable.selected);
				holder.sourceTextView.setTextColor(mContext.getResources()
						.getColor(R.color.green));
			} else {
				Resources res = mContext.getResources();
				ColorStateList colorListState1 = res
						.getColorStateList(R.color.item_title_color);
				// In play mode the pressed-state colour list is preferred, falling back to the
				// normal title colours if that lookup returns null; other modes use the title
				// colours.
				if (mIsPlay) {
					ColorStateList colorListState = res
							.getColorStateList(R.color.text_color_pressed);
					if (colorListState != null) {
						holder.sourceTextView.setTextColor(colorListState);
					} else {
						holder.sourceTextView.setTextColor(colorListState1);
					}
				} else {
					holder.sourceTextView.setTextColor(colorListState1);
				}
				holder.statusImage.setBackgroundResource(0);
			}
		}
		return convertView;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}
	
	public void setSelectPosition(int position) {
		mSelectPosition = position;
	}

}
