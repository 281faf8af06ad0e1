/*
 * Starts an outgoing VoIP call from UI code and offers small device helpers. startCall and
 * startCallDirectly both go through startCallImpl, which checks the network and asks the user to
 * confirm on a non-Wi-Fi connection. startCall then asks VoipHelper whether the callee is
 * VoIP-online before calling tryCallVoip, while startCallDirectly skips that check. tryCallVoip
 * gets the local account's state from isCanVoip and then opens VoipCallActivity, brings back an
 * existing call UI, or shows a toast. When the account has no VoIP service yet, isCanVoip starts
 * its initialization and reports -1, so that attempt ends with the generic error toast.
 */
package com.alibaba.mobileim.ui.voip.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.voip.VoipCallActivity;
import com.alibaba.mobileim.ui.voip.VoipCell;
import com.alibaba.mobileim.ui.voip.VoipHelper;
import com.alibaba.mobileim.ui.voip.VoipManager;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;

public class VoipUtil {
	private static final String TAG = VoipUtil.class.getSimpleName();
	//检测是否可以voip
	public static int isCanVoip(EgoAccount account) throws RemoteException{
		int state = -1;
		// With no IIVoipAccount, initServer is started and -1 is returned; otherwise the account's
		// own state is returned, replaced by VOIP_STATE_TELEPHONY whenever getPhonyState is
		// nonzero, so an active phone call overrides even FREE.
		IIVoipAccount voipAccount = VoipManager.getInstance().getVoipAccout(account);
		if(voipAccount == null){
			// This toast appears only in debug builds.
			if(IMChannel.DEBUG) NotificationUtils.showToast("invite voip call", WangXinApi.getApplication());
			VoipManager.getInstance().initServer(account);
			state = -1;
		}else{
			 state = voipAccount.getVoipState();
			 //是否通话中
			if(VoipManager.getInstance().getPhonyState() != 0)
				state = VoipDefine.VOIP_STATE_TELEPHONY;
		}
		return state;
	}
	
	public static void startCall(IWangXinAccount wxAccount , Activity context, View triggerView, VoipCell voipCell) {
        startCallImpl(wxAccount, context, triggerView, voipCell, true);
    }

    public static void startCallDirectly(IWangXinAccount wxAccount , Activity context, View triggerView, VoipCell voipCell) {
		startCallImpl(wxAccount, context, triggerView, voipCell, false);
	}

    /**
     * isNeedOnlineCheck picks realStart, with its online check, or a direct tryCallVoip; the same
     * choice is made in the dialog path and the Wi-Fi path.
     */
    private static void startCallImpl(final IWangXinAccount wxAccount , final Activity context, final View triggerView, final VoipCell voipCell, final boolean isNeedOnlineCheck) {
        NetWorkState networkInfo = WangXinApi.getInstance().getNetWorkState();
		// With no network, only a toast is shown. When networkInfo.isWifiNetWork() is false, the user must
		// confirm before the call continues, and cancel does nothing. Otherwise the call continues
		// at once.
		if(networkInfo.isNetWorkNull()){
			NotificationUtils.showToast(context.getString(R.string.net_null), context);
		}else if(!networkInfo.isWifiNetWork()){
			new WxAlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.voip_mobile_tips))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        		@Override
		                public void onClick(DialogInterface dialog, int which) {
		                    if (isNeedOnlineCheck) {
                                realStart(wxAccount, context, triggerView, voipCell);
                            } else {
                                tryCallVoip(wxAccount.getWXContext(), context, voipCell);
                            }
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    
		                }
		            }).create().show();
		}else{
            if (isNeedOnlineCheck) {
                realStart(wxAccount, context, triggerView, voipCell);
            } else {
                tryCallVoip(wxAccount.getWXContext(), context, voipCell);
            }
		}
    }

    public static boolean exitPopupWindow() {
        return VoipHelper.getInstance().exitPopupWindow();
    }

	private static void realStart(final IWangXinAccount wxAccount , final Activity context, final View triggerView, final VoipCell voipCell){
		// The call goes ahead only when the callback reports true; false does nothing here.
		VoipHelper.getInstance().sniffingVoipOnline(context, wxAccount, triggerView, voipCell.getUserId(), new VoipHelper.IVoipHelper(){
			@Override
			public void onVoipSniffed(boolean voipOnLine) {
				if(voipOnLine)
					tryCallVoip(wxAccount.getWXContext(), context, voipCell);
			}
			
		});
	} 
	
	private static void tryCallVoip(EgoAccount account, Context context, VoipCell voipCell){
		try {
			int state = isCanVoip(account);
			// Example: state 2 (FREE) opens VoipCallActivity with voipCell as EXTRA_CALL_INFO; 4
			// (TELEPHONY) shows the telephony toast; 3 (BUSY) brings up the existing call UI for
			// that user and toasts only if showVoipUI returns false; -1 and any other value give
			// the generic error toast.
			if(state == VoipDefine.VOIP_STATE_FREE){
				Intent intent = new Intent(context, VoipCallActivity.class);
				intent.putExtra(VoipDefine.EXTRA_CALL_INFO, voipCell);
				context.startActivity(intent);
			}else if(state == VoipDefine.VOIP_STATE_TELEPHONY){
				NotificationUtils.showToast(context.getString(R.string.voip_telephony_tip), context);
			}else if(state == VoipDefine.VOIP_STATE_BUSY) {
				if(!VoipManager.getInstance().showVoipUI(voipCell.getUserId(), voipCell))
					NotificationUtils.showToast(context.getString(R.string.voip_call_error_multi), context);
			}else {
				NotificationUtils.showToast(context.getString(R.string.voip_call_error_exspe), context);
			}
		} catch (Exception e) {
			// Any exception, including a RemoteException from isCanVoip, is only logged, so the
			// user sees no message.
			WxLog.w(TAG, e);
		}
	}
	
	//设置当前屏幕的亮度值，0到1，如果为-1则会为系统当前的亮度值  
	public static void setScreenBrightness(Activity mActivity, float screenBrightness) {
		// The value applies only to this activity's window; the system brightness setting is not
		// changed.
		Window window = mActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = screenBrightness;
		window.setAttributes(lp);
	}
	
	//检测DTMF提示音设置
	public static boolean canDTMFTone(ContentResolver resolver){
		// A missing setting counts as enabled, because the default passed is 1; any stored value
		// other than 1 counts as off.
		return (Settings.System.getInt(resolver,				
		        Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);		
	}
	
	//检测DTMF震动设置
	public static boolean canDTMFVibrate(ContentResolver resolver){
		// Uses the system haptic feedback setting, with the same default of 1 and the same rule
		// that only 1 means enabled.
		return (Settings.System.getInt(resolver,				
		        Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1);
	}
}
