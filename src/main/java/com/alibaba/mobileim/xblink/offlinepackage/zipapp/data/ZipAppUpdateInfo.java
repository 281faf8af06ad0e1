/*
 * Describes one app's available update: the current version, a full package with its download
 * address and MD5, and an optional incremental package built on a base version.
 * ConfigDataUtils.parseZipAppUpdateInfo fills a list of these objects from a JSON array. fastjson
 * binds the JSON keys to these bean properties by name, so renaming a getter or setter changes
 * which key is read.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.data;

public class ZipAppUpdateInfo {
	private String appkey;
	private String currentVersion;
	private String fullPackageDownloadUrl;
	/**
	 * The digest is kept as text, exactly as it appears in the update JSON.
	 */
	private String fullPackageMd5;

	/**
	 * 以下三个参数用于描述增量包的信息
	 */
	private String incrPackageBaseVersion;// 增量包基于的版本号
	private String incrPackageDownloadUrl;// 增量包地址

	private String incrPackageMd5;

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getFullPackageDownloadUrl() {
		return fullPackageDownloadUrl;
	}

	public void setFullPackageDownloadUrl(String fullPackageDownloadUrl) {
		this.fullPackageDownloadUrl = fullPackageDownloadUrl;
	}

	public String getIncrPackageMd5() {
		return incrPackageMd5;
	}

	public void setIncrPackageMd5(String incrPackageMd5) {
		this.incrPackageMd5 = incrPackageMd5;
	}

	public String getIncrPackageBaseVersion() {
		return incrPackageBaseVersion;
	}

	public void setIncrPackageBaseVersion(String incrPackageBaseVersion) {
		this.incrPackageBaseVersion = incrPackageBaseVersion;
	}

	public String getIncrPackageDownloadUrl() {
		return incrPackageDownloadUrl;
	}

	public void setIncrPackageDownloadUrl(String incrPackageDownloadUrl) {
		this.incrPackageDownloadUrl = incrPackageDownloadUrl;
	}

	public String getFullPackageMd5() {
		return fullPackageMd5;
	}

	public void setFullPackageMd5(String fullPackageMd5) {
		this.fullPackageMd5 = fullPackageMd5;
	}

}
