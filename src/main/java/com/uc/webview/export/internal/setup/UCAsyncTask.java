package com.uc.webview.export.internal.setup;

import android.os.Handler;
import android.os.Process;
import android.util.Pair;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A step of the UC core set-up, run with its subtasks one after another on a task thread of its
 * own (TaskLooperThread, TaskHandler). Each lifecycle event ("start", "progress", "success",
 * "exception", "stop", "gone", "die", "pause", "resume", "cost" and those of the steps) goes to
 * the ValueCallback given for it with onEvent, which receives the task.
 */
public abstract class UCAsyncTask implements Runnable {

	/** Asks the task threads to time each step (see costs). */
	static Object recordCost = Boolean.FALSE;

	/** Drops the queued subtasks (after a failure or a stop). */
	static final int CLEAR_SUBTASKS = 10012;
	/** The task thread has run the whole tree: its looper ends. */
	static final int ALL_DONE = 10008;
	/** The number of steps of the task: its own run and one per subtask. */
	static final int STEP_COUNT = 10014;

	final Lock stateLock = new Lock();
	final Integer progressLock;
	final Queue<UCAsyncTask> subTasks = new ConcurrentLinkedQueue<UCAsyncTask>();
	final List<Pair<String, Pair<Long, Long>>> costs = new ArrayList<Pair<String, Pair<Long, Long>>>();
	private final Map<String, ValueCallback<Object>> callbacks = new HashMap<String, ValueCallback<Object>>();

	UCAsyncTask parent;
	Handler handler;
	long delay;
	volatile boolean stopped;
	volatile boolean paused;
	UCSetupException mException;
	int mPercent;
	int finishedCount;
	private int stepCount = 1;

	public UCAsyncTask(Integer priority) {
		progressLock = priority;
	}

	/**
	 * Runs the task and its subtasks on a new task thread.
	 */
	public UCAsyncTask start() {
		new TaskLooperThread(this, getClass().getSimpleName(), Process.THREAD_PRIORITY_DEFAULT).start();
		return this;
	}

	/**
	 * Queues task to run after this one, as its child.
	 */
	public UCAsyncTask addSubTask(UCAsyncTask task) {
		synchronized (progressLock) {
			task.parent = this;
			subTasks.add(task);
			stepCount++;
		}
		return this;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public UCAsyncTask onEvent(String event, ValueCallback callback) {
		synchronized (callbacks) {
			callbacks.put(event, callback);
		}
		return this;
	}

	void callback(String event) {
		ValueCallback<Object> callback;
		synchronized (callbacks) {
			callback = callbacks.get(event);
		}
		if (callback != null) {
			callback.onReceiveValue(this);
		}
	}

	public void stop() {
		synchronized (stateLock) {
			stopped = true;
		}
	}

	public void pause() {
		synchronized (stateLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (stateLock) {
			paused = false;
			stateLock.notifyAll();
		}
	}

	public UCSetupException getException() {
		return mException;
	}

	public int getPercent() {
		return mPercent;
	}

	/**
	 * The wait before the task's run is over.
	 */
	static void afterDelay(UCAsyncTask task) {
		task.delay = 0L;
	}

	/**
	 * The task tree stops at root until it is resumed; nothing is queued meanwhile.
	 */
	static void beforePause(UCAsyncTask root) {
		root.handler.removeCallbacksAndMessages(null);
	}

	void invoke(int code) {
		invokeO(code);
	}

	Object invokeO(int code) {
		switch (code) {
			case CLEAR_SUBTASKS:
				subTasks.clear();
				return null;
			case STEP_COUNT:
				return stepCount;
			case ALL_DONE:
				handler.getLooper().quit();
				return null;
			default:
				return null;
		}
	}

	/**
	 * The monitor a paused task thread waits on.
	 */
	static final class Lock {
		void waitFor(long millis) {
			try {
				wait(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
