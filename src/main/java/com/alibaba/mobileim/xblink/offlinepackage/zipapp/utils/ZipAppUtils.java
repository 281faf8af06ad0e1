/*
 * Helpers for offline-package URLs, a check that reports when GlobalConfig's ttid differs from the
 * one last stored, and a dotted version comparison. The URL prefix is fixed to an empty string, so
 * every non-null URL counts as a package URL. The appkey is then the text before the URL's first
 * slash.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.mobileim.xblink.config.GlobalConfig;

public class ZipAppUtils {

	public static String ZIP_APP_PATH = "app";

	/**
	 * 通过给定url路径来获取资源名称：去掉路径开头的5个字符及其后第一段目录，返回剩余部分
	 * 
	 * @param url
	 * @return
	 */
	public static String parseUrlSuffix(String url) {
		if (url == null) {
			return null;
		} else {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			// 跳过路径开头的5个字符，如"/app/"
			path = path.substring(5);

			path = path.substring(path.indexOf("/") + 1);

			return path;
		}
	}

	/**
	 * 从离线包Url中解析appkey：去掉url前缀后，取第一个"/"之前的部分
	 * 
	 * @param url
	 * @return
	 */
	public static String parseAppNameFromUrl(String url) {
		String appKey = null;
		if (ZipAppUtils.isZipAppUrl(url)) {
			String used = url.substring(genZipAppUrlPrefix(null).length());
			// Example: "demo/index.html" gives "demo". For a URL without a slash, indexOf returns
			// -1 and substring throws.
			appKey = used.substring(0, used.indexOf("/"));
		}
		return appKey;
	}

	/**
	 * 判断当前URL来的资源是否可以从离线包中获取
	 * 
	 * @param url
	 *            当前加载URL
	 * @return true 若可以，否则false
	 */
	public static boolean isZipAppUrl(String url) {
		return url == null ? false : url.startsWith(genZipAppUrlPrefix(null));
	}

	/**
	 * 获取zipApp的urlPrefix，当前固定返回空字符串
	 * 
	 * @param appkey
	 * @return
	 */
	public static String genZipAppUrlPrefix(String appkey) {
		String urlPrefix = "";

		return urlPrefix;
	}

	public static boolean isNeedPreInstall(Context context) {
		boolean isForce = false;
		SharedPreferences ss = context.getSharedPreferences("XBlinkpackageApp", 0);
		String configTTID = ss.getString("wvttid", "");
		String currentTTID = GlobalConfig.getInstance().getTtid();
		// Returns true once per new ttid. The first run with nothing stored, or any change, writes
		// the current value, so the next call returns false.
		if ((currentTTID != null) && !configTTID.equals(currentTTID)) {
			isForce = true;
		}
		if (isForce) {
			SharedPreferences.Editor editor = ss.edit();
			editor.putString("wvttid", currentTTID);
			editor.commit();
		}
		return isForce;
	}

	/**
	 * 判断此版本信息是否支持
	 * 
	 * @param versionSelf
	 * @param versionOther
	 * @return true表示支持否则false
	 */
	public static boolean isVersionSupport(String versionSelf, String versionOther) {
		boolean isuse = false;
		if (versionSelf != null && versionOther != null) {
			try {
				versionSelf = versionSelf.trim();
				versionOther = versionOther.trim();
				if (versionSelf.equals(versionOther)) {
					return true;
				}

				// Returns true when versionSelf is lower than or equal to versionOther. For
				// example, "1.3.0" against "1.2.3" stops at the second part with 3 > 2 and returns
				// false, while "1.9" against "2.0" returns true. A non-numeric part is caught and
				// gives false.
				String[] m = versionSelf.split("\\.");
				String[] n = versionOther.split("\\.");

				// 版本号各位用点隔开，位数必须一致
				if (m.length != n.length) {
					return false;
				}

				// 逐位比较，遇到第一处不同即得出结果；各位数值都相同时视为支持
				isuse = true;
				for (int i = 0; i < m.length; i++) {

					if (Integer.valueOf(m[i]) > Integer.valueOf(n[i])) {
						isuse = false;
						break;
					} else if (Integer.valueOf(m[i]) < Integer.valueOf(n[i])) {
						isuse = true;
						break;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				isuse = false;
			}

		}
		return isuse;
	}

}
