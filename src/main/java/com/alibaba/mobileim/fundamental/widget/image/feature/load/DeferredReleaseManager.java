/*
 * Frees an IMBaseImageView's bitmap one second after it is asked to, unless the release is
 * cancelled first. It keeps at most one pending release per view, runs releases on the main
 * thread, and works through one shared instance.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.load;

import android.os.Handler;
import android.os.Looper;

import com.taobao.qui.image.IMBaseImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Frees the picture of a hidden image view a while later, so that a view shown again at once keeps
 * it.
 */
public class DeferredReleaseManager {

	private static final long DELAY = 1000;

	private static DeferredReleaseManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<IMBaseImageView, Runnable> mPending = new HashMap<IMBaseImageView, Runnable>();

	public static synchronized DeferredReleaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new DeferredReleaseManager();
		}
		return sInstance;
	}

	public void scheduleDeferredRelease(final IMBaseImageView view) {
		// Scheduling again restarts the second rather than adding another release.
		cancelDeferredRelease(view);
		Runnable release = new Runnable() {
			@Override
			public void run() {
				// The entry is removed before the release, so the map holds a view only while its
				// release is pending.
				mPending.remove(view);
				view.releaseBitmap();
			}
		};
		mPending.put(view, release);
		mHandler.postDelayed(release, DELAY);
	}

	public void cancelDeferredRelease(IMBaseImageView view) {
		Runnable release = mPending.remove(view);
		if (release != null) {
			mHandler.removeCallbacks(release);
		}
	}
}
