/*
 * Fills five text rows (director, actor, type, time, summary) from a DetailInfo, with each row
 * getting a localized prefix. A row is given text and made visible only when its field has
 * content. A row whose field is null or empty is left untouched, so it keeps the text and
 * visibility it already had, whether from the layout or from an earlier call.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.DetailInfo;

public class VideoSummaryWidget extends LinearLayout {
	
	private TextView mDirectorTextView = null;
	private TextView mActorTextView = null;
	private TextView mTypeTextView = null;
	private TextView mTimeTextView = null;
	private TextView mSummaryTextView = null;

	public VideoSummaryWidget(Context context) {
		this(context, null);
	}

	public VideoSummaryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a root and no attach flag, inflate attaches the layout to this widget, so the
		// lookups below search its children.
		LayoutInflater.from(context).inflate(R.layout.video_summary_widget, this);
		mDirectorTextView = (TextView) findViewById(R.id.video_director);
		mActorTextView = (TextView) findViewById(R.id.video_actor);
		mTypeTextView = (TextView) findViewById(R.id.video_type);
		mTimeTextView = (TextView) findViewById(R.id.video_time);
		mSummaryTextView = (TextView) findViewById(R.id.video_summary);

	}

	public void setSummary(DetailInfo detailInfo) {
		// A null argument does nothing, and no call ever hides a row, so reusing the widget for a
		// sparser DetailInfo leaves the earlier rows showing.
		if (detailInfo != null) {
			if (mDirectorTextView != null) {
				if (detailInfo.director != null && !(detailInfo.director.length == 0)) {
					String prefix = "";
					// A catalog of 3 selects the first director prefix, and every other catalog
					// value uses the second.
					if (detailInfo.catalog == 3)
						prefix = getResources().getString(R.string.video_director_prefix);
					else 
						prefix = getResources().getString(R.string.video_director_prefix2);
					// The director and actor prefixes are joined straight to the names, while the
					// type, time and summary rows add ":  " between the prefix and the value.
					mDirectorTextView.setText(prefix + DetailInfo.StringArray2String(detailInfo.director));
					mDirectorTextView.setVisibility(View.VISIBLE);
				}
			}
			
			if (mActorTextView != null) {
				if (detailInfo.actor != null && !(detailInfo.actor.length == 0)) {
					String prefix = getResources().getString(R.string.video_actor_prefix);
					mActorTextView.setText(prefix + DetailInfo.StringArray2String(detailInfo.actor));
					mActorTextView.setVisibility(View.VISIBLE);
				}
			}

			if (mTypeTextView != null) {
				if (detailInfo.type != null && !(detailInfo.type.length == 0)) {
					String prefix = getResources().getString(R.string.video_type_prefix);
					mTypeTextView.setText(prefix + ":  " + DetailInfo.StringArray2String(detailInfo.type));
					mTypeTextView.setVisibility(View.VISIBLE);
				}
			}

			if (mTimeTextView != null) {
				// The year and word fields are checked only for null, so an empty string still
				// shows the row with just the prefix and ":  ".
				if (detailInfo.year != null) {
					String prefix = getResources().getString(R.string.video_time_prefix);
					mTimeTextView.setText(prefix + ":  " + detailInfo.year);
					mTimeTextView.setVisibility(View.VISIBLE);
				}
			}

			if (mSummaryTextView != null) {
				if (detailInfo.word != null) {
					String prefix = getResources().getString(R.string.video_summary_prefix);
					mSummaryTextView.setText(prefix  + ":  "+ detailInfo.word);
					mSummaryTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
