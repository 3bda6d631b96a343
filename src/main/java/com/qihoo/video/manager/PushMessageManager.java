/*
 * Turns incoming push messages into system notifications. A list of raw message data is parsed
 * from JSON bodies, and only the newest message is kept. Each message must pass several filters
 * before anything is shown: the Wi-Fi-only flag, the allowed app version codes, the market
 * channel, and a stored last-seen timestamp. On API 16+, a message with a cover URL has its image
 * loaded after a random delay on a handler thread, retried once, then shown with custom big and
 * small layouts. Otherwise a plain notification is shown. Either way, tapping opens the main
 * activity with the message serialized into the intent.
 */
package com.qihoo.video.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.letv.sdk.qihu.video.R;
import com.qihoo.miop.message.MessageData;
import com.qihoo.video.QihuVideoMainActivity;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.utils.NotificationManagers;
import com.qihoo.video.utils.UniversalSharedPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

	/**
	 * One push message, holding the flags that control filtering and delivery plus the content
	 * used for the notification and for the page the app opens. It is Serializable so it can
	 * travel as an intent extra.
	 */
	public static class MessageBean implements Comparable<MessageBean>, Serializable {

		private static final long serialVersionUID = 1L;

		public long time;
		public String marketId; // 推送所须在市场Id
		public int pagetype; // 消息类型
		public String title;
		public String subtitle;
		public int category; // 视频分类
		public String videoId;
		public int cid;
		public int tid;
		public String xstmUrl;
		public String url;
		public String uri;
		public String tickerText = "";
		public int versionCode = 0;
		public ArrayList<Integer> versionList;
		public String covertxt; // 大图文字
		/**
		 * Count of failed cover-image loads for this message; it is mutated by the loading
		 * callback and checked by canRetry.
		 */
		public int retryTime;
		public int onlyWifi; // 仅wifi推送标志 0:or no value show push
		public int noSound;// 关闭声音
		public int filter;// 类型过滤标记
		public int topicid;
		public String tvName;
		public int tvId;
		public String tvCover;
		public String bgCover;

		public static final int PAGE_TYPE_HOME = 1;// 首页
		public static final int PAGE_TYPE_DETAIL = 2;// 详情页
		public static final int PAGE_TYPE_HTML5 = 3;// 跳转to H5 页面
		public static final int PAGE_TYPE_LIVE_DETAIL = 4;// 跳转到某个直播
		public static final int PAGE_TYPE_LIVE_LIST = 5;// 跳转到一个列表
		public static final int PAGE_TYPE_SHORTVIDEO = 6;//微视频
		public static final int PAGE_TYPE_CHANNELDETAIL = 7;//频道页面
		public static final int PAGE_TYPE_ALBUMDETAIL = 8;//电视剧电影页面
		public static final int PAGE_TYPE_IMAGE_BROWSER = 9;// 图片浏览
		public static final int DEFAULT = 0;//默认

		public MessageBean() {
		}

		public MessageBean(long time, int pagetype, String title, String subtitle, int category, String videoId, String url) {
			super();
			this.time = time;
			this.pagetype = pagetype;
			this.title = title;
			this.subtitle = subtitle;
			this.category = category;
			this.videoId = videoId;
			this.url = url;
		}

		/**
		 * Parses one message body. Top-level keys hold the delivery controls and the nested
		 * "content" object holds what is displayed. Missing keys leave ints at 0 and strings as
		 * the empty string returned by optString. If "content" is absent, every content field
		 * keeps its default, and tickerText stays "". Only malformed JSON throws.
		 */
		public MessageBean(String jsonStr) throws JSONException {
			JSONObject jObj = new JSONObject(jsonStr);
			time = jObj.optLong("time");
			marketId = jObj.optString("marketid");
			pagetype = jObj.optInt("pagetype");
			versionCode = jObj.optInt("versioncode");
			onlyWifi = jObj.optInt("onlyWifi");
			noSound = jObj.optInt("noSound");
			JSONArray array = jObj.optJSONArray("versionlist");
			parseVersionList(array);
			JSONObject contentObject = jObj.optJSONObject("content");
			if (null != contentObject) {
				title = contentObject.optString("title");
				subtitle = contentObject.optString("subtitle");
				videoId = contentObject.optString("videoid");
				category = contentObject.optInt("category");
				url = contentObject.optString("url");
				cid = contentObject.optInt("cid");
				tid = contentObject.optInt("tid");
				xstmUrl = contentObject.optString("xstm");
				filter = contentObject.optInt("filter");
				topicid = contentObject.optInt("topicid");
				tvName = contentObject.optString("tvname");
				tvId = contentObject.optInt("tvid");
				tvCover = contentObject.optString("tvcover");
				bgCover = contentObject.optString("cover");
				covertxt = contentObject.optString("covertxt");
				uri = contentObject.optString("uri");
				// Blanks are stripped from a non-empty uri, so "a b" becomes "ab".
				if (!TextUtils.isEmpty(uri)) {
					uri = uri.replaceAll(" ", "");
				}
				tickerText = contentObject.optString("tickertxt");
			}
		}

		/**
		 * Orders newer messages first: with this.time 100 and another.time 200 the result is 100,
		 * so this sorts after the newer one. messageAdapter relies on this order to pick the
		 * latest message.
		 */
		@Override
		public int compareTo(MessageBean another) {
			return (int) (another.time - time);
		}

		@Override
		public String toString() {
			return "MessageBean [time=" + time + ", marketId=" + marketId + ", pagetype=" + pagetype + ", title=" + title + ", subtitle=" + subtitle + ", category=" + category + ", videoId=" + videoId
					+ ", cid=" + cid + ", tid=" + tid + ", xstmUrl=" + xstmUrl + ", versionCode=" + versionCode + ", url=" + url + ", uri=" + uri + "]";
		}

		/**
		 * True only for page types 1 through 9. DEFAULT (0) and any unknown value give false.
		 */
		public boolean validatePageType() {
			boolean validate = false;
			switch (pagetype) {
			//不符合拉起类型的推送序号，直接剔除
			case PAGE_TYPE_HOME://首页
			case PAGE_TYPE_DETAIL://详情
			case PAGE_TYPE_HTML5://H5页面
			case PAGE_TYPE_LIVE_DETAIL://直播
			case PAGE_TYPE_LIVE_LIST://直播频道列表
			case PAGE_TYPE_SHORTVIDEO://微视频
			case PAGE_TYPE_CHANNELDETAIL://频道
			case PAGE_TYPE_ALBUMDETAIL://影剧详情
			case PAGE_TYPE_IMAGE_BROWSER:// 图片类型
				validate = true;
				break;
			default:
				break;
			}

			return validate;
		}

		/**
		 * Builds versionList from the JSON array, converting each element through its string form.
		 * Empty strings and entries that do not parse as integers are skipped, so ["3", "x", 5]
		 * yields [3, 5]. A missing array leaves versionList null, which pushMessage treats as no
		 * version restriction.
		 */
		private void parseVersionList(JSONArray array) throws JSONException {
			if (null != array) {
				int size = array.length();
				versionList = new ArrayList<Integer>(size);
				for (int i = 0; i < size; i++) {
					String code = array.get(i).toString();
					if (null != code && !"".equals(code)) {
						try {
							versionList.add(Integer.parseInt(code));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		public boolean hasPushCover() {
			if (null != bgCover && !"".equals(bgCover)) {
				return true;
			}

			return false;
		}

		/**
		 * Drops the disk-cached cover image stored under the bgCover URL, if the message has one.
		 */
		public void removePushCover() {
			if (hasPushCover()) {
				FinalBitmap.getInstance().removeDiskCache(bgCover);
			}
		}

		/**
		 * Allows exactly one retry: it is true while retryTime is 0 and false once it reaches 1.
		 */
		public boolean canRetry() {
			if (retryTime < 1) {
				return true;
			}

			return false;
		}
	}

	private static PushMessageManager INSTANCE;
	/**
	 * Preference key for the time of the last accepted message, used to drop repeats and older
	 * messages.
	 */
	private static final String KEY_PUSH_ID = "com.qihoo.video.manager.PushMessageManager.KEY_PUSH_ID";
	/**
	 * Default when no timestamp is stored yet, so the first message with a time of 0 or more
	 * passes the check.
	 */
	private static final int INVALID_ID = -1;
	public static final String KEY_MESSAGE = "com.qihoo.video.manager.PushMessageManager.KEY_DATA";
	public static final String KEY_PAGETYPE = "com.qihoo.video.manager.PushMessageManager.KEY_PAGETYPE";

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public synchronized static PushMessageManager getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new PushMessageManager();
		}
		return INSTANCE;
	}

	private PushMessageManager() {
		super();
	}

	/**
	 * Checks run in this order, and any failed check returns before the notification step: Wi-Fi
	 * requirement, version list, market channel, then timestamp. The push event is recorded before
	 * filtering, so filtered messages are counted too.
	 */
	public void pushMessage(final MessageBean message) {
		ActionMarkerManager.onPushEvent(QihuVideoApplication.getContext(), message.covertxt, 1L);
		// 每次推送时都检查当前网络是否为wifi
		boolean isOnlyWifi = message.onlyWifi != 0;
		if (isOnlyWifi) {
			if (!NetWorkState.isWifi(QihuVideoApplication.getInstance().getApplicationContext())) {
				return;
			}
		}

		// A non-empty versionList restricts delivery to installs whose current version code
		// appears in it. For example, [120, 121] lets version 121 through but drops version 119.
		if (message.versionList != null && message.versionList.size() > 0) {
			boolean update = false;
			int currCode = AppInfo.getAppVersionCode();
			for (Integer versionCode : message.versionList) {
				if (versionCode == currCode) {
					update = true;
					break;
				}
			}
			if (!update) {
				return;
			}
		}
		// A message naming a market is shown only when that market matches the channel in the
		// app's manifest meta-data; an empty marketId matches every install.
		if (!TextUtils.isEmpty(message.marketId) && !message.marketId.equals(getMarketId())) {
			return;
		}
		long timeStamp = message.time;
		SharedPreferences sPref = UniversalSharedPreference.get();
		long pushId = sPref.getLong(KEY_PUSH_ID, INVALID_ID);
		// A message whose time is not newer than the stored one is dropped. If 1000 is stored, a
		// message with time 1000 or 999 is ignored, while 1001 passes and becomes the new stored
		// value.
		if (timeStamp <= pushId) {
			return;
		}
		// The timestamp is stored before the notification is built, so a failed image load or a
		// crash while showing still counts the message as delivered.
		sPref.edit().putLong(KEY_PUSH_ID, timeStamp).commit();

		// The cover path is taken only where custom big notification views are supported (API 16+)
		// and a cover URL exists.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && message.hasPushCover()) {
			delayLoadPushBitmap(message);
		} else {
			showNotifications(message, null);
		}
	}

	/**
	 * Waits a random 0 to 4999 ms, then loads the cover on the default handler thread rather than
	 * on the calling thread.
	 */
	private void delayLoadPushBitmap(final MessageBean message) {
		// 随机延迟加载封面图
		Random random = new Random();
		int delayMillis = random.nextInt(5 * 1000);
		Log.i("PushMessageManager", "delayLoadPushBitmap delayMillis: " + delayMillis);
		HandlerThreadManager.getInstance().getDefaultThreadHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadPushBitmap(message);
			}
		}, delayMillis);
	}

	/**
	 * Starts an asynchronous load and returns null at once; the result arrives through the
	 * listener, which shows the notification itself.
	 */
	public Bitmap loadPushBitmap(final MessageBean message) {

		Log.d("PushMessageManager", "loadPushBitmap: " + message.bgCover);
		FinalBitmap.getInstance().loadImage(message.bgCover, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view) {
				Log.e("PushMessageManager", "loadPushBitmap onLoadingFailed message.retryTime: " + message.retryTime);
				// On the first failure retryTime goes from 0 to 1 and the load is repeated. A
				// second failure falls back to a text-only notification, so a message is never
				// dropped just because of its image.
				if (message.canRetry()) {
					message.retryTime++;
					loadPushBitmap(message);
				} else {
					showNotifications(message, null);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] data) {
				Log.e("PushMessageManager", "loadPushBitmap onLoadingComplete message.retryTime: " + message.retryTime);
				showNotifications(message, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		return null;
	}

	/**
	 * Builds the notification for an accepted message. The push event is recorded here with value
	 * 3, distinct from the value 1 recorded on arrival. A null coverBitmap selects the plain text
	 * form.
	 */
	private void showNotifications(MessageBean message, Bitmap coverBitmap) {

		Log.i("PushMessageManager", "showNotifications coverBitmap " + coverBitmap);
		ActionMarkerManager.onPushEvent(QihuVideoApplication.getContext(), message.covertxt, 3L);
		NotificationManagers nManager = new NotificationManagers(QihuVideoApplication.getContext());
		Intent intent = createPushIntent(message);
		int layoutID = R.layout.notification_new;
		// When clone info is present, the "_box" variants of both the big and small layouts are
		// used instead.
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			layoutID = R.layout.notification_new_box;
		}

		int smallLayoutId = R.layout.notification_new_small;
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			smallLayoutId = R.layout.notification_new_small_box;
		}

		if (coverBitmap != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews bigContentView = createRemoteView(layoutID, message.covertxt, coverBitmap);
			// The small view shows the cover as its icon, the title, the subtitle and the current
			// time formatted as HH:mm by DateUtil's server-time helper.
			RemoteViews contentView = createSmallRemoteView(smallLayoutId, coverBitmap, message.title, message.subtitle, DateUtil.getCurrentDateInServer("HH:mm"));
			nManager.showNotifications(intent, message.title, message.subtitle, bigContentView, contentView, message.noSound, message.tickerText);
		} else {
			nManager.showNotifications(intent, message.title, message.subtitle, message.noSound, message.tickerText);
		}
	}

	private Intent createPushIntent(MessageBean message) {
		Intent intent = new Intent(QihuVideoApplication.getInstance().getApplicationContext(), QihuVideoMainActivity.class);
		// CLEAR_TOP clears the activities above an existing main activity and creates it anew, so
		// onCreate redirects, rather than stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		// The whole message is stored under the "push" key, which the main activity receives in
		// its intent extras.
		bundle.putSerializable("push", message);
		intent.putExtras(bundle);
		return intent;
	}

	@SuppressWarnings("deprecation")
	private RemoteViews createRemoteView(int layoutId, String content, Bitmap bitmap) {
		Context context = QihuVideoApplication.getContext();
		String packageName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(packageName, layoutId);
		contentView.setImageViewBitmap(R.id.cover_image, bitmap);
		contentView.setTextViewText(R.id.noti_text, content);
		return contentView;
	}

	@SuppressWarnings("deprecation")
	private RemoteViews createSmallRemoteView(int layoutId, Bitmap bitmap, String title, String content, String time) {
		Context context = QihuVideoApplication.getContext();
		String packageName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(packageName, layoutId);
		contentView.setImageViewBitmap(R.id.clone_notification_icon, bitmap);
		contentView.setTextViewText(R.id.title, "" + title);
		contentView.setTextViewText(R.id.content, "" + content);
		contentView.setTextViewText(R.id.time, "" + time);
		return contentView;
	}

	/**
	 * Entry point for a batch of raw messages: at most one message, the newest valid one, is
	 * passed on to the filtering path. An empty batch, or one where no body parses, produces
	 * nothing.
	 */
	public void pushMessage(List<MessageData> messageDatasList) {
		MessageBean message = messageAdapter(messageDatasList);
		if (null == message) {
			return;
		}
		Log.i("zyl", message.toString());
		pushMessage(message);
	}

	/**
	 * Reads the "UMENG_CHANNEL" string from the application's manifest meta-data. It returns null
	 * if the package lookup fails, in which case any message naming a market is dropped.
	 */
	private String getMarketId() {
		Context context = QihuVideoApplication.getInstance().getApplicationContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String marketId = info.metaData.getString("UMENG_CHANNEL");
			Log.d("jy", "marketId: " + marketId);
			return marketId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Skips empty bodies and bodies that are not valid JSON, then sorts newest first using
	 * compareTo and returns the first element. It returns null when nothing parsed.
	 */
	private MessageBean messageAdapter(List<MessageData> list) {
		List<MessageBean> messageList = new ArrayList<MessageBean>(list.size());
		for (MessageData data : list) {
			String body = data.getBody();
			if (!TextUtils.isEmpty(body)) {
				try {
					messageList.add(new MessageBean(body));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// 按时间倒序，取最新一条
		Collections.sort(messageList);
		Log.d(getClass().getSimpleName(), messageList.toString());
		return messageList.isEmpty() ? null : messageList.get(0);
	}

	@SuppressWarnings("unused")
	private boolean isRunningForeground() {
		Context context = QihuVideoApplication.getInstance().getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && (currentPackageName.equals(context.getPackageName()) || currentPackageName.equals("com.qvod.sdk.for_360.activity") || currentPackageName.startsWith("com.qvod.sdk.for_360.activity"))) {
			return true;
		}
		return false;
	}
}
