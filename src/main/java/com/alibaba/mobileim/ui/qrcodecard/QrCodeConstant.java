package com.alibaba.mobileim.ui.qrcodecard;

/**
 * 二维码常量
 *
 */
public class QrCodeConstant {

	/**
	 * huoyan 白名单key
	 */
	public final static String HUOYAN_WHITE_LIST_KEY="huoyan_white_list_key";

	/**
	 * huoyan 白名单更新key
	 */
	public final static String HUOYAN_WHITE_LIST_KEY_TIME="huoyan_white_list_key_time";

	/**
	 * huoyan白名单获取url
	 */
	public final static String HUOYAN_WHITE_LIST_URL="http://www.cyrarex.com/go/rgn/kaka/whitelist.php";
}
