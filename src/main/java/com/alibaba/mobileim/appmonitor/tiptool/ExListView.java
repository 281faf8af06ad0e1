/*
 * Remembers where each touch went down, and on a move that goes lower while the first row is shown
 * calls the registered IonTouch. The event always goes on to ListView so normal scrolling
 * continues.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that tells its owner when the user pulls down at its top.
 */
public class ExListView extends ListView {
	/**
	 * Null until setOnSelfTouchListener is called; while null no callback fires.
	 */
	private IonTouch onSelfTouchListener;
	/**
	 * Starts at 0, so a move before any ACTION_DOWN is compared with 0.
	 */
	private float downY;

	public ExListView(Context context) {
		super(context);
	}

	public ExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelfTouchListener(IonTouch listener) {
		onSelfTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Example: down at y=100, move to y=130 at position 0 gives 130 > 100, so onTouchHandle
		// runs, and again on each later move still below 100.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() > downY && getFirstVisiblePosition() == 0
				&& onSelfTouchListener != null) {
			onSelfTouchListener.onTouchHandle();
		}
		// Called for every action, so the callback never consumes the event.
		return super.onTouchEvent(ev);
	}

	public interface IonTouch {
		void onTouchHandle();
	}
}
