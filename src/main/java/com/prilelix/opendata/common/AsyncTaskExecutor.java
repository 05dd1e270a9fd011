package com.prilelix.opendata.common;

import android.os.AsyncTask;

public class AsyncTaskExecutor {
	/**
	 * Runs the task on the shared thread pool, so it does not wait behind other tasks.
	 */
	@SafeVarargs
	public static <Params> void executeConcurrently(AsyncTask<Params, ?, ?> task, Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
