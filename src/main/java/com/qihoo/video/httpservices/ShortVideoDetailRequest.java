/*
 * Fetches short-video cover-page details. doInBackground adds the method, the caller's title and
 * url, and the optional from/cid values as GET parameters. It then calls requestGetDataJsonObject
 * and turns the result into a ShortVideoDetailInfo holding a title and a list of
 * ShortVideoDetailListInfo items. The result is null when fewer than two arguments are given, when
 * no data comes back, when the response lacks a "data" array, or when the task was cancelled.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.video.model.ShortVideoDetailInfo;
import com.qihoo.video.model.ShortVideoDetailListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 短视频详情请求 */
public class ShortVideoDetailRequest extends BaseQihooRequest {
    public ShortVideoDetailRequest(Activity activity, String tipsTitle, String tips) {
        super(activity, tipsTitle, tips, "coverpage");
    }

    @Override
	protected ShortVideoDetailInfo doInBackground(Object... aObjs) {
        ShortVideoDetailInfo vdi = null;

        appendGetParameter("method", "coverpage.minidata");
        if (aObjs.length >= 2) {
            appendGetParameter("title", (String) aObjs[0]);
            appendGetParameter("url", (String) aObjs[1]);

            // Optional arguments are sent only when present and non-empty, so an empty string
            // leaves the parameter out entirely.
            if (aObjs.length >= 3 && aObjs[2] != null && !TextUtils.isEmpty((String) aObjs[2])) {
                appendGetParameter("from", (String) aObjs[2]);
            }
            if (aObjs.length >= 4 && aObjs[3] != null && !TextUtils.isEmpty((String) aObjs[3])) {
                appendGetParameter("cid", (String) aObjs[3]);
            }

            JSONObject jsonObject = requestGetDataJsonObject();
            if (jsonObject != null) {
                vdi = new ShortVideoDetailInfo();
                vdi.title = jsonObject.optString("title");
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A malformed element is logged and skipped while the rest are still
                            // added, so the list can be shorter than the array.
                            vdi.list.add(new ShortVideoDetailListInfo(jsonArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A missing "data" array discards the whole object, even though its title was
                    // already read.
                    vdi = null;
                }
            }

            if(isCancelled())
            	vdi = null;
        }

        return vdi;
    }
}
