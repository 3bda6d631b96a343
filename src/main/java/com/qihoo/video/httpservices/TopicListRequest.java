/*
 * Loads one page of a topic's items. The topic id, start offset and count become GET parameters
 * for "topic.datas", and the zipped response is checked and parsed by parseQihooJSONObject. The
 * nested "data" array and the top-level error code then go into a TopicList.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.TopicList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListRequest extends BaseQihooRequest {
    public TopicListRequest(Activity activity, String tipsTitle, String tips) {
        super(activity, tipsTitle, tips, "topic");
    }

    @Override
    protected TopicList doInBackground(Object... aObjs) {
        Integer tid = 0;
        Integer start = 0;
        Integer count = 0;

        // Fewer than three arguments sends nothing and returns null; all three must be Integers or
        // the casts throw.
        if (aObjs.length >= 3) {
            tid = (Integer) aObjs[0];
            start = (Integer) aObjs[1];
            count = (Integer) aObjs[2];

            appendGetParameter("method", "topic.datas");
            appendGetParameter("tid", String.valueOf(tid));
            appendGetParameter("start", String.valueOf(start));
            appendGetParameter("count", String.valueOf(count));
            String mResponseContent = requestQihooZipGetResult();
            JSONObject mainJsonObject = parseQihooJSONObject(mResponseContent);
            if (mainJsonObject == null)
                return null;

            int error = mainJsonObject.optInt("error");
            JSONObject jsonObject = mainJsonObject.optJSONObject("data");

            // A reply without a "data" object still yields a TopicList carrying the error code,
            // whereas a failed or unverifiable response returns null.
            if (jsonObject == null)
                return new TopicList(null, error);

            JSONArray jsonarray = jsonObject.optJSONArray("data");

            return new TopicList(jsonarray, error);
        }
        return null;
    }
}
