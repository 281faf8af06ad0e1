/*
 * The request object for the gateway's clock; it sets NEED_ECODE and NEED_SESSION to false and
 * accepts any version.
 */
package com.taobao.tao.timestamp;

import android.taobao.common.i.IMTOPDataObject;

/**
 * Asks the gateway for its clock.
 */
public class GetTimeStampRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.common.getTimestamp";
	public String VERSION = "*";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;
}
