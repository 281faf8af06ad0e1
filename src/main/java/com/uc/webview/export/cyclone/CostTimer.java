package com.uc.webview.export.cyclone;

import android.os.SystemClock;

/**
 * Times a piece of work from its creation: wall-clock and thread CPU milliseconds.
 */
public class CostTimer {

	private final long start = SystemClock.uptimeMillis();
	private final long startCpu = SystemClock.currentThreadTimeMillis();

	public long getMilis() {
		return SystemClock.uptimeMillis() - start;
	}

	public long getMilisCpu() {
		return SystemClock.currentThreadTimeMillis() - startCpu;
	}
}
