/*
 * Lays out an array of hot words as rows of tappable text views in a vertical scroll view, and
 * slides each new row in from alternating sides. setHotWords inflates one row layout per group of
 * words and fills its text views in order. Each filled view sends clicks to onClick, which passes
 * the view and its text to the listener registered earlier.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class HotWordsFlow extends ScrollView implements View.OnClickListener {

	public interface HotWordsSelectListener {
		public void OnHotWordsSelected(View view, String hotword);
	}

	private Context mContext = null;
	private final long durationMillis = 1000;
	/**
	 * The row count is computed from this many words per row, whatever number of text views the
	 * row layout holds.
	 */
	private final int hotWordItemCount = 3;
	private LinearLayout containerLayout = null;
	private HotWordsSelectListener listener = null;

	public HotWordsFlow(Context context) {
		this(context, null);
	}

	public HotWordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundResource(R.color.background_color);
		containerLayout = new LinearLayout(mContext);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		addView(containerLayout);
	}

	public void setHotWordsSelectListener(HotWordsSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置热搜词，建议词
	 * 
	 * @param hotwords
	 */
	public void setHotWords(String[] hotwords) {
		int hotwordsCount = hotwords.length;
		int index = 0;
		// The row count rounds up: 7 words gives 7 / 3 = 2, remainder 1, so 3 rows.
		int row = hotwords.length / hotWordItemCount;
		if (hotwords.length % hotWordItemCount != 0) {
			++row;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		for (int i = 0; i < row; ++i) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.hots_line_layout, null);
			int cout = layout.getChildCount();
			for (int j = 0; j < cout; ++j) {
				TextView textView = (TextView) layout.getChildAt(j);
				// Once every word is placed, later slots take the else branch and are removed from
				// the row.
				if (index < hotwordsCount) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(hotwords[index]);
					textView.setOnClickListener(this);
					++index;
				} else {
					layout.removeView(textView);
				}
			}
			layout.setBackgroundResource(android.R.color.transparent);
			// Rows 0, 2, 4 start one screen width to the right, and rows 1, 3 one width to the
			// left. Each slides to its place over durationMillis.
			int value = (i & 1) == 1 ? -1 : 1;
			TranslateAnimation animation = new TranslateAnimation(value
					* dm.widthPixels, 0, 0, 0);
			animation.setDuration(durationMillis);
			containerLayout.addView(layout);
			layout.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		// Only filled text views get this listener; the view's current text is what gets reported.
		if (v instanceof TextView && listener != null) {
			TextView textview = (TextView) v;
			listener.OnHotWordsSelected(textview, textview.getText().toString());
		}
	}

}
