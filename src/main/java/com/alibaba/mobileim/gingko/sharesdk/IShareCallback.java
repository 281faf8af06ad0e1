package com.alibaba.mobileim.gingko.sharesdk;

import com.tencent.tauth.UiError;

/**
 * Result of a share to QQ.
 */
public interface IShareCallback {

	void onComplete(Object response);

	void onError(UiError error);
}
