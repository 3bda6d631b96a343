/*
 * Runs one push-service client per process, identified by the current token plus "@360video".
 * executeMessenger creates and connects a QHPushClient unless one is already working, then starts
 * its asynchronous loop with a callback. Lost connections call stopMsg to release the client, and
 * arrived data is passed to PushMessageManager when the service setting is on. mConnnecting makes
 * isWorking report true while a connect is still in progress. getInstance, stopMsg and
 * executeMessenger all lock the instance, so a callback that calls stopMsg waits for a running
 * executeMessenger to finish.
 */
package com.qihoo.video.messenger;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.miop.QHPushCallback;
import com.qihoo.miop.QHPushClient;
import com.qihoo.miop.message.MessageData;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.manager.PushMessageManager;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.NetWorkState;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MessengerClient {
	private static MessengerClient MClient = null;
	private static final int MSG_TIME_OUT = 300;
	private static final int MSG_VERSION = 3;

	private static final String CLIENT_ID_HZ = "@360video";
	/**
	 * Computed once when the class is initialized, so a token that changes later is not picked up.
	 */
	private static final String CLIENT_TOKEN_ID = AppInfo.getTokenM2() + CLIENT_ID_HZ;

	private QHPushClient pushClient = null;
	SharedPreferences preference;

	public static synchronized MessengerClient getInstance() {
		if (null == MClient) {
			MClient = new MessengerClient();
		}

		return MClient;
	}

	private boolean mConnnecting = false;
	private boolean mFirst_Connceting = false;

	private MessengerClient() {
	}

	public synchronized void stopMsg() {
		mConnnecting = false;
		if (pushClient != null) {
			pushClient.stopPushService();
			pushClient = null;
		}
	}

	public QHPushClient getPushClient() {
		return pushClient;
	}

	/**
	 * Checks the client again under a lock because stopMsg may null it between the outer test and
	 * the call.
	 */
	public boolean isWorking() {
		if (mConnnecting) {
			return true;
		}

		if (pushClient != null) {
			synchronized (MessengerClient.class) {
				if (pushClient == null) {
					return false;
				}
				return pushClient.isWorking();
			}
		}
		return false;
	}

	public synchronized void executeMessenger() throws IOException, Exception {
		// A client that exists but is not working is released first, so each run ends with a
		// freshly constructed client.
		if (pushClient != null) {
			if (pushClient.isWorking()) {
				Log.e("zyl", "启动push--->Push服务正在运行！！ ");
				return;
			} else {
				// 否则 释放关闭
				stopMsg();
			}
		}

		if (null == pushClient) {
			pushClient = new QHPushClient(CLIENT_TOKEN_ID, MSG_TIME_OUT,
					MSG_VERSION);
			Log.i("zyl", "CLIENT_TOKEN_ID--->" + CLIENT_TOKEN_ID);
		}
		mConnnecting = true;
		Log.e("zyl", "启动push--->1111 ");
		try {
			pushClient.connect();
		} catch (Exception e) {
			// Clears the in-progress flag before rethrowing, so a failed connect does not leave
			// isWorking stuck at true.
			mConnnecting = false;
			throw e;
		}
		mFirst_Connceting = true;
		pushClient.asynStartLoop(new QHPushCallback() {

			@Override
			public void connectionLost(Throwable throwable) {
				if (mFirst_Connceting) {
					mFirst_Connceting = false;
				}

				stopMsg();

				// The reason is chosen in order: no throwable or an empty message gives
				// "socketTimeOut", a message while the network is down gives "unavailableNetWork",
				// and otherwise the throwable's own message is used.
				HashMap<String, String> ep = new HashMap<String, String>();
				if (throwable != null
						&& !TextUtils.isEmpty(throwable.getMessage())) {
					if (!NetWorkState.isNetworkAvailable(QihuVideoApplication
							.getContext())) {
						ep.put("Exception", "unavailableNetWork");
					} else {
						ep.put("Exception",
								throwable.getMessage());
					}
				} else {
					ep.put("Exception", "socketTimeOut");
				}
				Log.i("zyl",
						"异常信息--->1111" + (throwable != null ? throwable.getMessage() : null));

			}

			@Override
			public void messageArrived(String passportID,
					List<MessageData> pushData) {

				Log.e("zyl", "有心跳信息--->1111");
				Log.i("zyl", "---->push在线打点!");
				// Every call, including one with no data, clears mFirst_Connceting; data is
				// forwarded only when the list is non-empty and the AppSettings service switch is
				// on.
				if (pushData != null && pushData.size() > 0) {
					Log.i("zyl", "有数据信息~!");
					boolean isOpenService = AppSettings.getInstance().getIsOPenService();
					if(isOpenService) {
					PushMessageManager.getInstance().pushMessage(pushData);}
				}
				mFirst_Connceting = false;
			}
		});
		mConnnecting = false;
	}
}
