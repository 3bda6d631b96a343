/*
 * Inflates the download progress layout into this frame and looks up its progress bar and text;
 * all three constructors take the same init path. When built from an Activity, it also adds
 * FLAG_LAYOUT_NO_LIMITS to that activity's window, letting the window's layout extend past the
 * screen decorations.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.video.user.R;

public class DownloadSoView extends FrameLayout {

	private TextView mProgressText;
	private ProgressBar mProgressBar;
	
	public DownloadSoView(Context context) {
		super(context);
		init(context);
	}
	
	public DownloadSoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DownloadSoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater _li = LayoutInflater.from(context);
		_li.inflate(R.layout.download_so_layout, this);
		initViews();
		if(context instanceof Activity) {
			Activity _activity = (Activity) context;
			
			_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * Protected so a subclass can look up other views; the layout must be inflated before this
	 * runs.
	 */
	protected void initViews() {
		mProgressBar = (ProgressBar)findViewById(R.id.so_download_progress);
		mProgressText = (TextView)findViewById(R.id.so_download_text);
	}
}
