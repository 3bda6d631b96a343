/*
 * Fetches the download pocket with push data and wraps it in a DownloadPocket, passing result code
 * -1 for a null reply and 0 otherwise. It returns null only when cancelled.
 */
package com.qihoo.video.httpservices;

import com.qihoo.video.model.DownloadPocket;

import org.json.JSONObject;

public class DownloadPocketWithPushRequest extends BaseQihooRequest {

    public DownloadPocketWithPushRequest() {
        super(null, null, null,"download");
    }

    @Override
    protected Object doInBackground(Object... arr) {
        appendGetParameter("method", "download.pocketwithpush");
        JSONObject retObj = requestGetDataJsonObject();
        DownloadPocket mInfo = new DownloadPocket(retObj, retObj==null?-1:0);
        if (isCancelled()) {
            return null;
        }
        return mInfo;
    }
}
