package com.uc.webview.export.internal.setup;

import android.util.Pair;

/**
 * Runs a set-up task on its task thread and waits for its end: the result is 4 when it
 * succeeded, 3 with the error when it failed, and 0 when it was stopped once a core was chosen.
 * InternalState.flagActive is set while the set-up runs.
 */
public class BlockingSetupTask {

	public Pair<Integer, Throwable> run(BaseSetupTask task) throws InterruptedException {
		ResultHolder holder = new ResultHolder();
		task.onEvent("start", new SetFlagCallback())
				.onEvent("setup", new StopCallback(this))
				.onEvent("success", new SuccessNotifyCallback(this, holder))
				.onEvent("exception", new ExceptionNotifyCallback(this, holder))
				.onEvent("stop", new ZeroNotifyCallback(this, holder))
				.onEvent("die", new ClearFlagCallback());
		task.start();
		synchronized (holder) {
			while (holder.result == null) {
				holder.wait();
			}
		}
		return holder.result;
	}
}
