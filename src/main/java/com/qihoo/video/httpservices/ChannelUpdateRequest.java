/*
 * Sends a cids value under the "interest" path with method channel.update and wraps the returned
 * data.data array in ChannelUpdate. The status is -1 when the array is absent, and a cancelled
 * task returns null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.ChannelUpdate;

import org.json.JSONArray;

public class ChannelUpdateRequest extends BaseQihooRequest {

  public ChannelUpdateRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "interest");
  }

  @Override
  protected ChannelUpdate doInBackground(Object... arg0) {
    String cids = "";
    if (arg0.length > 0) {
      // Any object is sent as its string form. With no arguments cids stays empty, so
      // appendGetParameter leaves it out.
      cids = "" + arg0[0];
    }

    appendGetParameter("cids", cids);
    appendGetParameter("method", "channel.update");

    JSONArray data = requestGetDataJsonArray();

    ChannelUpdate cu =
        new ChannelUpdate(data, data == null ? -1
            : 0);

    return isCancelled() ? null : cu;

  }

}
