package com.uc.webview.export.internal.setup;

import android.content.Context;

/**
 * The package a UC core was found in.
 */
final class UCMPackageInfo {

	final String packageName;

	UCMPackageInfo(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * "self" for a core in this app, else the package's name.
	 */
	String getDirAlias(Context context) {
		return context.getPackageName().equals(packageName) ? "self" : packageName;
	}
}
