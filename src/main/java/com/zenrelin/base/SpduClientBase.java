/*
 * Base client that, in its constructor, passes MODE_SPDY to a.setPropery, sets status 2 and a
 * retry value of 2. It also holds a process-wide static listener manager and buffer pool. close
 * evicts pooled connections.
 */
package com.zenrelin.base;

import com.zenrelin.util.BufferPool;
import com.zenrelin.util.ListenerManager;
import com.zenrelin.util.SpduEventListener;
import com.squareup.okhttp.i;

public class SpduClientBase extends i
{
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_HTTP = 1;
	public static final int MODE_SPDY = 2;
	public static final int MODE_TLS = 4;
	
	/* spdu listener manager which passes events to the registered listeners */
	public static ListenerManager listenerManager = new ListenerManager();
	
	/**
	 * Capped at ten window sizes and pre-filled with two window-sized buffers; with window W that
	 * is 2W held of a 10W limit.
	 */
	public static BufferPool bufferPool = new BufferPool(com.squareup.okhttp.internal.spdy.d.getWindowSize() * 10, 2, com.squareup.okhttp.internal.spdy.d.getWindowSize());
	
	public static void addListener(SpduEventListener listener) throws NullPointerException
	{
		// The field is public and non-final, so it is re-created if something set it to null.
		if (listenerManager == null) {
			listenerManager = new ListenerManager();
		}
		listenerManager.addSpduEventListener(listener);
	}
	
	public static void delListener(SpduEventListener listener) throws NullPointerException
	{
		if (listenerManager == null) {
			listenerManager = new ListenerManager();
		}
		listenerManager.deleteSpduEventListener(listener);
	}
	
	public SpduClientBase() throws IllegalArgumentException
	{
		// A subclass constructor runs after this one, so SpduOkHttpClient overwrites these values
		// with 24, 3 and 3.
		a.setPropery(MODE_SPDY);
		c.setStatus(2);
		setSpdyRetryConnectionTime(2);
	}
	
	public void close()
	{
		/* self close mechanism */
		if (getConnectionPool() != null) {
			getConnectionPool().evictAll();
		}
		// Runs even when the client has no pool of its own.
		com.squareup.okhttp.c.getDefault().evictAll();
	}
	
}
