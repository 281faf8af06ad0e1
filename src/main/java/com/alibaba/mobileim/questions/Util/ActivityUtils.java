package com.alibaba.mobileim.questions.Util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.SysUtil;

/**
 * This provides methods to help Activities load their UI.
 */

public class ActivityUtils {
	private static String TAG = "ActivityUtils";

	/**
	 * The {@code fragment} is added to the container view with id
	 * {@code frameId}. The operation is performed by the
	 * {@code fragmentManager}.
	 */
	public static void addFragmentToActivity(
			@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
		// Fails fast with a bare NullPointerException before any transaction is opened.
		checkNotNull(fragmentManager);
		checkNotNull(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(frameId, fragment);
		// commit() throws if the activity has already saved its state, so call this before that
		// point.
		transaction.commit();
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	/**
	 * @param context
	 * @param tag 标志，便于捕获错误用
	 * @return 已登录时返回当前账号的lid；未登录时返回本地保存的account，若为空则返回crashed
	 */
	public static String getLid(Context context, String tag) {
		String loginid;

		if (WangXinApi.getInstance().getAccount() == null) {
			loginid = PrefsTools.getStringPrefs(context, "account");

			// tag is used only in this log line, to show which caller hit the logged-out path.
			WxLog.d("@crash", "WangXinApi.getInstance().getAccount()==null ,"+tag+"  !");

            if (! TextUtils.isEmpty(loginid)){
				if (SysUtil.isDebug()) {
					WxLog.d(TAG, "used lid = " + loginid);
				}
			}else{
				loginid = "crashed";
				if (SysUtil.isDebug()) {
					WxLog.d(TAG, "used lid = " + loginid);
				}
			}
		}else {
			loginid = WangXinApi.getInstance().getAccount().getLid();
		}
		return loginid;
	}
}
