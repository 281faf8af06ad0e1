/*
 * Adapts a UI-only callback to the full mtop callback by forwarding onUpdateUI; subclasses still
 * supply onPreExecute and onUpdateDB.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public abstract class OnAsyncMtopDefaultCallback<T> implements OnAsyncMtopCallback<T>{
	
	private OnAsyncMtopUICallback<T> mCB;
	
	public OnAsyncMtopDefaultCallback(OnAsyncMtopUICallback<T> cb) {
		mCB = cb;
	}

	@Override
	public void onUpdateUI(T pojo) {
		// If the wrapped callback is null, the result is dropped silently.
		if(mCB != null) {
			mCB.onUpdateUI(pojo);
		}
	}
}
