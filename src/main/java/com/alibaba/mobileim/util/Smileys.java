package com.alibaba.mobileim.util;

import android.content.Context;

import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * Loads the smiley panels once for the client.
 */
public class Smileys {
	public static void init(Context context) {
		if (!IMSmilyCache.getInstance().isHasPrepared()) {
			IMSmilyCache.getInstance().prepare(context);
		}
	}
}
