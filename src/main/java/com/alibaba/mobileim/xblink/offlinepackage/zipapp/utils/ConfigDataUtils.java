/*
 * Turns the text of an app's config file, its file manifest and an update list into objects with
 * fastjson. Only the manifest parser absorbs bad input.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppUpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigDataUtils {

	/**
	 * 解析配置文件
	 * 
	 * @param configString
	 *            配置文件内容
	 * @return
	 */
	public static AppInfo parseAppConfig(String configString) {
		// Empty or null input yields null. Malformed JSON is not caught here and reaches the
		// caller.
		if (TextUtils.isEmpty(configString)) {
			return null;
		} else {
			return JSON.parseObject(configString, AppInfo.class);
		}
	}

	/**
	 * 获取离线包内文件和版本的存储Map key-filename value-version
	 * 
	 * @param manifestConfigString
	 * @return
	 */
	public static Map<String, String> parseAppManifestMap(String manifestConfigString) {
		Map<String, String> appManifestMap = null;
		if (TextUtils.isEmpty(manifestConfigString)) {
			// Empty and unparseable input both yield Collections.emptyMap(), which is immutable,
			// so callers must not add to the result. Parsed input yields a mutable Hashtable
			// mapping file name to version.
			appManifestMap = Collections.emptyMap();
		} else {
			try {
				Hashtable<String, String> appManifest = JSON.parseObject(manifestConfigString,
						new TypeReference<Hashtable<String, String>>() {
				});
				appManifestMap = appManifest;
			} catch (Exception e) {
				appManifestMap = Collections.emptyMap();
			}
		}
		return appManifestMap;
	}

	public static List<ZipAppUpdateInfo> parseZipAppUpdateInfo(String updateInfoString) {
		// There is no empty check and no catch here, so parse errors propagate to the caller.
		List<ZipAppUpdateInfo> listZipAppUpdateInfo = JSON.parseObject(updateInfoString,
				new TypeReference<ArrayList<ZipAppUpdateInfo>>() {});
		return listZipAppUpdateInfo;
	}
}
