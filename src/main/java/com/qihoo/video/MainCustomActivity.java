/*
 * Base for screens that share a custom title bar with game, search, offline-cache and history
 * buttons. Subclasses call setContentView, which installs the title layout, binds its views and
 * shows the game button only when AppSettings allows it. Clicks open the matching screen, guarded
 * by isStart so that only one launch happens until the screen resumes.
 */
package com.qihoo.video;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.game.GameActivity;
import com.qihoo.video.utils.AppSettings;

public abstract class MainCustomActivity extends DoubleCilckBackExitActivity implements View.OnClickListener {
	/**
	 * Set on the first title-bar click and reset in onResume, so rapid repeated taps start only
	 * one activity.
	 */
	private boolean isStart = false;
	private ImageView titlebarGame = null;
	private ImageView titlebarSearch = null;
	private TextView titleText;
	private ImageView titlebarPlayrecoder = null;
	private ImageView titlebarOffline = null;

	private TextView badgeTextView = null;
	protected ImageView badgeImageView = null;

	abstract void OnBannerClick();

	@Override
	public void setContentView(int layoutResID) {
		// The custom title must be requested before the content is set, which is why this override
		// wraps super.setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleText = (TextView) findViewById(R.id.titlebar_text);
		titlebarGame = (ImageView) findViewById(R.id.titlebar_game);
		titlebarSearch = (ImageView) findViewById(R.id.titlebar_search);
		titlebarPlayrecoder = (ImageView) findViewById(R.id.titlebar_playrecoder);
		titlebarOffline = (ImageView) findViewById(R.id.titlebar_offline);
		badgeTextView = (TextView) findViewById(R.id.titlebar_badge);
		badgeImageView = (ImageView) findViewById(R.id.titlebar_game_round);

		titlebarGame.setOnClickListener(this);
		titlebarSearch.setOnClickListener(this);
		titlebarPlayrecoder.setOnClickListener(this);
		titlebarOffline.setOnClickListener(this);

		if (AppSettings.getInstance().getShouldShowGameCenter()) {
			titlebarGame.setVisibility(View.VISIBLE);
		} else {
			titlebarGame.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (isStart) {
			return;
		}
		isStart = true;

		if (R.id.titlebar_game == v.getId()) {
			// The first game click hides the badge image and records the click, so the badge stays
			// hidden afterwards.
			if (!AppSettings.getInstance().isGameEntryClicked()) {
				setBadgeImageVisiable(View.INVISIBLE);
				AppSettings.getInstance().setGameEntryClicked(true);
			}
			Intent i = new Intent(this, GameActivity.class);
			startActivity(i);
		} else if (R.id.titlebar_search == v.getId()) {
			Intent i = new Intent(this, SearchActivity.class);
			startActivity(i);
		} else if (R.id.titlebar_offline == v.getId()) {// 进入离线缓存页
			Intent intent = new Intent(this, OffLineActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
		}else if (R.id.titlebar_playrecoder== v.getId()) {
			Intent i = new Intent(this, HistoryActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Shows a count badge for positive values and caps the text at 99+, so 150 shows 99+ and 7
	 * shows 7; zero or less hides it and restores the default text.
	 */
	public void setBadgeInfo(int value) {
		if (value > 0) {
			String msg = null;
			badgeTextView.setVisibility(View.VISIBLE);
			if (value > 99) {
				msg = "99+";
			} else {
				msg = String.valueOf(value);
			}

			badgeTextView.setText(msg);
		} else {
			badgeTextView.setVisibility(View.GONE);
			badgeTextView.setText(R.string.tv_default_num);
		}
	}

	public void setBadgeImageVisiable(int visibility) {
		if (null != badgeImageView) {
			badgeImageView.setVisibility(visibility);
		}
	}

	public void setMainTitle(String str) {
		if (null != titleText) {
			titleText.setText(str);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStart = false;
	}
}
