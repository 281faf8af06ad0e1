/*
 * Callbacks a database-upgrade screen receives: hint text, progress maximum and value, and
 * completion.
 */
package com.alibaba.mobileim.ui.login.view;

public interface IUpgradeDBView {

	public void updateUpgradehint(String conversationString);

	public void finishUpgrade();

	public void setProgressMax(int max);

	public void updateProgress(int progress);

}
