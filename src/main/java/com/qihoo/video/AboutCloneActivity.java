/*
 * Same about screen as AboutActivity but built on the setting_about_clone_layout layout. It sets
 * the title, opens DeclareActivity from the declaration text, and underlines the site link. Taps
 * on either site view go to VideoWebSiteActivity with a fixed URL, and the version name is shown
 * with a "v" prefix. A back click finishes the activity.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.video.utils.AppInfo;

@SuppressLint("ResourceAsColor")
public class AboutCloneActivity extends CustomActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_about_clone_layout);

		String title = getString(R.string.setting_about);
		setTitle(title);

		TextView declareTextView = (TextView) findViewById(com.qihoo.video.user.R.id.declareTextView);
		declareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutCloneActivity.this,
						DeclareActivity.class);
				AboutCloneActivity.this.startActivity(intent);
			}
		});

		TextView siteTextView = (TextView) this
				.findViewById(R.id.textview_site);
		siteTextView.getPaint().setAntiAlias(true);
		siteTextView.setLinkTextColor(Color.GREEN);
		// setFlags overwrites every paint flag, including the anti-alias bit set just before, so
		// anti-aliasing is enabled again afterwards.
		siteTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		siteTextView.getPaint().setAntiAlias(true);

		TextView site = (TextView) findViewById(R.id.site);
		// The site label and the link text both route to the single onClick below.
		site.setOnClickListener(this);
		siteTextView.setOnClickListener(this);

		TextView versionName = (TextView) findViewById(R.id.versionname);
		versionName.setText("v" + AppInfo.getAppVersionName(this));
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, VideoWebSiteActivity.class);
		intent.putExtra("loadUrl", "http://video.example/");
		startActivity(intent);
	}

	@Override
	public void onBackClick() {
		finish();
	}
}
