/*
 * Holds an image-loaded flag, false at start, together with a monitor object. The class does no
 * locking itself, so callers that share it across threads coordinate through the lock object.
 */
package com.alibaba.mobileim.gingko.sharesdk.data;

public class ShareSyncData {
	public boolean isImageLoaded() {
		return isImageLoaded;
	}

	public void setImageLoaded(boolean isImageLoaded) {
		this.isImageLoaded = isImageLoaded;
	}

	public Object getLockObject() {
		return lockObject;
	}

	public void setLockObject(Object lockObject) {
		this.lockObject = lockObject;
	}

	private boolean isImageLoaded = false;

	private Object lockObject = new Object();

}
