/*
 * Opens a video player by launching an ACTION_VIEW intent for a fixed player page, passing the
 * request's url and preview as extras. A null request map yields a failed result and launches
 * nothing.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.utility.Nav;

import java.util.Map;
import java.util.Random;

public class video {
	@WANGWANG
	@WANGX
	public ActionResult opendetail(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		if (data != null) {
			String videoUrl = data.get("url");
			String preview = data.get("preview");
			Uri uri = Uri.parse("http://video.example/av/implayer.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("videoPath", videoUrl);
			intent.putExtra("framePicPath", preview);
			intent.putExtra("videoSize", 0);
			// Size is fixed at 0 and the message id is a fresh random long, so two launches of the
			// same video carry different ids.
			intent.putExtra("msgId", new Random().nextLong());
			Nav.startActivityWithUri(context, context.getPackageManager(), intent, 0);
			result.setSuccess(true);
		} else {
			result.setSuccess(false);
		}
		return result;
	}
}
