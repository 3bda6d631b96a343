/*
 * Runs a ParallelAsyncTask with an optional progress dialog and two callbacks. The dialog exists
 * only when a message is given. onPreExecute shows it. Completion or cancellation posts to the
 * main thread handler to hide it, and on completion the result goes to the received-data listener.
 * Cancelling the dialog cancels the task, drops the activity reference and notifies the cancel
 * listener.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.qihoo.video.utils.MainThreadHandlerUtil;
import com.qihoo.video.widget.CustomProgressDialog;

public class AsyncRequest extends ParallelAsyncTask<Object, Object, Object> {

	public static interface OnRecivedDataListener {
		void OnRecivedData(AsyncRequest request,Object obj);
	}
	
	public static interface OnDialogCanceledListener {
	  void onCanceled();
	}
	
	public static void initAsynRequest() {
	}

	/**
	 * Set to this in onPostExecute so the posted runnable can hand the task itself to the
	 * listener.
	 */
	protected AsyncRequest request = null;
	protected Activity mActivity;
	protected CustomProgressDialog mProgressDialog = null;
	protected OnRecivedDataListener mOnReceivedDataListener = null;
	protected OnDialogCanceledListener mOnDialogCanceledListener = null;
	
	public void setOnRecivedDataListener(OnRecivedDataListener l) {
		this.mOnReceivedDataListener = l;
	}
	
	public void setOnDialogCanceledListener(OnDialogCanceledListener onDialogCanceledListener) {
	  mOnDialogCanceledListener = onDialogCanceledListener;
	}
	
	/**
	 * The default does no work and yields null; subclasses supply the real request.
	 */
	protected Object doInBackground(Object... params) {
		return null;
	}
	
	public AsyncRequest(Activity activity, String title, String message) {
		mActivity = activity;
		// A null message means no dialog at all, so every later dialog call checks for null first.
		if(message != null){
			mProgressDialog = new CustomProgressDialog(mActivity);	
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	@Override
        public void onCancel(DialogInterface dialog) {
	    		AsyncRequest.this.cancel(true);
	    		// With the activity cleared, hiddenDialog and onPreExecute leave the dialog alone
	    		// from then on.
	    		mActivity = null;
	    		if (mOnDialogCanceledListener != null) {
	    		  mOnDialogCanceledListener.onCanceled();
	    		}
        }
			});
		}
	}
	
	public void hiddenDialog(){
		// Acts only while the activity is present and not finishing. Nulling the field afterwards
		// makes a second call a no-op.
		if(mProgressDialog != null && mActivity != null && !mActivity.isFinishing() && mProgressDialog.isShowing()){
			try {
				mProgressDialog.hide();
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception localException) {
				Log.d(getClass().toString(), 
					"Exception = " + localException + " message = " + localException.getMessage() + 
							" getLocalizedMessage = " + localException.getLocalizedMessage());
			}
		}
	}
	
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		// Posted to the main thread handler so the dialog is only touched there, whichever thread
		// delivers the cancellation.
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable(){
				@Override
				public void run() {
					hiddenDialog();
					Log.i("xwc2", "request canceled.......");
				}
			});
	}
	
	protected void onPreExecute() {
	  if(mProgressDialog != null && mActivity != null && !mActivity.isFinishing()) {	      
	    mProgressDialog.show();
	    }
	}

	@Override
	protected void onPostExecute(final Object v) {
		request = this;
		// Hides the dialog before calling the listener, so the listener runs after the dialog is
		// dismissed; the listener may receive null.
		MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable(){
			@Override
			public void run() {
				hiddenDialog();
				if(mOnReceivedDataListener != null)
					mOnReceivedDataListener.OnRecivedData(request, v);
			}
		});
	}

	
}
