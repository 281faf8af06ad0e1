package com.alibaba.mobileim.ui.voip.service;

/**
 * Visits each session of an account (IIVoipAccount.treeSession).
 */
public interface IIVoipHandler {
	int onSessionHandle(IIVoipSession session);
}
