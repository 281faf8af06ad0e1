/*
 * Callback that receives an intercepted URL's parsed info and an error code.
 */
package com.alibaba.mobileim.xblink.filter;

import com.alibaba.mobileim.xblink.filter.rule.URLInfo;

public interface UrlFilterListener {
	public void onUrlIntercept(URLInfo info, int errorCode);
}
