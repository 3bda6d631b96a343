/*
 * Fetches the tabs of one channel. The first argument, an Integer channel id, is sent as cid with
 * method channel.tabs. The data.data object becomes ChannelTabs with status -1 when absent. No
 * arguments or cancellation give null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.ChannelTabs;

import org.json.JSONObject;

public class ChannelTabRequest extends BaseQihooRequest {

  public ChannelTabRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "channel");
  }

  @Override
  protected ChannelTabs doInBackground(Object... arg0) {
    if (arg0.length >= 1) {
      // The first argument must be a non-null Integer for toString below.
      Integer channelId = (Integer) arg0[0];

      appendGetParameter("cid", channelId.toString());
      appendGetParameter("method", "channel.tabs");

      JSONObject data = requestGetDataJsonObject();
      ChannelTabs channelTabs =
          new ChannelTabs(data, data == null ? -1
              : 0);

      return isCancelled() ? null : channelTabs;

    } else {
      return null;
    }
  }

}
