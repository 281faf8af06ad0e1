/*
 * Keeps a static ordered list of activities so that all of them can be finished at once.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WindowManager {
	static List activityStack = new LinkedList();

	/**
	 * An exception from one activity's finish is swallowed so the rest are still finished; the
	 * list is emptied afterwards.
	 */
	public static void finishAll() {// 结束所有界面
		Iterator iterator = activityStack.iterator();
		while (iterator.hasNext())	{
			Activity activity = (Activity) iterator.next();
			if (null!=activity) {
				try {
					activity.finish();
				} catch (Exception e) {
				}
			}
		}
		activityStack.clear();
	}

	public static void push(Activity task) {
		if (task != null) {
			// Removing first keeps each activity in the list once and moves a re-pushed one to the
			// end.
			activityStack.remove(task);
			activityStack.add(task);
		}
	}

	public static void remove(Activity task) {
		if (task != null) {
			activityStack.remove(task);
		}
	}
}
