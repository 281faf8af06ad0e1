package com.uc.webview.export.internal.setup;

/**
 * The web core the set-up chose: coreType 1 is a UC core, 2 the system WebView.
 */
final class LoadedUCM {

	static final int CORE_TYPE_UC = 1;
	static final int CORE_TYPE_SYSTEM = 2;

	final int coreType;
	final UCMPackageInfo ucmPackageInfo;
	boolean isOldExtraKernel;
	boolean isFirstTimeOdex;

	LoadedUCM(int coreType, UCMPackageInfo ucmPackageInfo) {
		this.coreType = coreType;
		this.ucmPackageInfo = ucmPackageInfo;
	}
}
