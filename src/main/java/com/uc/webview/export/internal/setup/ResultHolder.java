package com.uc.webview.export.internal.setup;

import android.util.Pair;

/**
 * Where a finished set-up leaves its result code and error for the thread waiting on it.
 */
final class ResultHolder {

	Pair<Integer, Throwable> result;
}
