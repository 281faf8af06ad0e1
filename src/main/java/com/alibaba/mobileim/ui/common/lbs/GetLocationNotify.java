/*
 * Callback interface taking the message for which a location was found.
 */
package com.alibaba.mobileim.ui.common.lbs;

import com.alibaba.mobileim.gingko.model.message.IMessage;

public interface GetLocationNotify {
	public void onLocationFind(IMessage message);
}
