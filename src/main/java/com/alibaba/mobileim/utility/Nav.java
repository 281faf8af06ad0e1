/*
 * Turns an implicit intent into an explicit one aimed at an activity, then starts it.
 * resolveActivitySafe first calls resolveActivity, which limits the intent to the app's own
 * package. If that finds nothing, it lists matches in the own package, then in a second fixed
 * package. It sets the chosen activity's class on the same intent object it was given. The
 * startActivityWithUri overloads start that intent, normally or for a result.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.List;

public class Nav {
	public Nav() {
	}

	/**
	 * Changes the caller's intent by setting its package. Returns null without asking pm when
	 * context is null or the device maker is HTC.
	 */
	public static ResolveInfo resolveActivity(Context context, PackageManager pm, Intent intent) {
		ResolveInfo r = null;
		if(context!=null){
			intent.setPackage(context.getPackageName());
			if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {// resolution is skipped on HTC devices
			} else {

				r = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (r != null) {
					WxLog.d("Nav", "r: " + r.toString());
				}
			}
		}
		return r;
	}

	public static Intent resolveActivitySafe(Context context, PackageManager pm, Intent intent) {
		ResolveInfo r = resolveActivity(context, pm, intent);
		if (r == null) {
			intent.setPackage(context.getPackageName());
			// Fallback: the first match is taken. ActivityNotFoundException is thrown when neither
			// package has any match.
			List<ResolveInfo> all = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (all.size() == 0) {
			    intent.setPackage("com.taobao.taorecorder");
			    all = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			    if (all.size() == 0) {
			        throw new ActivityNotFoundException("No Activity found to handle " + intent);
			    }
			}
			r = all.get(0);
			if (r == null) {
				throw new ActivityNotFoundException("No Activity found to handle "
						+ intent);
			} else {
				intent.setClassName(r.activityInfo.packageName,
						r.activityInfo.name);
			}
		} else {
			intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		}
		return intent;
	}

	public static void startActivityWithUri(Context mContext, PackageManager pm, Intent intent, int requestCode){
		Intent target = resolveActivitySafe(mContext, pm, intent);
		// A requestCode of 0 or more needs an Activity context; any other context makes the cast
		// throw ClassCastException.
		if (requestCode>=0){
			((Activity)mContext).startActivityForResult(target, requestCode);
		} else {
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(mContext instanceof Activity)) {
				target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(target);
		}
	}
	
	public static void startActivityWithUri(Fragment fragment, PackageManager pm, Intent intent, int requestCode) {

		Intent target = resolveActivitySafe(fragment.getActivity(),
				pm, intent);
		if (requestCode >= 0) {
			// The result goes to the host activity's onActivityResult, not to the fragment.
			fragment.getActivity().startActivityForResult(target, requestCode);
		} else {
			fragment.getActivity().startActivity(target);
		}
	}
}
