package com.qihoo.video.httpservices;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.RejectedExecutionException;

/**
 * 有的时候我们需要同时启动多个AsyncTask, 为了加快执行速度， 可以使用线程池，调用
 * executeOnExecutor 并行执行。
 * 
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	/**
	 * A version of execute that automatically selects the appropriate
	 * executor. (serial pre-3.0 and parallel 3.0+)
	 */
	@SuppressLint("NewApi")
	public final void executeOnPoolExecutor(Params... params)
			throws RejectedExecutionException {
		// Before Honeycomb, execute() already ran tasks in parallel on a pool. From Honeycomb on
		// it is serial, so the thread pool is named explicitly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {

				super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
			} catch (RejectedExecutionException re) {
				re.printStackTrace();
			}
		} else {
			try {
				super.execute(params);
			} catch (RejectedExecutionException re) {
				re.printStackTrace();
			}
		}
	}
}
