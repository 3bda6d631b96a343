/*
 * Local-file player view that adds an episode list to PlayerView. setPlayerData takes an int[] of
 * episode numbers, wires the list, marks row 0 as playing and shows the episode box only for more
 * than one episode. Row taps and setPlayIndex move the playing mark; taps also report the position
 * through LocalPlayerListener. A play-download error message shown by showPlayDownloadError is
 * cleared by the next seek progress update.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class LocalPlayerView extends PlayerView {

	public LocalPlayerView(Context context) {
		super(context);
	}

	public LocalPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPlayerData(Object object) {
		if (object != null) {
			// The object must be an int[], or the cast throws ClassCastException.
			mEpisodeIndexArray = (int[]) object;
			mAnthologyListView.setAdapter(mAdapter);
			mAnthologyListView.setOnItemClickListener(this);
			mAnthologyListView.setOnScrollListener(this);
			mAdapter.playIndex = 0;
			mAnthologyListView.setSelection(mAdapter.playIndex);
			mAdapter.notifyDataSetChanged();
			mAnthologyCheckBox.setOnCheckedChangeListener(this);
			mAnthologyCheckBox.setVisibility(mEpisodeIndexArray.length > 1 ? VISIBLE : GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		final int id = buttonView.getId();
		// Checking the episode box shows the list scrolled to the playing row, unless
		// isShowCheckBox returns true; all other boxes go to PlayerView.
		if (id == R.id.player_anthology_box) {
			if (isChecked) {
				if (isShowCheckBox(buttonView)) {
					return;
				}
				mutexCheckBox((CheckBox) buttonView);
				mAnthologyListView.setVisibility(View.VISIBLE);
				mAnthologyListView.setSelection(mAdapter.playIndex);
			} else {
				mAnthologyListView.setVisibility(View.GONE);
			}
		} else {
			super.onCheckedChanged(buttonView, isChecked);
		}
	}

	@Override
	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * Starts empty, so the adapter reports zero rows until setPlayerData runs.
	 */
	private int[] mEpisodeIndexArray = new int[] {};
	private LocalPlayerAdapter mAdapter = new LocalPlayerAdapter();

	private class LocalPlayerAdapter extends BaseAdapter {

		/**
		 * A list position, not an episode number; its row gets the playing text color.
		 */
		private int playIndex = 0;

		@Override
		public int getCount() {
			return mEpisodeIndexArray.length;
		}

		@Override
		public Integer getItem(int position) {
			return mEpisodeIndexArray[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is the episode number itself.
			return getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			if (convertView != null) {
				v = (TextView) convertView;
			} else {
				v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.old_big_player_anthology_select_item, null);
			}
			v.setClickable(false);
			v.setBackgroundResource(R.drawable.v5_old_player_view_episode_textview);
			if (playIndex == position) {
				Resources resource = mContext.getResources();
				ColorStateList csl = resource.getColorStateList(R.drawable.text_color_playing);
				if (csl != null) {
					v.setTextColor(csl);
				}
			} else {
				Resources resource = mContext.getResources();
				ColorStateList csl = resource.getColorStateList(R.color.text_color_pressed);
				if (csl != null) {
					v.setTextColor(csl);
				}
			}
			// The label shows the episode number, not the position; for an item of 7 it reads
			// "第7集".
			v.setText(String.format("第%d集", getItem(position)));
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener receives the list position, not the episode number.
		mAdapter.playIndex = position;
		mAdapter.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onEpisodeChanged(position);
		}
	}

	public interface LocalPlayerListener {
		public void onEpisodeChanged(int newIndex);
	}

	public void setPlayIndex(int playIndex) {
		mAdapter.playIndex = playIndex;
		mAdapter.notifyDataSetChanged();
	}

	private LocalPlayerListener mListener;

	public void setListener(LocalPlayerListener listener) {
		mListener = listener;
	}
	
	/**
	 * Lets hidePlayDownloadError clear the buffer view only while this message is the one shown.
	 */
	private boolean mIsPlayDownload = false;
	
	public void showPlayDownloadError() {
		mIsPlayDownload = true;
		showErrorView(mContext.getString(R.string.player_buffer_play_download));
	}

	private void hidePlayDownloadError() {
		if (mIsPlayDownload) {
			mBufferView.setVisibility(View.GONE);
			mBufferAnim.stop();
			mIsPlayDownload = false;
		}
	}
	
	@Override
	protected void updateProgress(int progress, boolean isSeekTo) {
		super.updateProgress(progress, isSeekTo);
		// Only seek updates clear the play-download error; normal progress leaves it visible.
		if (isSeekTo) {
			hidePlayDownloadError();
		}
	}

}
