/*
 * Fetches the channel list from the "channel" path with method channel.list. The data.data array
 * is wrapped in a ChannelList with status -1 when absent and 0 otherwise. A cancelled task returns
 * null instead.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.ChannelList;

import org.json.JSONArray;

public class ChannelListRequest extends BaseQihooRequest {

  public ChannelListRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "channel");
  }

  @Override
  protected ChannelList doInBackground(Object... arg0) {

    appendGetParameter("method", "channel.list");

    JSONArray data = requestGetDataJsonArray();

    ChannelList channelList =
        new ChannelList(data, data == null ? -1
            : 0);


    return isCancelled() ? null : channelList;

  }

}
