/*
 * Wraps a single shared TBSAE tracker for recording page lifecycle, click, search and login
 * events. init builds and configures the tracker and must run first: every event method goes
 * through getTbsae, which throws when the tracker is unset. Each method returns without doing
 * anything while KaKaLibConfig.needUserTrack is false. destory uninitialises the tracker and
 * clears it so that a later init starts fresh.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBSAE;

/**
 * 用户行为统计类
 */
public class UserTrackHelper {
	private static final String text = "i>k88f9;gg>>9<h<kh;h8>89j;59fh;g";
	/**
	 * Shared by all methods. It is set only by init and cleared only by destory.
	 */
	private static TBSAE tbsae;

	/**
	 * Never returns null; an uninitialised tracker raises a RuntimeException instead. Event
	 * methods called with tracking enabled before init therefore throw rather than return.
	 */
	private static TBSAE getTbsae() {
		if (tbsae == null) {
			KakaLibLog.Loge("TAG", "$$$$$$TBSAE 没有初始化$$$$$$$");
			throw new RuntimeException("请检查是否导入了Usertrack的jar包，建议为1.3.2以上版本");
		}
		return tbsae;
	}

	/**
	 * Synchronized so that concurrent callers do not build two trackers. Calling it again while a
	 * tracker exists first uninitialises the old one through destory.
	 */
	public static synchronized void init(Context context) {
		if(context == null){
			new RuntimeException("Context不能为空");
		}
		if(KaKaLibConfig.needUserTrack == false){
			return;
		}
		if (tbsae != null) {
			destory();
		}

		try {
			// Uses the application context so that the tracker does not hold onto an Activity
			// passed by the caller.
			tbsae = new TBSAE(context.getApplicationContext(), "HuoYanSDK");
			// The key is derived at run time by shifting every character of the stored text by -5
			// through getUTText.
			String utText = getUTText(text, -5);
			tbsae.setKey("APP_KEY_PLACEHOLDER", utText);
			tbsae.setChannel(KaKaLibApiProcesser.getMTopTTID(context));
			if (KaKaLibConfig.isReleaseMode == false) {
				tbsae.turnDebug();
			}
			
			if(KaKaLibConfig.needCatchCrash == true){
				tbsae.crashHandler.turnOn();
			}
			// Called only after key, channel, debug and crash settings are applied. Any Error
			// raised during setup is rethrown as a RuntimeException.
			tbsae.init();
		} catch (Error e) {
			KakaLibLog.Loge("TAG", "$$$$$$TBSAE 没有初始化$$$$$$$");
			throw new RuntimeException("请检查是否导入了Usertrack的jar包，建议为1.3.2以上版本");
		}

	}

	/**
	 * The page methods map Activity-style lifecycle calls onto the tracker's create, enter, leave
	 * and destroy page events for the given page name.
	 */
	public static void onCreatePage(String pageName) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.create(pageName);
	}

	public static void onResumePage(String pageName) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.enter(pageName);
	}

	public static void onPausePage(String pageName) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.leave(pageName);
	}

	public static void onDestroyPage(String pageName) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.destroy(pageName);
	}
	
	public static void onKeyBack() {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.goBack();
	}
	
	public static void onButtonClick(String SystemControl) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.ctrlClicked(CT.Button, SystemControl);
	}
	
	public static void onButtonClick(String SystemControl, String key, String value) {
		if(KaKaLibConfig.needUserTrack == false){
			return;
		}
		KakaLibLog.Logi("TAG", "KaKaLibConfig.needUserTrack=" + KaKaLibConfig.needUserTrack);
		if(getTbsae() == null ) {
			return;
		}
		// The extra argument is sent as one "key=value" string, so key "id" and value "7" become
		// "id=7".
		getTbsae().adv.ctrlClicked(CT.Button, SystemControl, key + "=" + value); 
	}
	
	public static void onImageClick(String SystemControl) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.ctrlClicked(CT.Image, SystemControl);
	}
	
	public static void onFocus(String SystemControl) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.ctrlClicked(CT.Text, SystemControl);
	}
	
	public static void onDialogClick(String SystemControl) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.ctrlClicked(CT.Dialog, SystemControl);
	}
	
	public static void updateLoginUser(String user) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().updateUserAccount(user);
	}

	public static void searchWord(String word) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		// For example, the word "shoes" is recorded as "search_keyword=shoes" on the fixed control
		// name "SearchKeywords".
		String argsString = "search_keyword=" + word;
		getTbsae().adv.ctrlClicked(CT.Button, "SearchKeywords", argsString);
	}
	/**
	 * @Title: onItemClick
	 * @param sourceName 元素所在的列表的名称
	 * @param index 元素在列表中的位置
	 */
	public static void onItemClick(String sourceName, int index) {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		getTbsae().page.itemSelected(CT.List, sourceName, index);
	}
	
	/**
	 * Clearing the field after uninit makes getTbsae throw again until init runs once more.
	 */
	public static void destory() {
		if(KaKaLibConfig.needUserTrack == false || getTbsae() == null){
			return;
		}
		
		getTbsae().uninit();
		tbsae = null;
	}

	/**
	 * Uppercases the text, adds offset to each character code, then lowercases the result. For
	 * "ab" with offset -5, "AB" becomes '<' and '=', giving "<=".
	 */
	public static String getUTText(String text, int offset) {
		StringBuilder builder = new StringBuilder();
		text = text.toUpperCase();
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char c = (char) (text.charAt(i) + offset);
			builder.append(c);
		}
		return builder.toString().toLowerCase();
	}
}
