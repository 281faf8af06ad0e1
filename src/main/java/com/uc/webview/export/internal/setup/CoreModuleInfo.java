package com.uc.webview.export.internal.setup;

import android.util.Pair;

/**
 * A UC core found on the phone: its implementation dex file (first) and the folder of its native
 * libraries (second).
 */
final class CoreModuleInfo {

	final Pair<String, String> coreImplModule;

	CoreModuleInfo(String dexPath, String libDir) {
		coreImplModule = new Pair<String, String>(dexPath, libDir);
	}
}
