/*
 * Fetches one page of a channel's items. cid, tid, start and count become query parameters under
 * "channel". The data.data object supplies the datas array plus total and totalPage for
 * TvItemsInfo. A missing object yields a TvItemsInfo with status -1 and no items, and a cancelled
 * task returns null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.TvItemsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDataRequest extends BaseQihooRequest {

  public ChannelDataRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "channel");
  }

  @Override
  protected TvItemsInfo doInBackground(Object... arg0) {
    // cid, tid, start, count
    TvItemsInfo channeldatas = null;
    Integer cid = 0;
    Integer tid = 0;
    Integer start = 0;
    Integer count = 0;
    // Any non-empty argument list is read as four Integers in the order cid, tid, start, count, so
    // all four must be present. No arguments returns null without a request.
    if (arg0.length > 0) {
      cid = (Integer) arg0[0];
      tid = (Integer) arg0[1];
      start = (Integer) arg0[2];
      count = (Integer) arg0[3];
    } else {
      return null;
    }

    appendGetParameter("cid", cid.toString());
    appendGetParameter("tid", tid.toString());
    appendGetParameter("start", start.toString());
    appendGetParameter("count", count.toString());
    appendGetParameter("method", "channel.datas");

    JSONObject data = requestGetDataJsonObject();
    if (data != null) {
      JSONArray arr = data.optJSONArray("datas");
      // optInt gives 0 when total or totalPage is missing or not a number.
      int total = data.optInt("total");
      int totalPage = data.optInt("totalPage");
      channeldatas = new TvItemsInfo(arr, 0, total, totalPage);
    } else {
      channeldatas = new TvItemsInfo(null, -1, 0, 0);
    }

    return isCancelled() ? null : channeldatas;
  }

}
