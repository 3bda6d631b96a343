/*
 * Banner view for one daily item: a large cover image and a title. The padding comes from
 * dimension resources, and the image height is fixed at a 250:620 ratio of a width worked out from
 * the screen. setData loads the cover through FinalBitmap with a placeholder, sets the title and
 * installs a click handler that opens the item's uri with startfrom=inside appended.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.DailyVideoMainItem;
import com.qihoo.video.utils.StartActivityUriUtils;

import net.tsz.afinal.FinalBitmap;

public class DailyVideoMainView extends RelativeLayout {
	private Context mContext;
	
	private ImageView mainImageView;
	private TextView titleTextView;
	
	public DailyVideoMainView(Context context) {
		this(context, null);
	}
	
	public DailyVideoMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// getDimension is truncated to an int here, while the width below uses
		// getDimensionPixelSize, which rounds, so the two can differ by a pixel.
		setPadding((int)getResources().getDimension(R.dimen.daily_main_padding_left),
				(int)getResources().getDimension(R.dimen.daily_main_padding_top),
				(int)getResources().getDimension(R.dimen.daily_main_padding_right),
				(int)getResources().getDimension(R.dimen.daily_main_padding_bottom));
		LayoutInflater.from(context).inflate(R.layout.daily_video_main_view, this);
		mainImageView = (ImageView) findViewById(R.id.daily_main_image);
		int screenWith = mContext.getResources().getDisplayMetrics().widthPixels;
		// The width is the screen width minus the left padding counted for both sides and minus
		// the image margin counted twice.
		int imageWith = screenWith - getResources().getDimensionPixelSize(R.dimen.daily_main_padding_left) * 2 - getResources().getDimensionPixelSize(R.dimen.daily_main_image_margin) * 2;
		// Example: a 1080 px screen with padding 20 and margin 10 gives a width of 1020, so the
		// height is 1020*250/620 = 411 after integer division.
		int imageHeight = imageWith * 250 / 620;
		mainImageView.getLayoutParams().height = imageHeight;
		titleTextView = (TextView) findViewById(R.id.title);
	}
	
	public void setData(final DailyVideoMainItem data) {
		initData(data);
	}
	
	private void initData(final DailyVideoMainItem info) {
		if (info != null) {
			if (!TextUtils.isEmpty(info.cover)) {
				// The width and height are 0 if the view has not been laid out yet, and they are
				// passed on as they are.
				FinalBitmap.getInstance().display(mainImageView, info.cover, null, R.drawable.daily_main_default, mainImageView.getWidth(), mainImageView.getHeight());
			} else {
				// An empty cover still goes through FinalBitmap, with a one-space URL and the same
				// default drawable.
				FinalBitmap.getInstance().display(mainImageView, " ", null, R.drawable.daily_main_default, mainImageView.getWidth(), mainImageView.getHeight());
			}
			
			if (!TextUtils.isEmpty(info.title)) {
				titleTextView.setText(info.title);
			} else {
				titleTextView.setText("");
			}
			
			// The listener captures info and is replaced on each setData call. A null info leaves
			// the previous listener and contents in place.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(info.uri)) {
						Intent intent = new Intent();
						Uri uri = Uri.parse(info.uri);
						// appendQueryParameter adds the parameter without removing any existing
						// startfrom value.
						uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
						StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
					}
					// This is logged on every click, even when the uri is empty and nothing opens.
					Log.d("DailyVideo", "MobclickAgent.onEvent dailyitemclick");
				}
			});
		}
	}
}
