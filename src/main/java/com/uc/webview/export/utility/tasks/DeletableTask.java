package com.uc.webview.export.utility.tasks;

import com.uc.webview.export.internal.setup.UCSetupException;

/**
 * A set-up whose files are deleted when it fails.
 */
public interface DeletableTask {

	void delete();

	UCSetupException getException();
}
