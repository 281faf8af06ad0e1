package com.alibaba.mobileim.util;

import java.util.regex.Pattern;

/**
 * Build settings of the client: its version, its channel suffix and the switches for the test
 * server and statistics.
 */
public class ALiConfig {
	public static final int versionMajor = 1;
	public static final int versionMinor = 2;
	public static final int versionBuild = 4;

	/** login with the setting that the server encrypts the remark */
	public static boolean loginConfig = false;
	public static boolean enableStatistic = false;
	public static boolean useTestServer = false;

	/** a web address in message text, with or without its scheme */
	public static final Pattern URL_PATTERN = Pattern.compile(
			"((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?",
			Pattern.CASE_INSENSITIVE);

	public static String getTtidSuffix() {
		return "aliww_android_" + versionMajor + "." + versionMinor + "." + versionBuild;
	}
}
