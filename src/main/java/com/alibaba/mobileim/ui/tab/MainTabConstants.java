/*
 * Holds a restart ceiling of two and a shared, mutable restart counter.
 */
package com.alibaba.mobileim.ui.tab;

public class MainTabConstants {

	public static final int MAX_RESTART_COUNT = 2;

	public static int restartCounts = 0;
}
