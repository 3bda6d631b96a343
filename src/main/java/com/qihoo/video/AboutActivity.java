/*
 * Shows the about screen: it loads the about layout, sets the title, and makes the declaration
 * text open DeclareActivity. It styles the site link text and sends clicks on both site views to
 * VideoWebSiteActivity with a fixed URL. It also shows the app version name prefixed with "v". A
 * back click finishes the activity.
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
public class AboutActivity extends CustomActivity implements View.OnClickListener {
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_about_layout);
        
        String title = getString(R.string.setting_about);
        setTitle(title);
        
        // The declaration view's id comes from the com.qihoo.video.user resource class, not from
        // this package's R.
        TextView declareTextView = (TextView)findViewById(com.qihoo.video.user.R.id.declareTextView);
        declareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, DeclareActivity.class);
				AboutActivity.this.startActivity(intent);
			}
		});
        
        TextView siteTextView = (TextView) this.findViewById(R.id.textview_site);
        siteTextView.getPaint().setAntiAlias(true);
        siteTextView.setLinkTextColor(Color.GREEN); 
        // setFlags replaces the paint's whole flag set, which clears the anti-alias bit set above,
        // so anti-aliasing has to be turned back on in the next line.
        siteTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        siteTextView.getPaint().setAntiAlias(true);
        
        TextView site = (TextView)findViewById(R.id.site);
        // Both site views share this activity's onClick, which ignores which view was tapped.
        site.setOnClickListener(this);
        siteTextView.setOnClickListener(this);
        
	    TextView versionName = (TextView)findViewById(R.id.versionname);
	    // The version name is prefixed with "v", so a version name of 2.1 is shown as "v2.1".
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
