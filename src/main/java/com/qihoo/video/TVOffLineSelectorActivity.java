/*
 * Download episode picker that fills a TVOffLineDramaAnthologyWidget from intent extras. Without a
 * "downloaded" extra it uses the passed site straight away. When "downloaded" equals "downloaded",
 * it fetches the detail page and reselects the site and quality stored in "webKey"; OnRecivedData
 * then fills the widget. downKey decides which lifecycle callback resumes the widget, and
 * detailRequest prevents overlapping fetches.
 */
package com.qihoo.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DetailRequest;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.TVOffLineDramaAnthologyWidget;

public class TVOffLineSelectorActivity extends CustomActivity implements
		AsyncRequest.OnRecivedDataListener, CustomActivity.OnRightButtonCheckedListener {
	private TVOffLineDramaAnthologyWidget widget = null;
	private DetailRequest detailRequest = null;
	private String videoId = null;
	private WebsiteInfo websiteInfo = null;
	private String posterImageUrl = null;
	private byte cat;
	private DetailInfo detailinfo = null;
	/**
	 * Mode flag from the "downloaded" extra; empty means the site data came with the intent.
	 */
	private String downKey = null;
	/**
	 * Site and quality to reselect once the fetch returns, read from the "webKey" extra.
	 */
	private WebsiteInfo webKey = null;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("meng", "zsParams"+zsParams);
		widget = new TVOffLineDramaAnthologyWidget(this);

		setContentView(widget);
		setTitle(R.string.dramaanthology_activity);
		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			downKey = IntentParser.BundleParser.getString("downloaded",
					bundleData);
			cat = IntentParser.BundleParser.getByte("cat", bundleData);
			videoId = IntentParser.BundleParser
					.getString("videoId", bundleData);
			posterImageUrl = IntentParser.BundleParser.getString("posterImageUrl", bundleData);
			title = IntentParser.BundleParser.getString("title", bundleData);
			// Any other non-empty downKey value leaves the widget without data.
			if (TextUtils.isEmpty(downKey)) {
				websiteInfo = (WebsiteInfo) IntentParser.BundleParser.get(
						"website", bundleData);	
				setWidgetDatas(cat, videoId, posterImageUrl, websiteInfo);			
			} else if (downKey.equals("downloaded")) {
				webKey = (WebsiteInfo) IntentParser.
						getSerializableExtra("webKey", getIntent());
				onReLoad();
			}
			// Registers for title-bar button checks; the second button opens the offline list.
			checkedListener = this;
			setSecondButtonDrawable(R.drawable.add_favorite_button_bg);
		} else {
			// With no extras there is nothing to show, so the screen closes.
			finish();
		}
	}
	public String getDownKey() {
		return downKey;
	}

	private void setWidgetDatas(byte cat, String videoId, String posterImageUrl, WebsiteInfo info) {
		if (null == widget) {
			return;
		}
		// 设置集数相关信息
		widget.setCatlog(cat);
		widget.setVideoId(videoId);
		widget.setPosterImageUrl(posterImageUrl);
		widget.setWebsiteInfo(info);
		widget.setTitle(title);
	}
	public void onReLoad() { // 网络错误后重新加载
		requestDetailPage(videoId, Byte.toString(cat));
	}

	private void requestDetailPage(String videoID, String cat) {

		if (NetWorkState.isNetworkAvailable(this)) {
			// A request already in flight is not repeated; OnRecivedData resets detailRequest to
			// null when it returns.
			if (detailRequest == null) {
				String text = getResources().getString(R.string.loading_tips);
				String requestForm = getResources().getString(
						R.string.request_detailview);
				detailRequest = new DetailRequest(TVOffLineSelectorActivity.this,
						requestForm, text);
				detailRequest.setOnRecivedDataListener(this);
				detailRequest.executeOnPoolExecutor(videoID, cat, launchFromStr,zsParams);
			}
		} else {
			// Without a network the widget shows its no-network state, and onReLoad can retry.
			setNotNetVisibility(true);
		}
	}

	public void setNotNetVisibility(boolean state) {
		if (widget != null) {
			widget.setNotNetVisibility(state);
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object DObject) {
		// Only a DetailInfo from the current request is used; null data or another request gets an
		// error toast. detailRequest is cleared in every case, so onReLoad can start again.
		if (request == detailRequest && DObject != null) {
			if (DObject instanceof DetailInfo) {
				detailinfo = (DetailInfo) DObject;
				if (detailinfo.errCode == 0) {	
					setNotNetVisibility(false);
					if (detailinfo.websiteInfos != null) {
						// Restores the site and quality saved in webKey, only when both keys
						// exist, before the selected site is read.
						if (webKey != null && webKey.getQualityKey() != null && webKey.getWebsiteKey() != null) {
							detailinfo.websiteInfos.setSelectedWebsite(webKey.getWebsiteKey()
									, webKey.getQualityKey());
						}
						setWidgetDatas(detailinfo.catalog, videoId, posterImageUrl, 
								getCurWebsiteInfo(webKey, detailinfo.websiteInfos.getSelectedWebsiteInfo()));	
						
						widget.onResumeView();		
									
					}
				} else {
					// A nonzero errCode shows a toast, then closes the screen after 1000 ms.
					showToast(R.string.connect_error_network_status_code);
					MainThreadHandlerUtil.getMainThreadHandler().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 1000);
				}
			}
		} else {
			showToast(R.string.connect_error_prompt);
		}
		detailRequest = null;
	}

	/**
	 * Returns curWebsiteInfo unchanged; the first argument does not affect the result.
	 */
	private WebsiteInfo getCurWebsiteInfo(WebsiteInfo nearestWebsiteInfo,
			WebsiteInfo curWebsiteInfo) {
		WebsiteInfo websiteInfo = curWebsiteInfo;

		return websiteInfo;
	}

	private void showToast(int resID) {
		// Non-positive resource ids are ignored.
		if (resID > 0) {
			String text = getResources().getString(resID);
			Toast.makeText(TVOffLineSelectorActivity.this, text,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// In downloaded mode the first widget resume happens in OnRecivedData once data exists, so
		// here only later restarts resume it. In the other mode onResume does this every time.
		if (!TextUtils.isEmpty(downKey)) {
			widget.onResumeView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(downKey)) {
			widget.onResumeView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		widget.onPauseView();
	}
	@Override
	public void onFirstButtonChecked(boolean isChecked) {

	}

	@Override
	public void onSecondButtonChecked(boolean isChecked) {
	     Intent intent = new Intent();  
		// launchFrom 1 opens MiniOffLineActivity and any other value opens OffLineActivity; both
		// receive "index" 1.
		if (launchFrom == 1) {
			intent.setClass(TVOffLineSelectorActivity.this,
					MiniOffLineActivity.class);
		}else{
			intent.setClass(TVOffLineSelectorActivity.this,
					OffLineActivity.class);
		}
        intent.putExtra("index", 1);
        // With CLEAR_TOP, if the offline list is already in the task, the activities above it are
        // closed and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);  
}
}
