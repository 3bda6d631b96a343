/*
 * Starts playback of a video described by intent extras from a transparent screen that shows only
 * toasts and dialogs, without building a layout of its own. onCreate checks the network and may
 * ask for confirmation on 3G, then getDataAndPlay reads the extras. When a catalog is given, a
 * DetailRequest runs and its result comes back through OnRecivedData, which can apply watch
 * history and the chosen website before playVideo builds a PlayerInfo for PlayerStarter. Without a
 * catalog, the video is handed to PlayerStarter at once as a short video. The fields act as shared
 * state filled from the extras, history and the detail response, and onStop finishes the activity.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.DetailRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.HistoryManager;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.WatchHistory;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.utils.NetWorkState;

public class MiniHandlerPlayActivity extends FrameActivity implements AsyncRequest.OnRecivedDataListener {

	// catalog
	byte cat = -1;
	
	// id 及播放序号
	int playIndex = 0;
	String id = null;
	String varietyIndex = null;
	
	/**
	 * When there is no catalog, a non-empty value becomes the player URL. In catalog 3 it is
	 * passed through unchanged.
	 */
	String xstm = null;

	/**
	 * A single Toast is reused, so each new message replaces the text on screen instead of queuing
	 * another toast.
	 */
	private Toast mToast; // 全局Toast对象
	
	/**
	 * In catalog 3 this intent value takes priority over the selected website's default play link.
	 */
	String refUrl = null;

	/**
	 * The extras can turn this off. It defaults to true, so history is consulted unless told
	 * otherwise.
	 */
	private boolean isLoadHistory = true;

	/**
	 * Stays 0 unless loadHistory reads a watch time, and catalog 3 always resets it to 0.
	 */
	long playTimeStamp = 0;

	/**
	 * Set by OnRecivedData and read by playVideo, which returns early while it is still null.
	 */
	DetailInfo detailinfo = null;

	/**
	 * Applied to the website list before playVideo asks for the selected website.
	 */
	int selectedWebsiteIndex = 0; // 选择的站点，默认为0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Finishing and returning before the extras are read means no dialog or request is started
		// for an activity that is closing.
		if (!NetWorkState.isNetworkAvailable(this)) {
			Toast.makeText(this, com.qihoo.video.user.R.string.network_invaild, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// The catalog is read here only to decide on the 3G prompt; getDataAndPlay reads it
			// again.
			cat = IntentParser.BundleParser.getByte("cat", (byte) -1, bundle);
		}
		
		// Only catalog playback prompts on 3G, and short videos without a catalog skip the dialog.
		if (NetWorkState.is3G(this) && cat != -1) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.notice)
			.setMessage(R.string.load_data_on3gnetwork)
			.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getDataAndPlay();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		} else {
			getDataAndPlay();
		}
	}

	private void getDataAndPlay() {
		// Either message is only informational, and loading continues in both cases.
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			showToast(this, R.string.no_support_wlan);
		} else {
			showToast(this, R.string.waiting_to_loading);
		}
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is requested or played.
		if (bundle != null) {
			cat = IntentParser.BundleParser.getByte("cat", (byte) -1, bundle);
			xstm = IntentParser.BundleParser.getString("xstm", bundle);
			refUrl = IntentParser.BundleParser.getString("refUrl", bundle);
			if(cat != -1){
				// 有分类时需要先请求详情信息
				id = IntentParser.BundleParser.getString("id", bundle);
				playIndex = IntentParser.BundleParser.getInt("playIndex",0, bundle);
				varietyIndex = IntentParser.BundleParser.getString("varietyIndex",bundle);
				selectedWebsiteIndex = IntentParser.BundleParser.getInt("selectedWebSiteIndex", bundle);
				isLoadHistory = IntentParser.BundleParser.getBoolean("isLoadHistory", true, bundle);
				
				// The response is delivered to OnRecivedData because this activity is the
				// listener. launchFromStr and zsParams come from the base activity.
				DetailRequest request = new DetailRequest(null, null,null);
				request.setOnRecivedDataListener(this);
				request.executeOnPoolExecutor(id,Byte.toString(cat), launchFromStr, zsParams);
			} else {
				Log.d("meng","播放短视频" + launchFromStr + zsParams);
				// A non-empty xstm is played as catalog 0. Otherwise refUrl is opened as a web
				// URL, even if it is null.
				if(xstm != null && xstm.length()>0) {
					PlayerInfo playerinfo = new PlayerInfo();
					playerinfo.setXstmUrl(xstm);
					playerinfo.setRefUrl(refUrl);
					playerinfo.setCatlog((byte)0);
					playerinfo.setRequestSource(launchFromStr);
					playerinfo.setZsParams(zsParams);
					PlayerStarter.getInstance(this).startPlayer(playerinfo);
				} else {
					// 提供短视频播放方式
					PlayerStarter.getInstance(this).startPlayWebUrl(refUrl);
				}
			} // end of if(cat != -1)
		} // end of if (bundle != null)
	} // end of getDataAndPlay()

	private void showToast(Context context, int resId){
		// Resource ids are positive, so zero or negative ids are ignored.
		if (resId <= 0)
	        return;
	    
	    if(mToast == null){
	        mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	    } else {
	        mToast.setText(resId);
	    }
	    mToast.show();
	}
	
	@Override
	protected void onStop() {
		// Finishing on stop means that once another screen covers this one, coming back does not
		// show the empty transparent activity.
		finish();
		super.onStop();
	}
	
	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		if (request instanceof DetailRequest) {
			// A cancelled request or a missing result ends the screen with a network message.
			if (request.isCancelled() || data == null) {
				Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			if (data != null && data instanceof DetailInfo) {
				detailinfo = (DetailInfo) data;
				// A missing id or a catalog below 1 ends the screen through showPlayError.
				if (detailinfo.id == null || detailinfo.id.length() == 0
						|| detailinfo.catalog < 1) {
					showPlayError();
					return;
				}

				// History must be loaded before playVideo, because it may overwrite playIndex and
				// playTimeStamp, which are copied into PlayerInfo.
				if (isLoadHistory) {
					loadHistory(detailinfo);
				}

				if (detailinfo.websiteInfos != null) {
					detailinfo.websiteInfos.setSelectedIndex(selectedWebsiteIndex);
				}
				playVideo();
			}
		}
	} // end of OnRecivedData()
	
	private void playVideo() {
		
		boolean isDevice = AppInfo.isDevicePlay(this);
		// When device playback is refused, only a toast is shown and the activity is not finished
		// here.
		if (isDevice == false) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.p30_8), Toast.LENGTH_SHORT).show();
			return;
		}
		
		/*
		 * 播放参数准备
		 */
		if (detailinfo == null || detailinfo.websiteInfos == null || detailinfo.errCode!=0)
			return; // 数据是否正确获取
		PlayerInfo playerinfo = new PlayerInfo();
		playerinfo.setFromPage(WatchHistory.GOINGTO_DETAILPAGE);
		playerinfo.setVideoTitle(detailinfo.title);
		playerinfo.setRequestSource(launchFromStr);
		playerinfo.setZsParams(zsParams);
		
		String xstmUrl = null;
		String refUrl = null;

		WebsiteInfo websiteinfo = detailinfo.websiteInfos.getSelectedWebsiteInfo();
		
		// The switch uses cat from the intent, not detailinfo.catalog. Values outside 1 to 4 start
		// nothing.
		switch (cat) {
		case 1: // 单片
			if(websiteinfo != null) {
				xstmUrl = websiteinfo.getXstm();
				refUrl = websiteinfo.getDefaultPlaylink();
			
				playerinfo.setPlayTimeStamp(playTimeStamp);
				playerinfo.setVideoId(detailinfo.id);
				playerinfo.setVideoWebSite(detailinfo.websiteInfos);
				playerinfo.setCatlog(cat);

				
				// Calls getSelectedWebsiteInfo again only when the first lookup gave a null xstm
				// or link.
				if (xstmUrl == null && detailinfo.websiteInfos.getSelectedWebsiteInfo() != null) {
					xstmUrl = detailinfo.websiteInfos.getSelectedWebsiteInfo().getXstm();
				}
				playerinfo.setXstmUrl(xstmUrl);
				
				if (refUrl == null && detailinfo.websiteInfos.getSelectedWebsiteInfo() != null) {
					refUrl = detailinfo.websiteInfos.getSelectedWebsiteInfo().getDefaultPlaylink();
				}
				playerinfo.setRefUrl(refUrl);		
	
				PlayerStarter.getInstance(this).startPlayer(playerinfo);
			} else {
				String message = getResources().getString(R.string.no_avliable_website);
				String okString = getResources().getString(com.qihoo.video.user.R.string.common_ok);
				String title = getResources().getString(R.string.common_tip);
				new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okString, null)
				.show();
			}
			break;
		case 2:
		case 4:
			// Catalogs 2 and 4 set no URLs. The player gets the intent id and playIndex, which may
			// come from history, as the play count.
			playerinfo.setPlayTimeStamp(playTimeStamp);
			playerinfo.setVideoId(id);
			playerinfo.setCatlog(cat);
			playerinfo.setPlayCount(playIndex);
			playerinfo.setVideoWebSite(detailinfo.websiteInfos);
			
			PlayerStarter.getInstance(this).startPlayer(playerinfo);
			break;
		case 3:// 综艺
			playerinfo.setPlayTimeStamp(playTimeStamp);
			// The local refUrl hides the field. For example, an intent refUrl "a" gives "a". A
			// null intent value with a website gives that website's default link, and a null with
			// no website stays null.
			refUrl = (this.refUrl != null || websiteinfo == null) ? this.refUrl : websiteinfo.getDefaultPlaylink();
			
			playerinfo.setVarietyIndex(varietyIndex);
			playerinfo.setVideoId(id);
			playerinfo.setCatlog(cat);
			playerinfo.setVideoWebSite(detailinfo.websiteInfos);
			playerinfo.setXstmUrl(xstm);
			playerinfo.setRefUrl(refUrl);

			PlayerStarter.getInstance(this).startPlayer(playerinfo);
			break;
		}
	}

	private void loadHistory(DetailInfo detailinfo) {
		HistoryManager mHistoryManager = CacheDataManager.getInstance()
				.getHistoryManager();
		// The lookup uses the detail's id and catalog. A null history leaves playIndex and
		// playTimeStamp as they are.
		WatchHistory history = mHistoryManager.getPalyIndexBy(detailinfo.id,
				detailinfo.catalog);
		// Catalog 3 always starts from time 0 and keeps the intent's playIndex.
		if (detailinfo.catalog == 3) {
			playTimeStamp = 0;
		} else {
			if (history != null) {
				playIndex = history.getPlayIndex();
				playTimeStamp = history.getWatchTime();
			}
		}
	}

	private void showPlayError() {
		Toast.makeText(this, R.string.bad_network_noplay_local,
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
