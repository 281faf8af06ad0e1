package com.alibaba.mobileim.utility;

/**
 * 基本信息
 */
public class SDKVersion {
	/**
	 * 版本名称
	 */
	public static final String VERSION = "20170901";
	/**
	 * Git 分支
	 */
	public static final String GIT_BRANCH = "dev-wx-upgrade-cloudmessage-20170901";
	/**
	 * Git Commit ID
	 */
	public static final String GIT_COMMIT = "09b0638716b49312b06917fd4589abe3ed22c1fa";
}
