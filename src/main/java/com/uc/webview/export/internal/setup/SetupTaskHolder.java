package com.uc.webview.export.internal.setup;

/**
 * The set-up task whose statistics are taken.
 */
final class SetupTaskHolder {

	final BaseSetupTask setupTask;

	SetupTaskHolder(BaseSetupTask setupTask) {
		this.setupTask = setupTask;
	}
}
