/*
 * Loads focus banners under the "focus" path. addMethod sets the method name, and subclasses
 * override it. The previous version code and channel are then added before the GET. The data.data
 * array becomes BannerInfos with status -1 when absent, and a cancelled task returns null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.BannerInfos;
import com.qihoo.video.utils.AppInfo;

import org.json.JSONArray;

public class BannerRequest extends BaseQihooRequest {

  public BannerRequest(Activity activity, String title, String message) {
    super(activity, title, message, "focus");
  }

  @Override
  protected BannerInfos doInBackground(Object... arg0) {
    addMethod();
    String oldVersionCode = new StringBuilder().append(AppInfo.getOldVersionCode()).toString();
    appendGetParameter("oldVer", oldVersionCode);
    String oldChannel = AppInfo.getOldUmengchannel();
    appendGetParameter("oldCh", oldChannel);


    JSONArray data = requestGetDataJsonArray();
    BannerInfos bannerinfos = new BannerInfos(data, data == null ? -1
        : 0);
    return isCancelled() ? null : bannerinfos;
  }

  /**
   * Called before any other parameter; appendGetParameter keeps the first value per name, so this
   * call fixes the method.
   */
  protected void addMethod() {
    appendGetParameter("method", "focus.list");
  }
}
