/*
 * A test screen that moves one SmallVideoWidget between two containers on tap and plays a
 * different prepared PlayerInfo in each, with ads enabled only for the second. onCreate builds the
 * widget and both PlayerInfo objects, and onClick attaches the widget to the tapped container and
 * starts playback there. The pause, resume and key callbacks forward to the widget so that it
 * follows the activity.
 */
package com.qihoo.video.test;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.video.FrameActivity;
import com.qihoo.video.R;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.widget.SmallVideoWidget;

public class TestActivity extends FrameActivity implements View.OnClickListener {
	
	private SmallVideoWidget mVideoWidget;
	private FrameLayout mContainer1, mContainer2;
	private FrameLayout.LayoutParams lp;
	private PlayerInfo playInfo1, playInfo2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_activity);
		
		// The title has its own listener, so tapping it closes the screen rather than reaching
		// onClick below.
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv.setVisibility(View.VISIBLE);
		tv.setText("测试");
		
		mContainer1 = (FrameLayout) findViewById(R.id.container1);
		mContainer1.setOnClickListener(this);
		mContainer2 = (FrameLayout) findViewById(R.id.container2);
		mContainer2.setOnClickListener(this);
		
		mVideoWidget = new SmallVideoWidget(this);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		playInfo1 = new PlayerInfo();
		playInfo1.setCatlog((byte) 0);
		playInfo1.setXstmUrl("http://stream.video.example/movie/tudou?url=http%3A%2F%2Fwww.tudou.com%2Fprograms%2Fview%2FLyHGNHqqiAY%2F");
		playInfo1.setRefUrl("http://www.tudou.com/programs/view/LyHGNHqqiAY/");
		playInfo1.setVideoTitle("十位实战最强的女打星 娱乐圈女汉子正流行");
		playInfo1.setEnableAd(false);
		
		playInfo2 = new PlayerInfo();
		playInfo2.setCatlog((byte) 0);
		playInfo2.setXstmUrl("http://stream.video.example/movie/tudou?url=http%3A%2F%2Fwww.tudou.com%2Fprograms%2Fview%2Fi-eUxhVKLGw%2F");
		playInfo2.setRefUrl("http://www.tudou.com/programs/view/i-eUxhVKLGw/");
		playInfo2.setVideoTitle("盘点双11网购坑爹事儿 简直不忍直视");
		playInfo2.setEnableAd(true);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.container1) {
			// Tapping the container that already holds the widget returns early, so the current
			// playback is not restarted.
			if (mVideoWidget.getContainer() == mContainer1) {
				return;
			}
			// Each move passes a fresh MATCH_PARENT params object, so the widget fills whichever
			// container it joins.
			mVideoWidget.setContainer(mContainer1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mVideoWidget.startPlay(playInfo1);
		}else{
			if (mVideoWidget.getContainer() == mContainer2) {
				return;
			}
			mVideoWidget.setContainer(mContainer2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mVideoWidget.startPlay(playInfo2);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mVideoWidget.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mVideoWidget.onResume();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The widget gets the first chance at every key, and only keys it does not consume reach
    	// the inherited handling.
    	if (!mVideoWidget.onKeyDown(keyCode, event)) {
    		return super.onKeyDown(keyCode, event);
		}else {
			return true;
		}
    }
}
