/*
 * Callbacks that report how a normal or forced update ended, passing the file path on success.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.content.Context;

public interface FinishUpdateListener {

	void onUpdateFailed();

	void onForceUpdateFailed();

	void onFinishUpdate(String path);

    void onFinishUpdate(String path, Context context);

    void onFinishForceUpdate(String path);

}
