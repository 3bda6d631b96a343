/*
 * Reuses the banner request with method focus.netcinema and no progress dialog, because the
 * message is null.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

public class CinemaBannerRequest extends BannerRequest {

  public CinemaBannerRequest(Activity activity) {
    super(activity, null, null);
  }

  @Override
  protected void addMethod() {
    appendGetParameter("method", "focus.netcinema");
  }
}
