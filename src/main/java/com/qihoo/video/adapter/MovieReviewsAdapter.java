/*
 * Binds MovieComment items from the base adapter's data into review rows showing rating, title,
 * summary, vote count and date. Each field is set only when present, so a missing one leaves
 * whatever the reused view last showed.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.MovieComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 影片影评列表的数据适配器
 * @see ListViewAdapter
 */
public class MovieReviewsAdapter extends ListViewAdapter {

	/**
	 * Used only to read the votes label string; the same context also goes to the base class.
	 */
	private Context context = null;

	public MovieReviewsAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void OnScrapHeap(View view) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.movie_review_item, null);
			holder = new ViewHolder();
			holder.reviewer = (TextView) convertView.findViewById(R.id.reviewer);
			holder.movieCommnet = (TextView) convertView.findViewById(R.id.movieCommnet);
			holder.scoreRatingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.reviewTime = (TextView) convertView.findViewById(R.id.reviewTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MovieComment comment = (MovieComment) getItem(position);
		if (comment != null) {
			// Negative star values leave the rating bar unchanged.
			if (comment.star >= 0) {
				holder.scoreRatingBar.setRating(comment.star);
			}

			if (comment.title != null) {
				holder.reviewer.setText(comment.title);
			}

			if (comment.summary != null) {
				holder.movieCommnet.setText(comment.summary);
			}

			if (comment.date != null) {
				final String s = context.getResources().getString(R.string.review_votes);
				// The line reads vote count, the localized votes label, a space, then the
				// formatted date; it is skipped entirely when date is null.
				holder.reviewTime.setText(comment.votes + s + " " + changeDateFormat(comment.date));
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView reviewer;
		TextView movieCommnet;
		RatingBar scoreRatingBar;
		TextView reviewTime;
	}

	private String changeDateFormat(String timeStamp) {
		// The date string holds seconds since the epoch, scaled here to milliseconds; "86400" is
		// 1970-01-02 in UTC, though the device time zone decides the printed day. A non-numeric
		// string throws NumberFormatException.
		final long lcc_time = Long.valueOf(timeStamp);
		final String re_StrTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

}
