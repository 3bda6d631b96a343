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
		setPadding((int)getResources().getDimension(2131165311),
				(int)getResources().getDimension(2131165310),
				(int)getResources().getDimension(2131165313),
				(int)getResources().getDimension(2131165314));
		LayoutInflater.from(context).inflate(2130903113, this);
		mainImageView = (ImageView) findViewById(2131034426);
		int screenWith = mContext.getResources().getDisplayMetrics().widthPixels;
		// Image width is the screen width minus twice each of two horizontal dimensions.
		int imageWith = screenWith - getResources().getDimensionPixelSize(2131165311) * 2 - getResources().getDimensionPixelSize(2131165312) * 2;
		// Fixed 620:250 aspect ratio, e.g. a 620 px width gives a 250 px height.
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
				// Width and height are read when data is bound and may be 0 before the first
				// layout pass.
				FinalBitmap.getInstance().display(mainImageView, info.cover, null, 2130837638, mainImageView.getWidth(), mainImageView.getHeight());
			} else {
				// With no cover, a single space is passed as the address so the loader still runs
				// and the placeholder is shown.
				FinalBitmap.getInstance().display(mainImageView, " ", null, 2130837638, mainImageView.getWidth(), mainImageView.getHeight());
			}
			
			if (!TextUtils.isEmpty(info.title)) {
				titleTextView.setText(info.title);
			} else {
				// Views may be reused, so an empty title clears the old text.
				titleTextView.setText("");
			}
			
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(info.uri)) {
						Intent intent = new Intent();
						Uri uri = Uri.parse(info.uri);
						// Every click-through carries startfrom=inside on the target URI.
						uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
						StartActivityUriUtils.startActivityFormUri(mContext, intent, uri);
					}
					Log.d("DailyVideo", "MobclickAgent.onEvent dailyitemclick");
				}
			});
		}
	}
}
