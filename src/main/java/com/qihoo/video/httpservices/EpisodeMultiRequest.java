/*
 * Requests a range of episodes of one video from one site and wraps the reply in an EpisodeSerial.
 * Six positional parameters are required: id, category, start, count, site and act. An optional
 * request source defaults to selffull. With fewer than six parameters it returns null without
 * sending a request.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.util.Log;

import com.qihoo.video.model.EpisodeSerial;

import org.json.JSONObject;

public class EpisodeMultiRequest extends BaseQihooRequest {
    public EpisodeMultiRequest(Activity context, String progressTitle, String progressMsg) {
    super(context, progressTitle, progressMsg, "episode");
    }

    @Override
    protected EpisodeSerial doInBackground(Object... arr) {

        String videoId = null;
        String cat = null;
        Integer from = 0;
        Integer count = 0 ;
        String site = null;
        String act = null;
        String requestSource = "selffull";
        if (arr.length >= 6) {
            videoId = (String) arr[0];
            cat = (String) arr[1];
            // from and count must be non-null Integers, because Integer.toString unboxes them.
            from = (Integer)arr[2];
            count = (Integer)arr[3];
            site = (String)arr[4];
            act = (String)arr[5];
            appendGetParameter("id", videoId);
            appendGetParameter("cat", cat);
            appendGetParameter("from", Integer.toString(from));
            appendGetParameter("count", Integer.toString(count));
            appendGetParameter("site", site);
            appendGetParameter("act", act);


            appendGetParameter("method", "episode.multi");
            if (arr.length >= 7){
                requestSource = (String)arr[6];
            }
            appendGetParameter("refm", requestSource);

        }else{
            return null;
        }

        JSONObject retObj = requestGetDataJsonObject();
        Log.e("RequestResult", "result = " + retObj);
        int resultCode = 0;
        // The result code is fixed at 0 whether or not a reply arrived; only cancellation yields
        // null.
        EpisodeSerial mInfo = new EpisodeSerial(retObj, resultCode);

        if (isCancelled()) {
            return null;
        }
        return mInfo;
    }
}
