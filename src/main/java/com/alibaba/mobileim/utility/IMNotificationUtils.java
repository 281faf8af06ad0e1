/*
 * Shows short toasts from strings, string resources or an error title plus reason, through one
 * shared instance. Every overload ends in the private string-and-duration overload. That overload
 * posts to a main-looper Handler and first offers the message to showCustomToast, using a platform
 * Toast only when it returns false.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectCommonWidget;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;

public class IMNotificationUtils extends AspectCommonWidget {
	/**
	 * Epoch milliseconds of the last shown net-null toast, shared by all callers; 0 means it has
	 * not been shown yet.
	 */
	private static long lastShowTime = 0;
	private static Handler handler = new Handler(Looper.getMainLooper());
	BaseAdvice mBaseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.COMMON_WIDGET_POINTCUT, this);

    private static IMNotificationUtils sInstance = new IMNotificationUtils();

    public static IMNotificationUtils getInstance(){
        return sInstance;
    }

	public void showToast(final String msg, final Context context) {
		showToast(msg, context, Toast.LENGTH_SHORT);
	}
	
	public void showToast(final Context context, final String msg) {
	    this.showToast(msg, context);
	}
	
	
	
	private void showToast(final String msg, final Context context,
			final int tempDuration) {
		// Only a live Activity or an Application is accepted; a finishing Activity, any other
		// Context or null shows nothing.
		if ((context instanceof Activity && !((Activity) context).isFinishing())
				|| context instanceof Application) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!showCustomToast(context, msg, tempDuration)) {
						Toast toast = Toast.makeText(context, msg, tempDuration);
						toast.show();
					}
		        }
			});	
		}
	}
	
	private void showToast(final int resId, final Context context, final int duration) {
		if ( (context instanceof Activity && !((Activity) context).isFinishing())
			|| context instanceof Application ) {
			// 无网络提示3秒内只显示一次
			if (com.alibaba.sdk.android.R.string.aliwx_net_null != resId || lastShowTime == 0 || (System.currentTimeMillis() - lastShowTime) > 3 * 1000) {
				// The throttle runs on the calling thread before posting: shown at 10000 ms, a
				// call at 12000 is dropped (2000 ≤ 3000) and one at 13001 shows; other resources
				// never touch lastShowTime.
				if(com.alibaba.sdk.android.R.string.aliwx_net_null == resId){
					lastShowTime = System.currentTimeMillis();
				}
				this.showToast(context.getResources().getString(resId), context, duration);
			}
		}
	}
	
	public void showToast(final int resId, final Context context) {
		this.showToast(resId,context,Toast.LENGTH_SHORT);
	}

	public void showToast(final Context context, final String errorTitle, final String reason) {
		String subTitle = "";
		if (!TextUtils.isEmpty(errorTitle)) {
			// Title "X" and reason "Y" give "X失败，Y", a reason alone gives just "Y", and with
			// neither an empty message is still posted.
			subTitle = errorTitle + "失败";
		}
		if (!TextUtils.isEmpty(reason)) {
			subTitle = appendComma(subTitle) + reason;
		}
		
		this.showToast(subTitle, context);
	}
	
	private static String appendComma(String text) {
		return !TextUtils.isEmpty(text) ? text + "，" : text;
	}
}
