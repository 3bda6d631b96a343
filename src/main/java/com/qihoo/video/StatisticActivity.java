/*
 * A base Activity that forwards pause and resume to two tracking managers and can relaunch the
 * app's launcher entry when it is destroyed. It also offers helpers to open a URI, optionally
 * tagged with startfrom=inside, and to jump back to the main activity at a chosen page. Subclasses
 * call setLaunchAfterFinish(true) before finishing to get the relaunch in onDestroy.
 */
package com.qihoo.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.offlineactive.OfflineAgent;
import com.qihoo.video.utils.StartActivityUriUtils;

public class StatisticActivity extends Activity{
	public static final String EXTAR_HOME_INDEX = "index";
	public static final String EXTAR_URI = "uri";
	/**
	 * Read only in onDestroy; while it stays false, destroying the activity does nothing extra.
	 */
	boolean mlauchAfterFinish = false;
	
	protected void onPause() {
		super.onPause();
		// Pause notifies OfflineAgent first and onResume notifies it last, so the two managers'
		// calls nest in mirrored order.
		OfflineAgent.onPause(this);
		ActionMarkerManager.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		ActionMarkerManager.onResume(this);
		OfflineAgent.onResume(this);
	}
	
	public void setLaunchAfterFinish(boolean flag){
		mlauchAfterFinish = flag;
	}
	
	public boolean getLaunchAfterFinish(){
		return mlauchAfterFinish;
	}
	
	@Override
	protected void onDestroy() {
		if(mlauchAfterFinish){
			// Any exception here, including one from a null launch intent when the package has no
			// launcher activity, is printed and swallowed so super.onDestroy still runs.
			try {
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
						"com.qihoo.video");
				startActivity(LaunchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	public void startActivity(String uri, boolean isInside) {
		if (!TextUtils.isEmpty(uri)) {
			Intent intent = new Intent();
			Uri mUri = Uri.parse(uri);
			if (isInside) {
				Uri.Builder builder = mUri.buildUpon();
				builder.appendQueryParameter("startfrom", "inside");
				mUri = builder.build();
			}
			StartActivityUriUtils.startActivityFormUri(this, intent, mUri);
		}
	}

	/**
	 * 启动uri
	 * 
	 * @param uri
	 *            uri
	 * @param isInside
	 *            是否是inside 弹层
	 */
	public void startActivity(Uri uri, boolean isInside) {
		// A failure to start anything for the URI is caught and shown as a long toast instead of
		// crashing the caller.
		try {
			if (uri != null) {
				Intent intent = new Intent();
				if (isInside) {
					Uri.Builder builder = uri.buildUpon();
					builder.appendQueryParameter("startfrom", "inside");
					uri = builder.build();
				}
				intent.setData(uri);
				StartActivityUriUtils.startActivityFormUri(this, intent, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.no_apps_available, Toast.LENGTH_LONG)
					.show();
		}
	}	
	
	protected void toMainActivity(int pageIndex) {
		Intent intent = new Intent(this, QihuVideoMainActivity.class);
		intent.putExtra(EXTAR_HOME_INDEX, pageIndex);
		// CLEAR_TOP with SINGLE_TOP finishes activities above an existing main activity and hands
		// it this intent rather than creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		QihuVideoMainActivity.clearInstanceCount();
		startActivity(intent);
	}
	
	/** 返回主ACT */
	protected void toMainActivity() {
		toMainActivity(-1);
	}
	
}
