/*
 * Lays out EpisodeZyInfo items two per row, so row p shows items 2p and 2p + 1 and the row count
 * is half the item count rounded up. Each half stores its absolute item index in its tag, and the
 * shared click handler reads that index back, fetches the episode and passes both to the
 * registered OnItemClickListener. Both posters share one LayoutParams object sized once from the
 * screen width.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.EpisodeZyInfo;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

public class VarityShowListAdapter extends ListViewAdapter implements View.OnClickListener {

	/**
	 * Receives the absolute item index, not the row position, with the episode at that index.
	 */
	public interface OnItemClickListener {
		void OnItemClick(int position, EpisodeZyInfo episode);
	}

	private OnItemClickListener listener = null;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Fields ending in 1 hold the left item of a row and fields ending in 2 the right item.
	 */
	static class ViewHolder {
		TextView timeStamp1, description1, timeStamp2, description2;
		ImageView varityShowPoster1, varityShowPoster2;
		LinearLayout linearLayout1, linearLayout2;
	}

	/**
	 * Created from the first inflated row's left poster, then set on both posters of every later
	 * row, so all posters share one size.
	 */
	ViewGroup.LayoutParams lp;

	public VarityShowListAdapter(Context context) {
		super(context);
	}

	/**
	 * The underlying item count, while getCount returns the number of rows.
	 */
	public int getRealCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Rounds up so an odd last item still gets a row, e.g. 5 items give 3 rows and 4 give 2.
		if (count % 2 == 0) {
			count = count / 2;
		} else {
			count = (count + 1) / 2;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object lo = null;
		// Checked against the item count, not the row count, so an index past the end returns null
		// instead of throwing; the right half of the last row relies on this.
		if (position < super.getCount() && position >= 0) {
			lo = infos.get(position);
		}
		return lo;
	}

	@Override
	protected void OnScrapHeap(View view) {

	}

	/* 一般的listview显示适配过程，每行两个条目 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_varityshow_item, null);
			holder = new ViewHolder();
			holder.timeStamp1 = (TextView) convertView.findViewById(R.id.timeStamp1);
			holder.description1 = (TextView) convertView.findViewById(R.id.description1);
			holder.varityShowPoster1 = (ImageView) convertView.findViewById(R.id.varityShowPoster1);
			holder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.layout1);

			if (lp == null) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int leftPadding = (int) mContext.getResources().getDimension(R.dimen.left_padding);
				int rightPadding = (int) mContext.getResources().getDimension(R.dimen.right_padding);
				// Each poster gets half the screen width minus both paddings, at a 1.8
				// width-to-height ratio, e.g. 1080 pixels with paddings of 20 give 500 wide and
				// 277 high.
				int width = (int) (screenWidth / 2.0f - leftPadding - rightPadding);
				int height = (int)(width / 1.8);

				lp = holder.varityShowPoster1.getLayoutParams();
				lp.height = height;
				lp.width = width;
			}

			holder.varityShowPoster1.setLayoutParams(lp);

			holder.timeStamp2 = (TextView) convertView.findViewById(R.id.timeStamp2);
			holder.description2 = (TextView) convertView.findViewById(R.id.description2);
			holder.varityShowPoster2 = (ImageView) convertView.findViewById(R.id.varityShowPoster2);
			holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.layout2);

			// Both halves share this adapter as click handler; which item was tapped is read from
			// the half's tag.
			holder.linearLayout1.setOnClickListener(this);
			holder.linearLayout2.setOnClickListener(this);

			holder.varityShowPoster2.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The left half shows item 2p, which always exists for a valid row p since getCount rounds
		// up.
		EpisodeZyInfo episode = (EpisodeZyInfo) getItem(2 * position);
		holder.linearLayout1.setTag(2 * position);

		final ImageView varityShowPoster = holder.varityShowPoster1;
		final TextView timeStampView = holder.timeStamp1;

		FinalBitmap.getInstance().display(varityShowPoster, episode.getImageUrl(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data) {
						super.onLoadingComplete(imageUri, view, loadedImage, data);
					}
				}, R.drawable.v_default, varityShowPoster.getWidth(), varityShowPoster.getHeight());

		/*timeStamp*/
		String timeStamp = episode.getTitle();
		if (timeStamp != null) {
			holder.timeStamp1.setText(timeStamp);
		}

		/*description*/
		String description = episode.getDescription();
		if (description != null) {
			holder.description1.setText(description);
		}

		// The right half shows item 2p + 1 when it exists.
		episode = (EpisodeZyInfo) getItem(2 * position + 1);
		if (episode != null) {
			holder.linearLayout2.setTag(2 * position + 1);

			holder.linearLayout2.setVisibility(View.VISIBLE);
			final ImageView posterImageView = holder.varityShowPoster2;
			final TextView timeStampTextView = holder.timeStamp2;

			FinalBitmap.getInstance().display(posterImageView, episode.getImageUrl(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data) {
							super.onLoadingComplete(imageUri, view, loadedImage, data);
						}
					}, R.drawable.v_default, posterImageView.getWidth(), posterImageView.getHeight());

			/*timeStamp*/
			timeStamp = episode.getTitle();
			if (timeStamp != null) {
				holder.timeStamp2.setText(timeStamp);
			}

			/*description*/
			description = episode.getDescription();
			if (description != null) {
				holder.description2.setText(description);
			}
		} else {
			// INVISIBLE rather than GONE keeps the left half at its usual width on the last row of
			// an odd list.
			holder.linearLayout2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag holds the absolute item index set during binding; views with no tag are
			// ignored.
			Integer integer = (Integer) v.getTag();
			if (integer != null) {
				EpisodeZyInfo poster = (EpisodeZyInfo) getItem(integer.intValue());
				listener.OnItemClick(integer.intValue(), poster);
			}
		}
	}
}
