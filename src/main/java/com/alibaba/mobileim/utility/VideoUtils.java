/*
 * Checks whether the camera can be opened and, when it can't, shows a non-cancelable dialog about
 * the missing camera permission. noCamaraPermission caches a successful probe in the static flag,
 * so later calls skip opening the camera, while a failed probe is repeated on every call.
 * checkAlertNoCamaraPermission asks QNMobileConfigService for a help URL using the lower-cased
 * brand, model and OS release. Every outcome (no network, error, malformed result, empty URL) ends
 * in doAlertNoMicroPhonePermission, which posts the dialog to the given Handler.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;

public class VideoUtils {

	/**
	 * Set only after a successful probe and never reset to false, so once the camera has worked it
	 * counts as usable for the rest of the process.
	 */
	public static boolean isCameraUseable = false;

	/**
	 * Opens the default camera and writes its own parameters back; any exception on the way counts
	 * as unusable. The camera is released whenever open returned one, even if the parameter
	 * round-trip threw, so it is not left held.
	 */
	public static boolean isCameraUseable() {
		boolean result = true;
		Camera c = null;
		try {
			c = Camera.open();
			Camera.Parameters parameters = c.getParameters();
			c.setParameters(parameters);
		} catch (Exception e) {
			result = false;
		}
		if (c != null) {
			c.release();
		}
		return result;
	}
	
	public static boolean noCamaraPermission() {
		if(!isCameraUseable){
			boolean tmp = isCameraUseable();
			if(tmp){
				isCameraUseable = true;
			}
			// Inverted result: true means the probe failed, i.e. there is no usable camera.
			return !tmp;
		}
		// A cached success answers here without touching the camera.
		return false;
	}
	
	public static void checkAlertNoCamaraPermission(final Handler handler, final Context context){
		// Returns early when IMClickManager reports the call as not clickable, so a burst of calls
		// doesn't show a dialog for each one.
		if(!IMClickManager.getInstance().isClickable700ms(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_DrawerArrowToggle)){
    		return;
    	}
    	
    	if(SysUtil.checkNetAvailable()){
	    	// The callback handles both a result and an error, and every branch shows the dialog,
	    	// with the URL only when the result holds a non-empty one.
	    	QNMobileConfigService.getInstance().getMobileConfigResult(Build.BRAND.toLowerCase(), Build.MODEL.toLowerCase(), Build.VERSION.RELEASE.toLowerCase(),"3",new IWxCallback() {
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onSuccess(Object... result) {
					// The result must carry a QNMobileConfigService.Result as its first element;
					// anything else falls back to the dialog without a URL.
					if(result != null && result[0] instanceof QNMobileConfigService.Result){
						QNMobileConfigService.Result res =  (QNMobileConfigService.Result)result[0];
						QNMobileConfigService.Data data = res.getData();
						if(data != null){
							String url = data.getUrl();
							if(!TextUtils.isEmpty(url)){
								doAlertNoMicroPhonePermission(handler, context, url);
							}else {
								WxLog.d("@rightP", "url not correct");
								doAlertNoMicroPhonePermission(handler, context, null);
							}
						}else {
							WxLog.d("@rightP", "data not correct");
							doAlertNoMicroPhonePermission(handler, context, null);
						}
						
						
					}else {
						WxLog.d("@rightP", "ressult not correct");
						doAlertNoMicroPhonePermission(handler, context, null);
					}
					
				}
				
				@Override
				public void onError(int code, String info) {
					WxLog.d("@rightP", "onError "+code+ info);
					doAlertNoMicroPhonePermission(handler, context, null);
				}
			});
    	}else {
    		WxLog.d("@rightP", "net unavliable ");
    		doAlertNoMicroPhonePermission(handler, context, null);
    	}
		
	}

	private static void doAlertNoMicroPhonePermission(Handler handler, final Context context, final String url){
		// Posting runs the dialog code on the handler's thread, whichever thread the config
		// callback or the caller is on.
		handler.post(new Runnable() {
			public void run() {
				// Not cancelable, so the dialog closes only through its buttons.
				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1007, null, null)
						.setTitle(com.alibaba.sdk.android.R.string.aliwx_no_camera_permission_alert_title)
						.setCancelable(false);
				if(!TextUtils.isEmpty(url)){//url 非空时提供查看设置方法的按钮
					builder.setNegativeButton(com.alibaba.sdk.android.R.string.aliwx_iknow, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog != null){
								dialog.dismiss();
							}
						}
					});
					// Opens the help URL in CustomHybridActivity with a fixed title passed as
					// EXTRA_TITLE.
					builder.setPositiveButton(com.alibaba.sdk.android.R.string.aliwx_view_open_setting_way, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, CustomHybridActivity.class);
							intent.putExtra("EXTRA_TITLE", "设置方法");
							intent.putExtra("EXTRA_URL", url);
							context.startActivity(intent);
						}
					});
					builder.setMessage(com.alibaba.sdk.android.R.string.aliwx_no_camera_permission_alert_message);
				}else {
					builder.setPositiveButton(com.alibaba.sdk.android.R.string.aliwx_iknow, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog != null){
								dialog.dismiss();
							}
						}
					});
					builder.setMessage(com.alibaba.sdk.android.R.string.aliwx_no_camera_permission_alert_message_common);
				}
				
				// create may yield null, in which case nothing is shown.
				CoAlertDialog alertDialog = builder.create();
				if(alertDialog != null){
					alertDialog.show();
				}
			}
			
		});
	}
}
