/*
 * Callback that tells the caller whether a plugin install-state change succeeded or failed.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

public interface IInstallStateChangeResult {
	public void success();
	public void fail();
}
