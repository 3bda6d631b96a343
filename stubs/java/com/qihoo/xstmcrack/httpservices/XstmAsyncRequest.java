/* Stand-in for the xstmcrack library's XstmAsyncRequest: a pooled AsyncTask that hands its result to a listener. */
package com.qihoo.xstmcrack.httpservices;

import android.os.AsyncTask;

public abstract class XstmAsyncRequest extends AsyncTask<Object, Object, Object> {

    public interface OnXstmRecivedDataListener {
        void OnRecivedData(XstmAsyncRequest request, Object data);
    }

    private OnXstmRecivedDataListener mListener;

    public void setOnXstmRecivedDataListener(OnXstmRecivedDataListener listener) {
        mListener = listener;
    }

    /** Runs the request on the shared thread pool, so several requests run in parallel. */
    public final void executeOnPoolExecutor(Object... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /** Subclasses do their request here; the base has none. */
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mListener != null) {
            mListener.OnRecivedData(this, result);
        }
    }
}
