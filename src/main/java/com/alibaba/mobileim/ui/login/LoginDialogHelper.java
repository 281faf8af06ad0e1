/*
 * Builds the alert shown when login fails. getLoginFailDialog maps a numeric failure code to a
 * message string and wraps it in a single-button dialog built by getDialog. Code 37 is handled
 * differently: when the "VersionAvail" preference is true and both "VersionURL" and "VersionDes"
 * are stored, it offers a dialog that opens the stored URL, and otherwise it falls back to the
 * plain message. Code 39 also makes a VerifyCodeActivity caller reload before its dialog is built.
 * The dialog is returned from create() without being shown.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.qui.component.CoAlertDialog;

/**
 * @ClassName:com.alibaba.mobileim.ui.login.LoginDialogHelper
 * @Description: 登陆错误弹出对话框的帮助类
 */
public class LoginDialogHelper {

    /**
     * Returns null when either stored preference is empty or missing. The caller treats that null
     * as the signal to fall back to the plain message.
     */
    private static CoAlertDialog getWwVersionDialog(final Activity context){
    	final String url=PrefsTools.getStringPrefs(context, "VersionURL");
    	String des=PrefsTools.getStringPrefs(context, "VersionDes");
    	if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(des)){
    		return new WxAlertDialog.Builder(context)
	        .setTitle(R.string.setting_hint)
	        .setMessage(des)
	       .setPositiveButton(R.string.setting_download_install,
			   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Opens the stored URL with ACTION_VIEW; if no installed app can handle it, a
					// toast is shown instead of letting the exception escape.
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						NotificationUtils.showToast(
								R.string.explorer_not_found, context);
					}
				}})
			.setNegativeButton(R.string.cancel,
					   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}else{
			return null;
		}
    }
	
	/**
	 * 获取对话框
	 * @param context
	 *			context
	 * @param msgId
	 *			msgId
	 * @param code
	 * 			code
	 * @return CoAlertDialog
	 */
	private static CoAlertDialog getDialog(final Activity context, int msgId,  final int code){
		CoAlertDialog dialog = null;
		// Because the parameter is declared as an Activity, this check fails only for null, and in
		// that case the method returns null.
		if(context instanceof Activity){
			dialog = new WxAlertDialog.Builder(context)
								.setIcon(R.drawable.icon)
								.setTitle(R.string.login_fail)
								.setMessage(msgId)
								.setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (context instanceof VerifyCodeActivity) {
                                        if (code != -2
                                                && code != 39) {
                                        }
                                    }

                                }
                            }).create();
		}
		return dialog;
	}
	
	/**
	 * 弹出错误对话框
	 * @param context
	 * 			context
	 * @param code
	 * 			code
	 * @return CoAlertDialog
	 */
	public static CoAlertDialog getLoginFailDialog(final Activity context, int code){
		CoAlertDialog dialog = null;
		// Several codes share one message: 2 and -3 both use password_input_error; 3, 7 and 8 use
		// LOGON_FAIL_SYSBLOCK; 40, 128 and every unlisted code use account_invalid.
		switch (code) {
		case 1:
			dialog = getDialog(context, R.string.account_noexist_error, code);
			break;
		case 2:
		case -3:
			dialog = getDialog(context, R.string.password_input_error, code);
			break;
		case 3:
		case 7:
		case 8:

			dialog = getDialog(context, R.string.LOGON_FAIL_SYSBLOCK, code);
			break;

		case 254:
			dialog = getDialog(context, R.string.LOGON_FAIL_UNKNOWN, code);
			break;
		case 258:
			dialog = getDialog(context, R.string.net_null, code);
			break;
		case 259:
			dialog = getDialog(context, R.string.wap_not_support, code);
			break;
		case -2:
			dialog = getDialog(context, R.string.time_out, code);
			break;
		case 40:
			dialog = getDialog(context, R.string.account_invalid, code);
			break;
		case 39:
			// The reload happens before the dialog is built, so the caller's page is refreshed
			// even if the dialog is never shown.
			if(context instanceof VerifyCodeActivity){
				((VerifyCodeActivity)context).reloadUrl();
			}
			dialog = getDialog(context, R.string.LOGIN_FAIL_WRONG_AUTH, code);
			break;
		case 38:
			dialog = getDialog(context, R.string.LOGIN_FAIL_NEED_AUTH, code);
			break;
			
		case 36:
			dialog = getDialog(context, R.string.tb_phone_used, code);
			break;
		case 34:
			dialog = getDialog(context, R.string.old_version, code);
			break;
		case 37:
			
			// Trace for code 37: when VersionAvail is true and both the URL and the description
			// are stored, the result is the download dialog; when either is missing, or
			// VersionAvail is false, the result is the LOGON_FAIL_NOT_FIT_SERVER message.
			if (PrefsTools.getBooleanPrefs(context, "VersionAvail")){
			   
			   dialog = getWwVersionDialog(context);
			   if(null == dialog)
				   dialog = getDialog(context, R.string.LOGON_FAIL_NOT_FIT_SERVER, code);
		   } else {
			   dialog = getDialog(context, R.string.LOGON_FAIL_NOT_FIT_SERVER, code);
		   } 
		   
			break;
		case 42:
			dialog = getDialog(context, R.string.account_empty_error, code);
			break;
		case 41:
			dialog = getDialog(context, R.string.password_empty_error, code);
			break;
		case 128:
			dialog = getDialog(context, R.string.account_invalid, code);
			break;
		default:
			// Catches any code not listed above, such as 0 or 100, and gives it the same
			// account_invalid message as codes 40 and 128.
			dialog = getDialog(context, R.string.account_invalid, code);
			break;
		}
		return dialog;
	}

}
