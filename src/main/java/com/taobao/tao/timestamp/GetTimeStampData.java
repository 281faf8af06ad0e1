package com.taobao.tao.timestamp;

import android.taobao.common.i.IMTOPDataObject;

/**
 * The gateway's clock: t, in milliseconds.
 */
public class GetTimeStampData implements IMTOPDataObject {
	private String t;

	public String getT() {
		return t;
	}
}
