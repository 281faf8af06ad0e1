/*
 * Lazily created singleton holding two UI flags that callers read and set directly; getInstance
 * takes no lock.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

/**
 * 用于保存一些全局变量
 */
public class LsValueManager {
	private static LsValueManager instance;

	public boolean hasShownLsCreateShortcutDialog = false;
	
	public boolean isFromLsIcon = false;
	
	public static LsValueManager getInstance(){
		if (instance == null) {
			instance = new LsValueManager();
		}
		return instance;
	}
	
}
