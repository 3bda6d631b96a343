package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.DeclareActivity;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.TextParser;

public class AgreeWidget  extends LinearLayout {
	
	private Context mContext;
	private Button agreeBtn;
	private TextView mTextView;

	/**
	 * All three constructors share init, so the view is built the same way from code or from XML.
	 */
	@SuppressLint("NewApi")
	public AgreeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AgreeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AgreeWidget(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		inflate(context, R.layout.agree_widget, this);
		agreeBtn = (Button) findViewById(R.id.agree_btn);
		mTextView = (TextView) findViewById(R.id.copyright_info);
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mTextView.setText(getResources().getString(R.string.copy_right_info_ext));
		}
		
		TextView versionText = (TextView) findViewById(R.id.version);		
		// Wraps the version name in parentheses with a leading V.
		versionText.setText("(V" + AppInfo.getAppVersionName(context) + ")");
		
		TextView agreeContent = (TextView) findViewById(R.id.agree_content);
		
		TextParser textParser = new TextParser();
		textParser.append(context.getString(R.string.agree_reading_one));
		textParser.append(context.getString(R.string.agree_an));
		// The declaration phrase gets a click listener that starts DeclareActivity with no extras.
		textParser.append(context.getString(R.string.declare), true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent declareIntent = new Intent(mContext, DeclareActivity.class);
				mContext.startActivity(declareIntent);
			}
		});
		textParser.append(context.getString(R.string.agree_an));
		textParser.append(context.getString(R.string.privacy), true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent declareIntent = new Intent(mContext, DeclareActivity.class);
				// Same screen as the declaration link; this extra is the only difference between
				// the two.
				declareIntent.putExtra("privacy_declare", true);
				mContext.startActivity(declareIntent);
			}
		});
		
		// The assembled pieces are applied to the agree_content text view in one call, after all
		// appends.
		textParser.parse(agreeContent);
		

	}
	
	public void setOnButtonClickListener(OnClickListener listener) {
		agreeBtn.setOnClickListener(listener);
	}
}
