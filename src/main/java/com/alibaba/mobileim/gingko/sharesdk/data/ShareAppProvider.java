/*
 * Finds which of three share clients (WeChat, Weibo, QQ) are installed and can receive a shared
 * image. It asks the package manager for activities that handle an image send intent. The caller
 * builds it with a Context and calls getShareAppList. The returned set is empty when nothing
 * matches or when the query throws.
 */
package com.alibaba.mobileim.gingko.sharesdk.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareAppProvider {

	private Context mContext;

	public ShareAppProvider(Context context) {
		this.mContext = context;
	}

	public Set<String> getShareAppList() {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.setType("image/*");
		List<ResolveInfo> historyList = new ArrayList<ResolveInfo>();
		PackageManager pm = mContext.getPackageManager();
		try {
			// If the query throws, the error is printed and the list stays empty, so the method
			// returns an empty set instead of failing.
			historyList = pm.queryIntentActivities(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<String> packageNames = new ArrayList<String>();
		for (int i = 0; i < historyList.size(); i++) {
			String packageName = historyList.get(i).activityInfo.packageName;
			if (!TextUtils.isEmpty(packageName)) {
				packageNames.add(packageName);
			}
		}
		// Only the three known packages are copied out. A HashSet has no order, and repeats from
		// several matching activities in one package collapse into one entry.
		Set<String> resultList = new HashSet<String>();
		if (packageNames.contains(AppConfig.WEIXIN_PACKAGE_NAME)) {
			resultList.add(AppConfig.WEIXIN_PACKAGE_NAME);
		}
		if (packageNames.contains(AppConfig.SINA_PACKAGE_NAME)) {
			resultList.add(AppConfig.SINA_PACKAGE_NAME);
		}
		if (packageNames.contains(AppConfig.QQ_PACKAGE_NAME)) {
			resultList.add(AppConfig.QQ_PACKAGE_NAME);
		}

		return resultList;
	}

}
