/*
 * The answer of the timestamp call; getData returns its GetTimeStampData.
 */
package com.taobao.tao.timestamp;

import android.taobao.apirequest.BaseOutDo;

public class GetTimeStampResponse extends BaseOutDo {
	private GetTimeStampData data;

	@Override
	public Object getData() {
		return data;
	}
}
