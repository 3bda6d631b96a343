/*
 * Dialog built from the custom_progress_dialog layout, with a text view for its message. The
 * one-argument constructor applies the CustomProgressDialog style, while the others use the
 * caller's theme or the default. Touches above the root view's top are consumed before Dialog's
 * default handling sees them.
 */
package com.qihoo.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class CustomProgressDialog extends Dialog {
	
	private TextView mContentTextView = null;
	private ViewGroup mRoot;

	public CustomProgressDialog(Context c) {
		super(c,R.style.CustomProgressDialog);
		onCreateCustomProgressDailog(c);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		onCreateCustomProgressDailog(context);
	}

	public CustomProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		onCreateCustomProgressDailog(context);
	}
	
	private void onCreateCustomProgressDailog(Context context){
		setContentView(R.layout.custom_progress_dialog);
		mContentTextView = (TextView)findViewById(R.id.customProgressDialogTextView);
		// onTouchEvent reads this view's top edge to decide which touches to pass on.
		mRoot = (ViewGroup)this.findViewById(R.id.root);
	}
	
	public void setMessage(int resId) {
		if (mContentTextView != null && resId > 0) {
			mContentTextView.setText(resId);
		}
	}

	public void setMessage(String message) {
		if (mContentTextView != null) {
			mContentTextView.setText(message);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent cancels the dialog on an outside touch when that behavior is
		// enabled. Returning false for touches whose y lies above mRoot's top skips that path, so
		// such taps do not cancel it.
		if(event.getY() <  mRoot.getTop()){
			return false;
		}else{
			return super.onTouchEvent(event);
		}
	}
	
}
