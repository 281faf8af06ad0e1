/*
 * Keeps a static, duplicate-free list of open AliDialogs under the class lock, and dismisses the
 * ones whose context is the given one.
 */
package com.alibaba.mobileim.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The AliDialogs on screen, so an activity's dialogs can be dismissed when it goes away.
 */
public class DialogManager {
	private static final ArrayList<AliDialog> dialogs = new ArrayList<AliDialog>();

	public static synchronized void register(AliDialog dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	public static synchronized void unregister(AliDialog dialog) {
		dialogs.remove(dialog);
	}

	public static void dismissForContext(Context context) {
		// Matching dialogs are collected under the lock and dismissed after it is released, so a
		// dismiss that unregisters does not touch the list while it is being iterated.
		ArrayList<AliDialog> owned = new ArrayList<AliDialog>();
		synchronized (DialogManager.class) {
			for (Iterator<AliDialog> it = dialogs.iterator(); it.hasNext();) {
				AliDialog dialog = it.next();
				// Compared by identity, not equals.
				if (dialog.context == context) {
					owned.add(dialog);
				}
			}
		}
		for (AliDialog dialog : owned) {
			dialog.dismiss();
		}
	}
}
