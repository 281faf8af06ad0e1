/*
 * Runs as an AsyncTask that receives a list of id strings, and once its background step completes,
 * posts the Runnable given at construction to the main thread. A null Runnable is skipped, so the
 * task can also be started without a follow-up action.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;

import java.util.List;

public class AsyncBatchQuerySelfHelpMenuTask extends AsyncTask<List<String>, Void, Void> {
	ISelfHelpMenuManager selfHelpMenuManager;

	Runnable runnable;

	public AsyncBatchQuerySelfHelpMenuTask(Runnable runnable) {
		this.runnable = runnable;
		// The self-help menu manager is looked up once, when the task is constructed, rather than
		// in the background step.
		selfHelpMenuManager = WXAPI.getInstance()
				.getSelfHelpMenuManager();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (runnable != null) {
			// onPostExecute already runs on the UI thread, so posting defers the Runnable to a
			// later turn of the main loop instead of running it inline.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	@Override
	protected Void doInBackground(List<String>... params) {
		List<String> pickContactIds = params[0];
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
