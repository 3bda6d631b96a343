/*
 * Shows one large white text view on a count-down background as the dialog's entire content, and
 * callers change the text through the two setMessage overloads. Every constructor builds that view
 * right after super, so it exists before any setMessage call.
 */
package com.qihoo.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class CountDownDialog extends Dialog {

	private TextView mContentTextView = null;

	public CountDownDialog(Context c) {
		super(c);
		onCreateCustomProgressDailog(c);
	}

	public CountDownDialog(Context context, int theme) {
		super(context, theme);
		onCreateCustomProgressDailog(context);
	}

	public CountDownDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		onCreateCustomProgressDailog(context);
	}

	private void onCreateCustomProgressDailog(Context context) {
		// The view is built in code, and its padding values are raw pixels, not dp.
		mContentTextView = new TextView(getContext());
		mContentTextView.setBackgroundResource(R.drawable.count_down_bg);
		mContentTextView.setTextColor(getContext().getResources().getColor(R.color.white));
		mContentTextView.setPadding(50, 60, 50, 60);
		mContentTextView.setTextSize(24);
		setContentView(mContentTextView);
	}

	public void setMessage(int resId) {
		// A resource id of 0 or below is ignored, leaving the previous text in place.
		if (mContentTextView != null && resId > 0) {
			mContentTextView.setText(resId);
		}
	}

	public void setMessage(String message) {
		if (mContentTextView != null) {
			mContentTextView.setText(message);
		}
	}
}
