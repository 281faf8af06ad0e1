/*
 * Wraps an Intent so that reading an extra never throws; a null intent, an empty key or an
 * exception yields a default.
 */
package com.alibaba.mobileim.ui.sharereceive;

import android.content.Intent;
import android.text.TextUtils;

public class IntentCrash{

	private Intent intent;

	public IntentCrash(Intent intent) {
		this.intent = intent;
	}

	public String getStringExtra(String key) {
		// The empty default covers only those guarded cases; an absent extra still comes back null
		// from the Intent.
		String defValue = "";
		try {
			if (null != intent && !TextUtils.isEmpty(key)) {
				return intent.getStringExtra(key);
			}
		} catch (Exception e) {
		}
		return defValue;
	}

	public byte[] getByteArrayExtra(String key) {
		try {
			if (null != intent && !TextUtils.isEmpty(key)) {
				return intent.getByteArrayExtra(key);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
