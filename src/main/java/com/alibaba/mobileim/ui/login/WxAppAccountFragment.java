/*
 * Adapts the shared account login fragment for this app and shows a kicked-off dialog when the
 * user returns to login after a forced logout. Once attached, it removes the host
 * BaseFragmentActivity's login receiver by reflection. For its whole life it finishes the host on
 * a local "finish_action" broadcast. The view gets a touch hook that stamps the login click time,
 * and page-container touches are forwarded to the ViewPager; the saved account is looked up by
 * name. On resume, a nonzero static code logs that account out, clears the image cache and
 * notifications, and 300 ms later shows the dialog with remark or a default message.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.login.ui.AccountFragment;
import com.ali.user.mobile.ui.widget.AUButton;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.ScalePageTransformer;
import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoLoginFragment;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.PrefsTools;

import java.lang.reflect.Field;

public class WxAppAccountFragment extends AccountFragment {
	private static final String TAG = "WangXinAccountLoginFragment";
	/**
	 * Shared by all instances; a nonzero code seen on resume triggers the kicked-off dialog once,
	 * with remark as its message when not empty.
	 */
	public static String remark = null;
	public static int code = 0;
    /**
     * True while the kicked-off dialog is up; it blocks another one until the confirm button is
     * pressed.
     */
    private boolean bShowRemark = false;

	/**
	 * True between onResume and onPause; the delayed dialog is shown only while it holds.
	 */
	private boolean mActivityIsVisible = false;
    private IWangXinAccount mWangXinAccount;
    private AUButton mLoginButton;
    private RelativeLayout pageContainer;
    private ViewPager mViewPager;
    private String strRemarks;
    private byte type;
    private BroadcastReceiver broadcastReceiver;
    private Handler handler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity() instanceof BaseFragmentActivity){
			try {
				// If the field is missing or not accessible, the error is printed and the base
				// receiver stays registered.
				Field mLoginReceiverField = BaseFragmentActivity.class.getDeclaredField("mLoginReceiver");
				mLoginReceiverField.setAccessible(true);
				BroadcastReceiver mLoginReceiver =  (BroadcastReceiver)mLoginReceiverField.get(getActivity());
				LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mLoginReceiver);//取消BaseFragmentActivity的登录状态接收
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastReceiver  = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getActivity is null once the fragment is detached, so the broadcast is ignored
				// then.
				if(TextUtils.equals(intent.getAction(),"finish_action")&&getActivity()!=null){
					getActivity().finish();
				}
			}
		};
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(broadcastReceiver,new IntentFilter("finish_action"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver!=null)
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A null bundle is replaced so the fragment key can still be passed to super.onCreateView.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putString("key_fragment_account", "wx_app_user_account_fragment");
		View view = super.onCreateView(inflater,container,savedInstanceState);
		mLoginButton = (AUButton)view.findViewById(R.id.loginButton);
		mLoginButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
						// Only ACTION_UP stamps the time; returning false leaves the button's own
						// click handling intact.
						MessengerApplication.loginClickTime = System.currentTimeMillis();
						WxLog.d(TAG,"LoginButton click! ");
						break;
					default:
						break;
				}
				return false;
			}
		});
		pageContainer = (RelativeLayout)view.findViewById(R.id.page_container);
		pageContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// mViewPager is assigned just below, before this view is returned, so it is set by
				// the time touches arrive.
				return mViewPager.onTouchEvent(event);
			}
		});
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
		mViewPager.setPageTransformer(true, new ScalePageTransformer());
		String username = PrefsTools.getStringPrefs(getActivity(), "account");

		// A saved name that is not a P2P account gets the prefix before lookup. With no saved
		// name, mWangXinAccount stays null and onResume never shows the dialog.
		if (!TextUtils.isEmpty(username) && !AccountUtils.isSupportP2PImAccount(username)) {
			username = AccountUtils.addCnhHupanPrefix(username);
		}
		if(!TextUtils.isEmpty(username)) {
			mWangXinAccount = WangXinApi.getInstance().getAccount(username);
		}
		AUPwdInputBox userPasswordInput = (AUPwdInputBox)view.findViewById(R.id.userPasswordInput);
		userPasswordInput.setBackgroundResource(R.drawable.account_login_pwd_edit_bg);
		return view;
	}

	/**
	 * Only the first resume records loginShowTime; later resumes keep it.
	 */
	private boolean isFirst = true;

	@Override
    public void onResume() {
        super.onResume();
        recordShowTime();
        mActivityIsVisible = true;
		if(!bShowRemark && mWangXinAccount != null){
			WxLog.d(TAG, mWangXinAccount.getWXContext()+"");
			if(mWangXinAccount != null && code != 0){
				// Both codes are reset before the dialog is scheduled, so one kick leads to at
				// most one dialog. Type 0 selects the kick_off text when remark is empty.
				code = 0;
				TaobaoLoginFragment.code = 0;
				WxLog.d(TAG, mWangXinAccount.getWXContext()+"");
				showDisconnectDialog(mWangXinAccount.getWXContext(), (byte) 0, remark);
			}
		}
    }
	

	private void recordShowTime(){
		if(isFirst){
			MessengerApplication.loginShowTime = System.currentTimeMillis();
			isFirst = false;
		}
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	mActivityIsVisible = false;
    }
    
    /**
     * Does nothing if the host is finishing. Otherwise it logs the account out at once and stores
     * type and reason in fields that the delayed runnable reads. The handler is made lazily on the
     * main looper, so the dialog is built on the UI thread.
     */
    private void showDisconnectDialog(EgoAccount account, byte type, String strReason){
    	/* 将前一帐号退出 */
    	if(!getActivity().isFinishing()){
    		SocketChannel.getInstance().logout(account);
        	/*清除图片缓存*/
            BitmapCache.recycleCache();
        	PushNotificationHandler.getInstance().cancelNotification();
        	this.type = type;
        	this.strRemarks = strReason;
			if(handler == null)
				handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(showDisconnectDialog,300);
    	}
    }
    
    /**
     * Runs 300 ms after scheduling, so it checks again for a live activity. An empty reason falls
     * back by type: 0 gives kick_off, and any other value gives kick_off_by_sys.
     */
    private Runnable showDisconnectDialog = new Runnable() {
		
		@Override
		public void run() {
			WxLog.d(TAG, " run showDisconnectDialog");
			Activity context = getActivity();
			if(context!=null && !context.isFinishing()){
				String remarks = strRemarks;
				if(TextUtils.isEmpty(remarks)){
					if(type==0)
						remarks = context.getResources().getString(R.string.kick_off);
					else
						remarks = context.getResources().getString(R.string.kick_off_by_sys);
				}
				AlertDialog disConnectedDialog = new WxAlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.kick_off_title)
						.setMessage(remarks).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int io) {
						bShowRemark = false;
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consuming back means only the confirm button
						// closes the dialog and clears bShowRemark.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
				}).create();
				disConnectedDialog.setCanceledOnTouchOutside(false);
				// The dialog is shown only while the fragment is visible and resumed. Otherwise it
				// is dropped and not retried, since code was already cleared.
				if(!disConnectedDialog.isShowing() && isVisible() && mActivityIsVisible){
					bShowRemark = true;
					WxLog.d(TAG," run showDisconnectDialog disConnectedDialog.show()");
					disConnectedDialog.show();
				}
			}else{
				WxLog.d(TAG, " run showDisconnectDialog but activity is finishing");
			}
		}
	};
}
