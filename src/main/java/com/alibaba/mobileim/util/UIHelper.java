/*
 * Static helpers shared by the client's screens: starting and finishing activities through
 * explicit intents, formatting message times, escaping XML text, building signed sign-in links and
 * sending a background channel report. Most start methods set an explicit target class, start it
 * from the given activity and finish the caller when asked; several first finish a static current
 * instance of the target. The signed links digest the user id, the current time in seconds and the
 * password with MD5Digest and turn the 16 digest bytes into hex through byteToHex. The report is
 * sent on its own thread by StatisticHelper, which calls sendChannelStatistic.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.AddContactActivity;
import com.alibaba.mobileim.activity.ContactMoreInfoActivity;
import com.alibaba.mobileim.activity.ListRightMenuActivity;
import com.alibaba.mobileim.activity.ListTab;
import com.alibaba.mobileim.activity.LoginActivity;
import com.alibaba.mobileim.activity.MyInfoActivity;
import com.alibaba.mobileim.activity.MyInfoChgSignActivity;
import com.alibaba.mobileim.activity.MyMoreInfoActivity;
import com.alibaba.mobileim.activity.Setting;
import com.alibaba.mobileim.activity.SystemMessageDetail;
import com.alibaba.mobileim.activity.TalkMessageHistoryActivity;
import com.alibaba.mobileim.activity.TalkingActivity;
import com.alibaba.mobileim.activity.WWLauncherActivity;
import com.alibaba.mobileim.activity.WWRegisterActivity;
import com.alibaba.mobileim.activity.WWTalkingActivity;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.listener.LoginStatusListener;
import com.alibaba.mobileim.listener.OfflineListener;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.SysHistoryMessageModel;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.StatusType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UIHelper {
	/**
	 * Request code for the right-hand menu, taken from the class object's hash; it is fixed for
	 * the life of the process, so onActivityResult handlers should compare against this field
	 * rather than a literal.
	 */
	public static final int RIGHT_MENU_REQUEST_CODE = ListRightMenuActivity.class
			.hashCode();

	/**
	 * Pattern used by formatMessageTime for messages of the current day; other days use
	 * DATE_TIME_PATTERN.
	 */
	public static final String TIME_PATTERN = "HH:mm:ss";
	public final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns at once; the report runs on a new StatisticHelper thread, so the network request in
	 * sendChannelStatistic never blocks the caller.
	 */
	public static void reportStatistic(String data) {
		StatisticHelper statisticHelper = new StatisticHelper(data);
		statisticHelper.start();
	}

	/**
	 * A one-shot thread named "Statistic" that carries a single report string to
	 * sendChannelStatistic; each report creates and starts a new instance.
	 */
	public static class StatisticHelper extends Thread {
		private String statisticData;

		public StatisticHelper(String data) {
			super("Statistic");
			this.statisticData = data;
		}

		@Override
		public void run() {
			sendChannelStatistic(statisticData);
		}
	}

	/**
	 * Format slots, in order: the ttid prefix, the ttid suffix, the IMEI and the IMSI; the
	 * URL-encoded report text is appended after the trailing tbnike= parameter.
	 */
	static String syscheckUrlTemplate = "http://m.shop.example/syscheck.htm?ttid=%s@%s&imei=%s&imsi=%s&clt_act=wwlogin&tbnike=";

	static String syscheckUrlTemplateCopy = "http://m.shop.example/syscheck.htm?ttid=%s@%s&imei=%s&imsi=%s&clt_act=wwlogin&tbnike=";

	/**
	 * Identifies the device by subscriber id and device id, then issues a GET with the report
	 * appended; the response body is never read.
	 */
	static void sendChannelStatistic(String statisticData) {
		String imsi = null;
		String imei = null;
		TelephonyManager tm = (TelephonyManager) AppManager.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// IMSI
		imsi = tm.getSubscriberId();
		// IMEI
		imei = tm.getDeviceId();
		// When the subscriber id is unavailable it is replaced by the first 15 characters of a
		// random UUID, and a missing device id then takes that same value.
		if (imsi == null) {
			imsi = UUID.randomUUID().toString().substring(0, 15);
		}
		if (imei == null) {
			imei = imsi;
		}
		// -1 is also what getResponseCode gives when the reply is not valid HTTP; an IOException
		// on any attempt jumps to the outer catch and ends all attempts, so the three tries only
		// cover invalid replies.
		int responseCode = -1;
		try {
			// 响应码为-1时重试，最多3次
			for (int i = 0; responseCode == -1 && i < 3; i++) {
				String url = String.format(syscheckUrlTemplateCopy, "YOUR_TTID",
						ALiConfig.getTtidSuffix(), imei, imsi);
				// URLEncoder.encode(String) uses the platform default charset; the encoded report
				// becomes the value of tbnike.
				URL urlObj = new URL((url + URLEncoder.encode(statisticData)));
				AliLog.info("Channel", urlObj.toString());
				HttpURLConnection connection = (HttpURLConnection) urlObj
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Content-Type", "//text plain");
				connection.setRequestProperty("Connection", "close");
				connection.setConnectTimeout(5000);
				// The finally disconnects each attempt's connection even when reading the response
				// code throws.
				try {
					responseCode = connection.getResponseCode();
				} finally {
					connection.disconnect();
				}
			}
		} catch (IOException e) {
			// 上报失败时忽略
		}
	}
	

	/**
	 * Returns the digest of the UTF-8 bytes of src as text from WXUtil.toHexString; if the MD5
	 * algorithm is unavailable the result is the empty string.
	 */
	public static String md5Hex (String src) {
		MessageDigest md = null;
		String s = "";
		try {
		    md = MessageDigest.getInstance("MD5");
        try {
			md.update(src.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {				
			e.printStackTrace();
		}
		byte[] bytes = md.digest();
		 s = WXUtil.toHexString(bytes);
		} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
		}		 
		
		
		return s;
	}

	/**
	 * Builds a credit sign-in link whose token is the 32-character lowercase hex digest of uid,
	 * the time in seconds and pwd joined with no separator; for uid "a", time 100 and pwd "p" the
	 * digested text is "a100p". The same seconds value is sent as time, so token and time always
	 * agree.
	 */
	public static String buildCreditLoginUrl(String url, String uid, String pwd) {
    	long timestamp = System.currentTimeMillis()/1000;
    	String src = uid + timestamp + pwd;
    	
    	MD5Digest digest = new MD5Digest();
    	byte[] bytes = new byte[16];
    	byte[] srcBytes = null;
    	try {
			srcBytes = src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {				
			e.printStackTrace();
		}		
    	digest.update(srcBytes,0, srcBytes.length);		
    	digest.digest(bytes, 0);
    	String bytesString = "";
    	// Each of the 16 digest bytes becomes two hex characters via byteToHex, high nibble first,
    	// giving 32 characters.
    	for(int i = 0;i< 16;i++) {
    		bytesString = bytesString + UIHelper.byteToHex(bytes[i]);
    	}
    	StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append("https://auction1.wap.shop.example/auction/ww_credit_wap_login.htm?");
    	urlBuffer.append("uid=");
    	// Only uid is URL-encoded; the target url is appended as given, so its own '&' and '?'
    	// stay in the link.
    	urlBuffer.append(URLEncoder.encode(uid));
    	urlBuffer.append("&token=");
    	urlBuffer.append(bytesString);
    	urlBuffer.append("&time=");
    	urlBuffer.append(timestamp);
    	urlBuffer.append("&url=");
    	urlBuffer.append(url);    	
        // sprefer is joined with '&' when url already carries a query and with '?' otherwise, so a
        // url without a query still gets a query string of its own.
        if(url.indexOf('?') != -1) {
        	urlBuffer.append("&sprefer=");
        }else{
        	urlBuffer.append("?sprefer=");
        }
        // Both sprefer and ttid carry the same value: the ttid prefix, '@' and
        // ALiConfig.getTtidSuffix().
        urlBuffer.append("YOUR_TTID");
        urlBuffer.append("@");
        urlBuffer.append(ALiConfig.getTtidSuffix());
        urlBuffer.append("&ttid=");
        urlBuffer.append("YOUR_TTID");
        urlBuffer.append("@");
        urlBuffer.append(ALiConfig.getTtidSuffix());        
        
    	return urlBuffer.toString();
    }
	
	/**
	 * Builds another sign-in link with the same token scheme as buildCreditLoginUrl: the digest of
	 * uid, the time in seconds and pwd, written as 32 lowercase hex characters. Here url follows
	 * fixed act and asker parameters, is appended without encoding, and is followed by a fixed
	 * error url.
	 */
	public static String buildImLoginUrl(String url, String uid, String pwd) {
    	long timestamp=System.currentTimeMillis()/1000;
    	String src = uid + timestamp + pwd;
    	
    	MD5Digest digest = new MD5Digest();
    	byte[] bytes = new byte[16];
    	byte[] srcBytes = null;
    	try {
			srcBytes = src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {				
			e.printStackTrace();
		}		
    	digest.update(srcBytes,0, srcBytes.length);		
    	digest.digest(bytes, 0);
    	String bytesString = ""; 
    	for(int i = 0;i< 16;i++) {
    		bytesString = bytesString + UIHelper.byteToHex(bytes[i]);
    	}
    	
    	//MD5 code ends
    	
    	StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("https://login.shop.example/member/loginByIm.do?_input_charset=utf-8");
        urlBuffer.append("&uid=");
        urlBuffer.append(URLEncoder.encode(uid));
        urlBuffer.append("&token=");
        urlBuffer.append(bytesString);
        urlBuffer.append("&act=SignIn");
        urlBuffer.append("&time=");
        urlBuffer.append(timestamp);
        urlBuffer.append("&asker=AliIM&asker_version=6.30.20");
        urlBuffer.append("&url=");
        urlBuffer.append(url);
        urlBuffer.append("&errurl=http://www.shop.example");

        return urlBuffer.toString();

	}
	

	
	/**
	 * Shows only the time of day for a message from the current day and the full date and time
	 * otherwise; a message sent at 09:05:03 today gives "09:05:03", one from an earlier day the
	 * full yyyy-MM-dd HH:mm:ss text.
	 */
	public static String formatMessageTime(long time) {
		Date messageDate = new Date();
		SimpleDateFormat sdf = null;

		Date currentDate = new Date();
		boolean bIsToday = true;
		messageDate.setTime(time);
		// Now is taken as SystemClock.elapsedRealtime() plus AppManager.dxServerTime rather than
		// the device wall clock, so the day comparison follows that offset.
		currentDate.setTime(SystemClock.elapsedRealtime()
				+ AppManager.dxServerTime);
		// The three checks compare year, month and day of month in the default time zone through
		// the Date getters; any difference marks the message as not from today.
		if (messageDate.getYear() != currentDate.getYear()) {
			bIsToday = false;
		}
		if (messageDate.getMonth() != currentDate.getMonth()) {
			bIsToday = false;
		}
		if (messageDate.getDate() != currentDate.getDate()) {
			bIsToday = false;
		}
		if (bIsToday) {
			sdf = new SimpleDateFormat(TIME_PATTERN);
		} else {
			sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		}

		String messageSendTime = sdf.format(messageDate);
		return messageSendTime;
	}
	
	/**
	 * Same year, month and day check as formatMessageTime, but against the device clock from new
	 * Date() instead of the offset time; true means the time falls on the current calendar day.
	 */
	public static boolean isSameDay(long time) {
		Date messageDate = new Date();		
		Date currentDate = new Date();
		boolean bIsToday = true;
		messageDate.setTime(time);
		if (currentDate.getYear() != messageDate.getYear()) {
			bIsToday = false;
		}
		if (currentDate.getMonth() != messageDate.getMonth()) {
			bIsToday = false;
		}
		if (currentDate.getDate() != messageDate.getDate()) {
			bIsToday = false;
		}
		
		return bIsToday;
	}

	public static String formatFullDateTime(long time) {
		Date messageDate = new Date();
		messageDate.setTime(time);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		String messageSendTime = sdf.format(messageDate);
		return messageSendTime;
	}

	
	/**
	 * True when both accounts share the text before the first ':'; "cn:alice" and "cn:bob" match,
	 * and an account with no ':' is compared whole. Either being null gives false.
	 */
	public static boolean isSameAccountPrefix(String firstAccount,
			String lastAccount) {
		if (firstAccount == null || lastAccount == null)
			return false;
		boolean bIsSameAccount = false;
		String firstAccountPrefix[] = firstAccount.split(":");
		String lastAccountPrefix[] = lastAccount.split(":");
		// split drops trailing empty strings, so an account of only colons such as ":" yields an
		// empty array; the length checks make that case return false instead of indexing past the
		// end.
		if (firstAccountPrefix != null && firstAccountPrefix.length > 0
				&& lastAccountPrefix != null && lastAccountPrefix.length > 0) {
			if (lastAccountPrefix[0].equals(firstAccountPrefix[0]))
				bIsSameAccount = true;
		}
		return bIsSameAccount;
	}

	/**
	 * Finishes whichever of the static login and launcher instances are set; a null one is
	 * skipped.
	 */
	public static void finishLoginActivities() {
		if (LoginActivity.currentInstance != null)
			LoginActivity.currentInstance.finish();
		if (WWLauncherActivity.instance != null)
			WWLauncherActivity.instance.finish();
	}

	public static void finishTalkingActivity() {
		if (TalkingActivity.current != null)
			TalkingActivity.current.finish();
	}

	public static void startListTab(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, ListTab.class);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static void startTalkMessageHistory(Activity activity,
			String contactId, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, TalkMessageHistoryActivity.class);
		intent.putExtra("ContactID", contactId);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	/**
	 * The caller's intent keeps its extras and only gets LoginActivity as its target; an already
	 * open login screen is finished first so the new one replaces it.
	 */
	public static void startLogin(Activity activity, boolean finish,
			Intent intent) {
		if (LoginActivity.currentInstance != null) {
			LoginActivity.currentInstance.finish();
		}
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}
	
	/**
	 * Same as startLogin with an empty intent, so the new login screen receives no extras.
	 */
	public static void restartLogin(Activity activity, boolean finish) {
		if (LoginActivity.currentInstance != null)
			LoginActivity.currentInstance.finish();
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	/** back from a talk: the main screen when signed in, else the sign-in with the intent's extras */
	public static void backToListWithIntent(Activity activity, boolean finish, Intent intent) {
		if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mLoginStatus == 2) {
			startListTab(activity, finish);
		} else {
			startLogin(activity, finish, intent);
		}
	}

	public static void backToList(Activity activity, boolean finish) {
		// Passes a fresh intent, so when not signed in the login screen opens without extras.
		backToListWithIntent(activity, finish, new Intent());
	}

	/** signs out and closes every screen of the client */
	public static void exitAliww(Context context) {
		// The account is signed out only when one is current; the screens and the app state are
		// closed afterwards whether or not that happened.
		if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.getmCurrentAccount() != null) {
			AppManager.aliwwInstance.Exit();
		}
		WindowManager.finishAll();
		AppManager.Exit();
	}

	/** the text colour of a contact in this status; -1 or a status without one gives black */
	public static int getContactFontColor(int statusId) {
		StatusType type = statusId < 0 ? null : StatusType.findById(statusId);
		return type != null && type.fontColor != null ? Color.parseColor(type.fontColor) : Color.BLACK;
	}

	/** asks the system to uninstall a package */
	public static void startDeleteApp(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	/** puts text at the cursor of an edit box, in place of its selection */
	public static void appendText2EditText(String text, EditText edit) {
		// getSelectionStart and getSelectionEnd return -1 when there is no selection, which is
		// clamped to 0 so the text goes at the start; min and max make a backwards selection work,
		// so a selection from 5 back to 2 replaces characters 2 to 5.
		int start = Math.max(edit.getSelectionStart(), 0);
		int end = Math.max(edit.getSelectionEnd(), 0);
		edit.getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	public static void startRegister(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, WWRegisterActivity.class);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}
	

	/**
	 * A null url is ignored; any other string is opened through ACTION_VIEW by whichever app
	 * handles its scheme.
	 */
	public static void openUrl(String url, Context context) {
		if (url != null) {
			Intent intent = new Intent();
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		}
	}
	

	public static AlertDialog showAlertDialog(Context context, String text) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.CYes, null);
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}
	
	/**
	 * Starts the menu with RIGHT_MENU_REQUEST_CODE so its result can be recognised in the caller's
	 * onActivityResult.
	 */
	public static void startRightMenuForResult(Activity activity,
			boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, ListRightMenuActivity.class);
		activity.startActivityForResult(intent, RIGHT_MENU_REQUEST_CODE);
		if (finish)
			activity.finish();
	}

	
	public static void startAddContact(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, AddContactActivity.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}
	
	public static void startLauncher(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, WWLauncherActivity.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}
	
	public static void startSystemMessageDetail(Activity activity,
			boolean finish, SysHistoryMessageModel model) {
		Intent intent = new Intent();
		intent.setClass(activity, SystemMessageDetail.class);
		intent.putExtra("Msg", model);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}


	public static void startContactMoreInfo(Activity activity,
			String contactId, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, ContactMoreInfoActivity.class);
		intent.putExtra("user", contactId);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}
	
	/**
	 * Takes any Context; the caller is finished only when it is an Activity, so a finish request
	 * from another kind of context is ignored.
	 */
	public static void startMyInfo(Context context, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(context, MyInfoActivity.class);
		context.startActivity(intent);
		if (finish && context instanceof Activity)
			((Activity) context).finish();
	}

	public static void startChangeSignature(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, MyInfoChgSignActivity.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}
	
	public static void startMyMoreInfo(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, MyMoreInfoActivity.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}

	
	public static void startSetting(Activity activity, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(activity, Setting.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}
	

	/**
	 * Collects system-wide memory figures from ActivityManager and per-process heap figures from
	 * Debug into one text block and writes it as a single debug log entry.
	 */
	public static void logMemoryInfo(Context context) {
		StringBuffer memInfo = new StringBuffer();
		ActivityManager activityManager = null;

		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);

		memInfo.append("----------------Memory Begin-----------\n");
		memInfo.append("Available Memory   =");
		// availMem is in bytes, so dividing by 1024 gives kilobytes.
		memInfo.append(mi.availMem / 1024).append("KB\n");
		memInfo.append("Is Low Memory      = ");
		memInfo.append(mi.lowMemory).append("\n");

		Debug.MemoryInfo debugMI = new Debug.MemoryInfo();
		Debug.getMemoryInfo(debugMI);

		memInfo.append("GlobalAllocSize    = "
				+ Debug.getGlobalAllocSize() + "KB\n");
		memInfo.append("dalvikPrivateDirty = " + debugMI.dalvikPrivateDirty
				+ "\n");
		memInfo.append("dalvikPss          = " + debugMI.dalvikPss + "KB\n");
		memInfo.append("dalvikSharedDirty  = " + debugMI.dalvikSharedDirty
				+ "\n");

		memInfo.append("nativePrivateDirty = " + debugMI.nativePrivateDirty
				+ "\n");
		memInfo.append("nativePss          = " + debugMI.nativePss + "KB\n");
		memInfo.append("nativeSharedDirty  = " + debugMI.nativeSharedDirty
				+ "\n");

		memInfo.append("otherPrivateDirty  = " + debugMI.otherPrivateDirty
				+ "\n");
		memInfo.append("otherPss           = " + debugMI.otherPss + "KB\n");
		memInfo.append("otherSharedDirty   = " + debugMI.otherSharedDirty
				+ "\n");

		memInfo.append("----------------Memory End-------------\n");
		AliLog.debug("Memory", memInfo.toString());
	}


	/**
	 * Shows a message that closes the talking screen whether the user presses Yes or cancels the
	 * dialog; returns false instead of propagating any exception thrown while building or showing
	 * it.
	 */
	public static boolean showFinishDialog(TalkingActivity activity,
			String content) {
		boolean bShowDialog = true;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(content);
			DialogInterface.OnClickListener cclick;
			cclick = new FinishOnClickListener(activity);
			// setCancelable(true) lets the back key dismiss the dialog, and the cancel listener
			// then finishes the activity just as the button does.
			builder.setCancelable(true).setPositiveButton(R.string.CYes, cclick);
			builder.setOnCancelListener(new FinishOnCancelListener(activity));
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			bShowDialog = false;
		}
		return bShowDialog;
	}
	

	/**
	 * Finishes the stored talking screen when a dialog button is pressed; which button is not
	 * checked.
	 */
	static final class FinishOnClickListener implements
			DialogInterface.OnClickListener {
		final TalkingActivity activity;

		FinishOnClickListener(TalkingActivity a) {
			activity = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/**
	 * Counterpart for cancelling the dialog, so dismissing it that way also finishes the screen.
	 */
	static final class FinishOnCancelListener implements
			DialogInterface.OnCancelListener {
		final TalkingActivity activity;

		FinishOnCancelListener(TalkingActivity a) {
			activity = a;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	}
	

	/**
	 * Places the cursor after the last character; a null text is ignored.
	 */
	public static void moveCursorToEnd(Editable lastView) {
		if (lastView != null) {
			Selection.setSelection(lastView, lastView.length());
		}
	}
	
	public static void addMenuItem(Menu menu, int resId, int textId,
			int drawableId, Context context) {
		// Adds the item in group 0 with order 0, so items appear in the order they are added.
		menu.add(0, resId, 0, textId).setIcon(drawableId);
	}

	/**
	 * Mode 1 closes the login screens and opens TalkingActivity; any other mode opens
	 * WWTalkingActivity. Both get the contact id as the intent data and in the extras, with siteId
	 * as selfId and an animation type of 1.
	 */
	public static void startTalking(Context context, boolean finish,
			int talkingMode, String siteId, String contactId) {

		if (talkingMode == 1) {
			finishLoginActivities();
		}
		Intent intent = new Intent();
		intent.setData(Uri.parse(contactId));
		Bundle bundle = new Bundle();
		bundle.putInt("launchMode", talkingMode);
		bundle.putString("selfId", siteId);
		bundle.putString("contactId", contactId);
		bundle.putInt("animation_type", 1);
		intent.putExtras(bundle);
		
		if (talkingMode == 1) {
			launchTalkingActivity(context, finish, intent, TalkingActivity.class);
		} else {
			launchTalkingActivity(context, finish, intent, WWTalkingActivity.class);
		}
	}
	
	/**
	 * Finishes any open TalkingActivity before starting the new screen, whichever class that is;
	 * the caller is finished only when finish is set and the context is an Activity.
	 */
	private static void launchTalkingActivity (Context context, boolean finish,
			Intent intent, Class talkingActivity) {
		if (TalkingActivity.current != null)
			TalkingActivity.current.finish();
		intent.setClass(context, talkingActivity);
		context.startActivity(intent);

		if (finish && context instanceof Activity) {
			((Activity)context).finish();
		}
	}

	/**
	 * Like startTalkMessageHistory, but the caller's intent keeps its extras and only gets the
	 * target class set.
	 */
	public static void startMessageHistoryWithIntent(Activity activity,
			boolean finish, Intent intent) {
		intent.setClass(activity, TalkMessageHistoryActivity.class);
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}


	/**
	 * Clears the listener only when the registered one is the same object, so a listener set later
	 * by another screen is left in place.
	 */
	public static void removeLoginStatusListener(
			LoginStatusListener loginStatusListener) {
		if (AppManager.aliwwInstance != null
				&& AppManager.aliwwInstance.getLoginStatusListener() == loginStatusListener)
			AppManager.aliwwInstance.setLoginStatusListener(null);
	}
	
	/**
	 * Same identity check as removeLoginStatusListener, for the offline listener.
	 */
	public static void removeOfflineListener(OfflineListener offlineListener) {
		if (AppManager.aliwwInstance != null
				&& AppManager.aliwwInstance.getOfflineListener() == offlineListener)
			AppManager.aliwwInstance.setOfflineListener(null);
	}
	

	/** 还原XML转义字符 */
	public static String unescapeXml(String aText) {
		// A null input gives an empty string, unlike escapeXml, which returns null.
		if (aText == null) {
			return "";
		}

		// The result is built by copying the text between ampersands and decoding the five XML
		// entities; each length test keeps substring inside the string.
		String temp = "";
		try {
			int current = 0;
			while (true) {
				// Each pass finds the next '&', copies the text before it and either decodes an
				// entity or copies the lone '&' and resumes one character later; there is one pass
				// only, so "a&amp;lt;b" becomes "a&lt;b", not "a<b".
				int pos = aText.indexOf("&", current);
				if (pos != -1) {
					temp += aText.substring(current, pos);
					if (((pos + 4) <= aText.length())
							&& aText.substring(pos, pos + 4).equals("&lt;")) {
						temp += "<";
						current = pos + 4;
						continue;
					}
					if (((pos + 4) <= aText.length())
							&& aText.substring(pos, pos + 4).equals("&gt;")) {
						temp += ">";
						current = pos + 4;
						continue;
					}
					if (((pos + 5) <= aText.length())
							&& aText.substring(pos, pos + 5)
									.equals("&amp;")) {
						temp += "&";
						current = pos + 5;
						continue;
					}
					if (((pos + 6) <= aText.length())
							&& aText.substring(pos, pos + 6).equals("&apos;")) {
						temp += "'";
						current = pos + 6;
						continue;
					}
					if (((pos + 6) <= aText.length())
							&& aText.substring(pos, pos + 6).equals("&quot;")) {
						temp += "\"";
						current = pos + 6;
						continue;
					}
					temp += "&";
					current = pos + 1;
					continue;
				} else
					temp += aText.substring(current);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Windows line endings become single newlines after decoding.
		temp = temp.replace("\r\n", "\n");
		return temp;
	}

	/** 转义XML特殊字符 */
	public static String escapeXml(String context) {
		if (context == null) {
			return null;
		}
		// '&' must be replaced first; done later, it would re-escape the ampersands of the
		// entities just added, so "<" would end as "&amp;lt;" instead of "&lt;".
		String temp = context.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
		return temp;
	}

	/**
	 * Returns the signature label followed, when a signature is given, by a newline and the
	 * signature; null or empty gives the label alone.
	 */
	public static CharSequence buildSignatureText(String signature) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				AppManager.appContext.getText(R.string.My_Info_Singnature_Text));
		int textLen = builder.length();
		if (signature != null && signature.length() > 0) {
			builder.append("\n");
			// Build.VERSION.SDK is the API level as a string; below level 5 the signature's own
			// line breaks are removed, keeping it on the single line after the label.
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				builder.append(signature.replace("\n", ""));
			} else
				builder.append(signature);
		}
		return builder;
	}

	public static String convertCarriageReturns(String sText) {
		// Each '\r' becomes '\n' on its own, so "\r\n" turns into two line breaks.
		return sText.replace('\r', '\n');
	}

	public static void selectAllText(Editable text) {
		// Selects from 0 to the end; a null text is ignored.
		if (text != null) {
			Selection.setSelection(text, 0, text.length());
		}
	}
	
	public static String byteToHex(byte b){
        char hexDigit[]={
         '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
        };
        // >>> on a byte works on its sign-extended int, and the 0x0f mask keeps only the wanted
        // four bits; (byte) 0xA5, which is -91, gives "a5".
        char[] array={hexDigit[(b >>> 4) & 0x0f],hexDigit[b & 0x0f]};
        String s=new String(array);
        return s;
}

	public static void vibrate2() {
		Vibrator vibrator = (Vibrator) AppManager.appContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// 立即开始：振动100ms，暂停200ms，再振动300ms，不重复
		vibrator.vibrate(new long[] { 0, 100, 200,300 }, -1);
	}
	
	/**
	 * Shows the not-ready text as a short toast, then finishes the given screen.
	 */
	public static void notifyServiceNotReadyAndFinish(Activity activity) {
		String message = AppManager.appContext
				.getString(R.string.IMService_Not_Ready_Notify_Text);
		NotifyManager.showShortToast(message);
		activity.finish();
	}

}
