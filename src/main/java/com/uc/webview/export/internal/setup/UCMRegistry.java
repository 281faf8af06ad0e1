package com.uc.webview.export.internal.setup;

import java.io.File;

/**
 * Which web core the process uses, once set up.
 */
final class UCMRegistry {

	private static LoadedUCM totalLoadedUCM;

	static synchronized LoadedUCM getTotalLoadedUCM() {
		return totalLoadedUCM;
	}

	static synchronized void setTotalLoadedUCM(LoadedUCM ucm) {
		totalLoadedUCM = ucm;
	}

	/**
	 * The two files a core's decompression leaves behind.
	 */
	static final class TempFiles {
		final File firstFile;
		final File secondFile;

		TempFiles(File firstFile, File secondFile) {
			this.firstFile = firstFile;
			this.secondFile = secondFile;
		}
	}
}
