/*
 * Fetches one filtered page under the "list" path. The first argument is a map of filters. Missing
 * p, c, area, cat and year get defaults of "1", "2" and "all". Those and cid become query
 * parameters, and the data.data object supplies the item array and page counts. Null comes back
 * with no arguments, a failed reply or cancellation.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.TvItemsInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelRequest extends BaseQihooRequest {

  public ChannelRequest(Activity activity, String mProgressTipsTitle,
      String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "list");
  }

  @Override
  protected TvItemsInfo doInBackground(Object... arg0) {
    if (arg0.length >= 1) {
      // A null first argument is treated as an empty map. When a map is passed, the defaults below
      // are written into the caller's own map.
      HashMap<String, String> params = (HashMap<String, String>) arg0[0];
      if (params == null) {
        params = new HashMap<String, String>();
      }
      if (!params.containsKey("p")) {
        params.put("p", "1");
      }
      if (!params.containsKey("c")) {
        params.put("c", "2");
      }
      if (!params.containsKey("area")) {
        params.put("area", "all");
      }
      if (!params.containsKey("cat")) {
        params.put("cat", "all");
      }
      if (!params.containsKey("year")) {
        params.put("year", "all");
      }
      appendGetParameter("p", params.get("p"));
      appendGetParameter("c", params.get("c"));
      // cid has no default; when it is absent, get returns null and appendGetParameter skips it.
      appendGetParameter("cid", params.get("cid"));
      appendGetParameter("area", params.get("area"));
      appendGetParameter("cat", params.get("cat"));
      appendGetParameter("year", params.get("year"));
      
      appendGetParameter("method", "list.datas");

      TvItemsInfo channeldatas = null;
      JSONObject data = requestGetDataJsonObject();
      if (data != null) {
        JSONArray arr = data.optJSONArray("data");
        Integer total = data.optInt("total");
        Integer totalPage = data.optInt("totalPage");
        channeldatas = new TvItemsInfo(arr, 0, total, totalPage);
      }


      return isCancelled() ? null : channeldatas;

    } else {
      return null;
    }
  }

}
