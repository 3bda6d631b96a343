/*
 * Static helpers for player screens: trimming a file extension, asking for and giving up music
 * audio focus, placing an icon above text, and formatting a fraction as a whole percent. They also
 * hit-test screen coordinates against a view and map network info to a four-state connection
 * status. Nothing is kept between calls.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;

public class PlayerViewUtils {

	public enum NetConnectStatus {
		DISCONNECTION, CONNECTING, CONNECTION_WIFI, CONNECTION_3G
	}

	public static String getNewString(String formatstr) {
		String newString = formatstr;
		// Cuts at the last dot, e.g. "movie.mp4" becomes "movie"; with no dot, or a dot only at
		// index 0 as in ".mp4", the string is returned unchanged.
		int index = newString.lastIndexOf(".");
		if (index > 0) {
			newString = newString.substring(0, index);
		}
		return newString;
	}

	public static void requestAudioFocus(AudioManager audioManager, Context ct) {
		// Uses the given manager, else fetches one from ct; the null listener means no
		// focus-change callbacks are received.
		if (audioManager != null) {
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} else {
			AudioManager am = (AudioManager) ct
					.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	public static void abandonAudioFocus(AudioManager audioManager, Context ct) {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(null);
		} else {
			AudioManager am = (AudioManager) ct
					.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
		}
	}

	public static void setTextTopDrawables(TextView textView, int id,
			Context ct) {
		Drawable icon = ct.getResources().getDrawable(id);
		// Bounds must be set, because setCompoundDrawables draws with the drawable's own bounds.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		textView.setCompoundDrawables(null, icon, null, null);
	}

	public static String changeDoubleToPercent(double preent) {
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		// No decimals, so 0.456 becomes 46% with the default rounding; the percent sign follows
		// the default locale.
		numberFormat.setMaximumFractionDigits(0);
		return numberFormat.format(preent);
	}

	public static boolean isPointInsideView(float x, float y, View view) {

		int location[] = new int[2];
		view.getLocationOnScreen(location);

		int viewX = location[0];
		int viewY = location[1];
		// Comparisons are strict, so points on the view's edge count as outside; x and y must be
		// screen coordinates, since the view position comes from getLocationOnScreen.
		if (x > viewX && x < (viewX + view.getWidth()) && y > viewY
				&& y < (viewY + view.getHeight())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取网络类型
	 */
	public static NetConnectStatus getNetConnectStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is reported as DISCONNECTION.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			boolean isConnected = info.isConnected();
			boolean isDisconnected = !info.isConnectedOrConnecting();
			Log.i("jy", "Mobo: isDisconnected: " + isDisconnected
					+ ", isConnected:" + isConnected + ", type: "
					+ info.getType());
			if (isDisconnected) {
				return NetConnectStatus.DISCONNECTION;
			} else if (!isDisconnected && !isConnected) {
				return NetConnectStatus.CONNECTING;
			} else {
				// Only TYPE_MOBILE counts as mobile; any other connected type is reported as
				// CONNECTION_WIFI.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					return NetConnectStatus.CONNECTION_3G;
				} else {
					return NetConnectStatus.CONNECTION_WIFI;
				}
			}
		}

		return NetConnectStatus.DISCONNECTION;
	}

	/**
	 * 通过Intent获取当前网络类型，不需要系统ACCESS_NETWORK_STATE权限
	 */
	public static NetConnectStatus getNetConnectStatusFromIntent(Intent intent) {
		// Reads the network info carried by a connectivity broadcast intent; a missing intent or
		// extra gives DISCONNECTION.
		if (intent == null) {
			return NetConnectStatus.DISCONNECTION;
		}

		NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info == null) {
			return NetConnectStatus.DISCONNECTION;
		}

		{
			boolean isConnected = info.isConnected();
			boolean isDisconnected = !info.isConnectedOrConnecting();
			Log.i("jy", "Mobo: isDisconnected: " + isDisconnected
					+ ", isConnected:" + isConnected + ", type: "
					+ info.getType());
			if (isDisconnected) {
				return NetConnectStatus.DISCONNECTION;
			} else if (!isDisconnected && !isConnected) {
				return NetConnectStatus.CONNECTING;
			} else {
				// Unlike getNetConnectStatus, TYPE_MOBILE_HIPRI also counts as mobile here.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE
						|| info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
					return NetConnectStatus.CONNECTION_3G;
				} else {
					return NetConnectStatus.CONNECTION_WIFI;
				}
			}
		}
	}

}
