/*
 * Resolves a scanned QR link into either a user profile or a group and opens it, closing itself
 * whenever it has nothing to show. onCreate checks the network, parses the intent URI against the
 * fixed host constant or a host stored in preferences, and pulls a user id or a numeric group id
 * from the query. It then finds a logged-in account, falling back to the stored account id, and
 * hands off to handleResult. handleResult shows a cancelable progress dialog and either runs the
 * group search or the contact search, whose callbacks post back through mHandler. The shared
 * isCancel flag stops a cancelled search from opening a profile later.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SplashActivity;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.ui.SearchTribeUtil;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class GetQcodeUIActivity extends Activity {
	private static final String TAG = "GetQcodeUIActivity";
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread even
	 * when search callbacks arrive elsewhere.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	public static final String WANGXIN_HOST = "wangxin.taobao.com";
	public static final String WANGXIN_SEARCH = "/searchUser";
	public static final String WANGXIN_SEARCH_TRIBE = "/searchTribe";
	public static final String WANGXIN_ID = "uid";
	/**
	 * Set only by the progress dialog's cancel listener and read by both search callbacks.
	 */
	private boolean isCancel = false;

	/**
	 * Counts any active network as available, without checking whether it is actually connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.qr_no_network),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 得到扫一扫扫描结果
			Uri uri = getIntent().getData();
			// A launch with no data URI has no scan result, so it shows a toast and closes.
			if (uri == null) {
				Toast.makeText(this, getString(R.string.barscan_have_nocode), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String host = uri.getHost();
				String path = uri.toString();
				String openId = "";//用户id
				// Second accepted host, read from preferences; its path must be "/searchWxUser"
				// and its id comes from the "id" parameter.
				String wengXinHost = PrefsTools.getStringPrefs(this, "qrHost");
				long tribeId=0;//群的tid
				if (host != null && host.equals(WANGXIN_HOST)) {
					// startIndex points just past the host. For a scheme of 7 characters and the
					// 18-character host, it is 25, where "/searchUser" or "/searchTribe" must
					// begin.
					int startIndex = path.indexOf(WANGXIN_HOST) + host.length();
					// This needs at least 12 characters after the host, so the 12-character tribe
					// subSequence below stays in range.
					if( path.length() > startIndex + WANGXIN_SEARCH.length()){
						CharSequence substr = path.subSequence(startIndex, startIndex + WANGXIN_SEARCH.length());
						if (substr.toString().equals(WANGXIN_SEARCH)) {
							openId = uri.getQueryParameter(WANGXIN_ID);
						} else if(path.subSequence(startIndex, startIndex+WANGXIN_SEARCH_TRIBE.length()).toString().equals(WANGXIN_SEARCH_TRIBE)){
							try {
								// A missing or non-numeric uid leaves tribeId at 0, which later
								// counts as no group.
								tribeId=Long.parseLong(uri.getQueryParameter(WANGXIN_ID));
							} catch (NumberFormatException e) {
								WxLog.w(TAG, e);
							}
						}
					}
				} else if (host != null && host.equals(wengXinHost)) {
					int startIndex = path.indexOf(wengXinHost) + host.length();
					if (path.length() > startIndex
							+ "/searchWxUser".length()
							&& path.subSequence(startIndex, startIndex
							+ "/searchWxUser".length()).toString().equals("/searchWxUser")) {
						openId = uri.getQueryParameter("id");
					}
				}else {
					finish();
					return;
				}

				// getQueryParameter may return null, and isEmpty covers that. With neither a user
				// id nor a group id there is nothing to open.
				if (TextUtils.isEmpty(openId) && tribeId==0) {
					finish();
				} else {
					IWangXinAccount account = WangXinApi.getInstance()
							.getAccount();
					// With no current account, it retries with the id saved under "account",
					// adding the prefix when the id is not a P2P account. A stored id that finds
					// no account sends the user to the splash screen.
					if(account== null){
						String accountId = PrefsTools.getStringPrefs(this, "account");
						if(!AccountUtils.isSupportP2PImAccount(accountId)){
							accountId = AccountUtils.addCnhHupanPrefix(accountId);
						}
						if(!TextUtils.isEmpty(accountId)){
							account = WangXinApi.getInstance().getAccount(accountId);
							if(account == null){//未登录
								startActivity(new Intent(this, SplashActivity.class));
								finish();
							}else{
								handleResult(account, openId, tribeId);
							}
						}else{
							// An empty stored id passes the null account on, and handleResult then
							// redirects to the splash screen.
							handleResult(account, openId, tribeId);
						}
					}else{
						handleResult(account, openId, tribeId);
					}
				}
			}

		}
	}

	private void handleResult(final IWangXinAccount account,final String openId,final long tribeId){
		// A usable session needs a login id plus a context holding a non-empty token; anything
		// less is treated as logged out.
		if(account == null || TextUtils.isEmpty(account.getLid()) || account.getWXContext() ==null || TextUtils.isEmpty(account.getWXContext().getToken())){
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs after onCreate returns and skips everything if the activity was closed
				// meanwhile, so no dialog opens over a finishing activity.
				if(!isFinishing()){
					mProgressDialog = ProgressDialog.show(GetQcodeUIActivity.this, null,
							getString(R.string.barscan_local_scanning), true,true, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							isCancel = true;
							finish();
						}
					});
					if(tribeId !=0){
						IYWTribeService tribeService = WangXinApi.getInstance().getIMKit().getTribeService();
			            // Invite rights need both an employee account and the preference flag.
			            // This reads the account parameter, not the global current account.
			            boolean isEmployee = account.isAliEmployee() && PrefsTools.getBooleanPrefs(SysUtil.getApplication(), "AlirenCanAlwaysInviteMembersToTribe") ;
			            SearchTribeUtil.searchTribe(GetQcodeUIActivity.this, null, tribeService,tribeId,WangXinApi.getInstance().getIMKit().getUserContext(),isEmployee);
					}else{
						String searchId = openId;
						if(!searchId.startsWith(AccountUtils.getHupanPrefix()))
							searchId=AccountUtils.addCnhHupanPrefix(searchId);
						account.getContactManager().searchContact(searchId, new IWxCallback() {

							@Override
							public void onSuccess(Object... values) {
								// A null values array posts nothing, which leaves the progress
								// dialog up.
								if (values != null) {
									final Contact contact = (Contact) values[0];
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (mProgressDialog != null
													&& mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
												mProgressDialog = null;
											}
											// If the user cancelled the dialog, the activity is
											// already finishing and the profile must not open.
											if (!isCancel) {
												PresenterUtil.startFriendInfo(GetQcodeUIActivity.this, contact);
												TBS.Adv.ctrlClicked(
														"扫一扫",
														CT.Button,
														"自动跳转名片");
												finish();
											}
										}
									});
								}
							}

							@Override
							public void onProgress(int progress) {

							}

							@Override
							public void onError(int code, String info) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										// 提示一次，确认后关闭页面，否则则什么页面也没有，影响用户体验
										if (!isFinishing() && !isCancel)
											myShowDialog(
													getString(R.string.qr_ui_dialog_title),
													getString(R.string.qr_ui_dialog_msg),
													false);
										else
											finish();
									}
								});
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * With isOuterUser true, the dialog offers to open the host in a browser or cancel. With
	 * false, it has a single confirm button that closes the activity. The only caller passes
	 * false.
	 */
	private void myShowDialog(String title, String message,boolean isOuterUser) {
		CoAlertDialog myDialog;
		if (isOuterUser) {
			myDialog = new WxAlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.confirm,	new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ WANGXIN_HOST));
									// If no browser can handle the intent, the error is logged and
									// the activity stays open.
									try{
										startActivity(intent);
										finish();
									}catch (ActivityNotFoundException e){
										WxLog.w(TAG, e);
									}
								}
							})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
		} else {
			myDialog = new WxAlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.confirm,	new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create();
		}

		// The dialog is shown only if finish() has not already been requested.
		if (!isFinishing()) {
			myDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
