/*
 * Fetches one page of hot-topic albums in the background: the start and count arguments become
 * query parameters under the "hottopic" path, and the data.data array of the reply becomes an
 * AlbumList whose status is -1 when no array came back and 0 otherwise.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.AlbumList;

import org.json.JSONArray;

public class AlbumListRequest extends BaseQihooRequest {

  public AlbumListRequest(Activity activity, String mProgressTipsTitle, String mProgressTips) {
    super(activity, mProgressTipsTitle, mProgressTips, "hottopic");
  }

  @Override
  protected AlbumList doInBackground(Object... arg0) {
    // start, count
    Integer start = 0;
    Integer count = 0;
    // Fewer than two arguments returns null before any request is made; both must be non-null
    // Integers.
    if (arg0.length >= 2) {
      start = (Integer) arg0[0];
      count = (Integer) arg0[1];
    } else {
      return null;
    }

    appendGetParameter("start", start.toString());
    appendGetParameter("count", count.toString());
    appendGetParameter("method", "hottopic.list");

    JSONArray data = requestGetDataJsonArray();

    AlbumList albumlist =
        new AlbumList(data, data == null ? -1 : 0);

    return albumlist;
  }

}
