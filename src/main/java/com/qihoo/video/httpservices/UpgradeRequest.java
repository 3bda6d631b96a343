/*
 * Checks for an app upgrade and holds back delivery so the progress dialog stays up for at least
 * two seconds. doInBackground records the start time, sends the caller's parameter map plus "auto"
 * and a token, and builds a CheckUpgrade. That object comes from the response's data.data object,
 * with the error code read from the outer data object. onPostExecute reuses timestamp to compute
 * the remaining wait, then on the main thread dismisses the dialog and notifies the listener.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.util.Log;

import com.qihoo.video.model.CheckUpgrade;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UpgradeRequest extends BaseQihooRequest{
    /**
     * Holds the start time while the request runs, then in onPostExecute the remaining delay in
     * milliseconds.
     */
    private long timestamp = 0L;
    private final long timeInterval = 2 * 1000L;

	public UpgradeRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "upgrade");
	}

    @Override
    protected CheckUpgrade doInBackground(Object... aParams) {
        String auto = "";
        HashMap<String,String> map = null;

        // With fewer than two arguments, auto is sent as an empty string.
        if(aParams.length >= 2) {
            auto = (String)aParams[0];
            map = (HashMap<String,String>)aParams[1];
        }
        // Recorded before the network call so the elapsed time covers the whole request.
        timestamp = System.currentTimeMillis();
    	appendGetParameter(map);
        appendGetParameter("auto", auto);
        appendGetParameter("token2", AppInfo.getToken());

        String mResponseContent = requestQihooZipGetResult();
        JSONObject mainJsonObject = parseQihooJSONObject(mResponseContent);
        Log.d("upgrade", "UpgradeRequest result: " + mainJsonObject);
        if(mainJsonObject == null)
            return null;
        mainJsonObject = mainJsonObject.optJSONObject("data");
        if(mainJsonObject == null)
            return null;

        int error = mainJsonObject.optInt("error");
        JSONObject jsonObject = mainJsonObject.optJSONObject("data");
        if (jsonObject == null)
            return null;

        CheckUpgrade upgrade = new CheckUpgrade(jsonObject,error);
        if(isCancelled())
            upgrade = null;

        return upgrade;
    }
    @Override
    protected void onPostExecute(final Object result) {
        request = this;
        timestamp = System.currentTimeMillis()-timestamp;
        // Worked example: a request taking 500 ms leaves 1500 ms to wait, while one taking 3000 ms
        // exceeds the interval and is delivered with no delay.
        timestamp = (timestamp > timeInterval)?0:(timeInterval-timestamp);
        MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only while the activity is alive and the dialog is
                // showing; a failed dismiss is logged and the listener is still called.
                if(null != mProgressDialog && null != mActivity
                        && !mActivity.isFinishing() && mProgressDialog.isShowing()){
                    try{
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }catch (Exception e) {
                        Log.d(getClass().toString(),
                                "Exception = "+e+" message = "+e.getMessage()+
                                        " getLocalizedMessage = "+e.getLocalizedMessage());
                    }
                }
                if (mOnReceivedDataListener != null) {
                    mOnReceivedDataListener.OnRecivedData(request, result);
                }
            }
        }, timestamp);
    }
}
