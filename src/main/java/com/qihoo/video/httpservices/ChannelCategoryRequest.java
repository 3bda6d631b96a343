/*
 * Fetches the channel labels from the "channel" path and stores the data.data object, as a string,
 * through ChannelCacheManager. The result is only a signal: an empty list when the save reported
 * success, and null when the reply was missing or empty, or the save failed.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.manager.ChannelCacheManager;
import com.qihoo.video.model.Channel;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelCategoryRequest extends BaseQihooRequest {
  public ChannelCategoryRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "channel");
  }

  @Override
  protected ArrayList<Channel> doInBackground(Object... arg0) {

    appendGetParameter("method", "channel.labels");

    JSONObject data = requestGetDataJsonObject();
    //返回接口数据存入本地
    boolean saved = false;
    // An object with no keys counts as no data and is not saved.
    if (data != null && data.length() > 0)
      saved = ChannelCacheManager.getInstance().saveChannelCache(data.toString());

    return saved ? new ArrayList<Channel>() : null;

  }

}
