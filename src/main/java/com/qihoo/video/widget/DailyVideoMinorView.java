/*
 * List-row view for one minor daily item, with a cover image, a title and a description over a
 * fixed background. setData loads the cover through FinalBitmap with a placeholder, sets both
 * texts, and installs a click handler that opens the item's uri with startfrom=inside appended. A
 * null item leaves the view's earlier contents and listener untouched.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.DailyVideoMinorItem;
import com.qihoo.video.utils.StartActivityUriUtils;

import net.tsz.afinal.FinalBitmap;

public class DailyVideoMinorView extends LinearLayout {
	private Context mContext;

	private ImageView mainImageView;
	private TextView titleTextView;
	private TextView descTextView;

	public DailyVideoMinorView(Context context) {
		this(context, null);
	}

	public DailyVideoMinorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.daily_minor_bg);		
		LayoutInflater.from(context).inflate(R.layout.daily_video_minor_view, this);
		mainImageView = (ImageView) findViewById(R.id.daily_minor_image);
		titleTextView = (TextView) findViewById(R.id.title);
		descTextView = (TextView) findViewById(R.id.desc);
	}
	
	public void setData(final DailyVideoMinorItem data) {
		initData(data);
	}

	private void initData(final DailyVideoMinorItem info) {
		if (info != null) {
			if (!TextUtils.isEmpty(info.cover)) {
				// The image size is read at call time and is 0 before layout, unlike the main
				// view, whose height is preset.
				FinalBitmap.getInstance().display(mainImageView, info.cover, null, R.drawable.daily_minor_default, mainImageView.getWidth(), mainImageView.getHeight());
			} else {
				// An empty cover still goes through FinalBitmap, with a one-space URL and the
				// minor default drawable.
				FinalBitmap.getInstance().display(mainImageView, " ", null, R.drawable.daily_minor_default, mainImageView.getWidth(), mainImageView.getHeight());
			}

			if (!TextUtils.isEmpty(info.title)) {
				titleTextView.setText(info.title);
			} else {
				titleTextView.setText("");
			}
			
			// The item's detail field fills the description line. An empty value clears the line
			// so a recycled view does not keep old text.
			if (!TextUtils.isEmpty(info.detail)) {
				descTextView.setText(info.detail);
			} else {
				descTextView.setText("");
			}

			// Each setData call replaces the listener, which captures the current info object.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(info.uri)) {
						Intent intent = new Intent();
						Uri uri = Uri.parse(info.uri);
						// The query parameter is added on top of whatever the stored uri already
						// carries.
						uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
						StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
					}					
					Log.d("DailyVideo", "MobclickAgent.onEvent dailyitemclick");
				}
			});
		}
	}
	
}
